/*
 * Binds a twelve-cell phone-style number pad where each cell's position, not its list value,
 * decides what the cell shows and what a tap reports. bindItem first restores the delete icon,
 * letter line and card to their default visibility. The position branch then fills in digit and
 * letter text, hides the blank cell and turns the last cell into a delete key. The click handler
 * set in the same call maps positions back to keys and forwards them to the OnKeyListener given to
 * the constructor.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import typesupport.ViewHolder

/**
 * bindItem never reads the Int values in dataList; the layout comes from position alone, so twelve
 * entries cover positions 0 through 11.
 */
@SuppressLint("SetTextI18n")
class NumberPadAdapter(
    context: Context,
    var dataList: ArrayList<Int>,
    var layoutId: Int,
    val listener: OnKeyListener
) :
    BaseRecyclerAdapter<Int>(context, dataList, layoutId) {
    /**
     * Number keys send their digit as a string, and the delete key uses its own separate callback.
     */
    interface OnKeyListener {
        fun onWordPress(key: String)
        fun onWordDelete()
    }

    override fun bindItem(holder: ViewHolder, data: Int, position: Int) {
        // These are reset first because a recycled holder may still carry the delete-key or
        // hidden-cell state from another position.
        holder.getView<ImageView>(R.id.iv_delete).visibility = View.GONE
        holder.getView<TextView>(R.id.tv_letter).visibility = View.VISIBLE
        holder.getView<CardView>(R.id.ll_item).visibility = View.VISIBLE
        when (position) {
            0 -> {
                holder.setText(R.id.tv_num, "1")
                // INVISIBLE, unlike GONE, keeps the letter line's space, so this digit sits where
                // it does on the lettered keys.
                holder.getView<TextView>(R.id.tv_letter).visibility = View.INVISIBLE
            }
            1 -> {
                holder.setText(R.id.tv_num, "2")
                holder.setText(R.id.tv_letter, "ABC")
            }
            2 -> {
                holder.setText(R.id.tv_num, "3")
                holder.setText(R.id.tv_letter, "DEF")
            }
            3 -> {
                holder.setText(R.id.tv_num, "4")
                holder.setText(R.id.tv_letter, "GHI")
            }
            4 -> {
                holder.setText(R.id.tv_num, "5")
                holder.setText(R.id.tv_letter, "JKL")
            }
            5 -> {
                holder.setText(R.id.tv_num, "6")
                holder.setText(R.id.tv_letter, "MNO")
            }

            6 -> {
                holder.setText(R.id.tv_num, "7")
                holder.setText(R.id.tv_letter, "PQRS")
            }
            7 -> {
                holder.setText(R.id.tv_num, "8")
                holder.setText(R.id.tv_letter, "TUV")
            }
            8 -> {
                holder.setText(R.id.tv_num, "9")
                holder.setText(R.id.tv_letter, "WXYZ")
            }
            9 -> {
                // Position 9 is the empty bottom-left cell, and the click branch below sends
                // nothing for it.
                holder.getView<CardView>(R.id.ll_item).visibility = View.GONE
            }
            10 -> {
                holder.setText(R.id.tv_num, "0")
                holder.getView<TextView>(R.id.tv_letter).visibility = View.GONE
            }
            11 -> {
                holder.getView<TextView>(R.id.tv_num).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_letter).visibility = View.GONE
                holder.getView<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                // The 00 alpha in this ARGB string makes the delete key's card background fully
                // transparent.
                holder.getView<CardView>(R.id.ll_item).background =  ColorDrawable(Color.parseColor("#00ffffff"))
            }
            else -> {
            }
        }
        holder.setOnItemClickListener {
            when {
                // Positions 0..8 report position + 1, so position 3 sends "4"; position 9 and any
                // position past 11 match no branch and are ignored.
                position in 0..8 -> {
                    listener.onWordPress("${position + 1}")
                }
                position == 10 -> {
                    listener.onWordPress("0")
                }
                position == 11 -> {
                    listener.onWordDelete()
                }
            }
        }
    }
}
