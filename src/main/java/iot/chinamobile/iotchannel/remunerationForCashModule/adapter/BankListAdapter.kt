/*
 * Shows a user's saved bank cards in a RecyclerView, or a single add-card tile when there are
 * none. getItemCount and onBindViewHolder both test whether dataList is empty, so the item count
 * and the content bound always agree. Each bound card gets its bank name, account name, the last
 * four characters of bankCode, and an icon pair and background picked by bankValue. Taps go to the
 * caller through BankListListener: a card tap reports its BankInfo, and an add-card tap reports
 * nothing.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankInfo

class BankListAdapter(var mContext: Context, val dataList: ArrayList<BankInfo>, val listener: BankListListener) :
        RecyclerView.Adapter<BankListAdapter.BankViewHolder>() {


    /**
     * Every row inflates the same layout, which holds both the card area and the add-card view;
     * binding decides which of the two is visible.
     */
    class BankViewHolder(layoutId: View) : RecyclerView.ViewHolder(layoutId) {
        val iconSmall: ImageView = layoutId.findViewById(R.id.iv_small)
        val iconLarge: ImageView = layoutId.findViewById(R.id.iv_large)
        val bankNameView: TextView = layoutId.findViewById(R.id.tv_bank_name)
        val holderNameView: TextView = layoutId.findViewById(R.id.tv_holder_name)
        val bankNumView: TextView = layoutId.findViewById(R.id.tv_bank_num)
        val background: RelativeLayout = layoutId.findViewById(R.id.rl_bg)
        val addCard: CardView = layoutId.findViewById(R.id.cv_add)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_bank_list, parent, false)
        return BankViewHolder(view)
    }

    override fun onBindViewHolder(holder: BankViewHolder, position: Int) {
        // An empty list shows a single "add card" item instead of bank cards
        if (dataList.isEmpty()) {
            // Both visibilities are set in each branch because a recycled holder may still be
            // showing the other state.
            holder.background.visibility = View.GONE
            holder.addCard.visibility = View.VISIBLE

            // Only the add-card view gets a listener here; the card background keeps whatever
            // listener a previous bind gave it, but it is hidden.
            holder.addCard.setOnClickListener(::handleAddClick)

        } else {
            holder.background.visibility = View.VISIBLE
            holder.addCard.visibility = View.GONE

            val bean: BankInfo = dataList[position]
            holder.bankNameView.text = bean.bankName
            holder.holderNameView.text = bean.accountName
            // Shows the last four characters, e.g. "6222001234" gives "1234". A code shorter than
            // four characters makes substring get a negative start and throw, which the catch
            // turns into an empty label.
            holder.bankNumView.text = try {
                bean.bankCode.substring(bean.bankCode.length - 4)
            } catch (e: Exception) {
                ""
            }
            // bankValue picks the icons and background: "1", "3", "6" and "10" share
            // shape_bank_bg, "4" and "5" share shape_bank_bg_bbc, "2" has its own, and any other
            // value falls back to the yinlian icons and background.
            when(bean.bankValue){
                "1"->{
                    holder.iconSmall.setImageResource(R.mipmap.icon_bank_icbc_small)
                    holder.iconLarge.setImageResource(R.mipmap.icon_bank_icbc_large)
                    holder.background.background=ContextCompat.getDrawable(mContext,R.drawable.shape_bank_bg)
                }
                "2"->{
                    holder.iconSmall.setImageResource(R.mipmap.icon_bank_abc_small)
                    holder.iconLarge.setImageResource(R.mipmap.icon_bank_abc_large)
                    ContextCompat.getDrawable(mContext,R.drawable.shape_bank_bg_abc)
                    holder.background.background=ContextCompat.getDrawable(mContext,R.drawable.shape_bank_bg_abc)
                }
                "3"->{
                    holder.iconSmall.setImageResource(R.mipmap.icon_bank_boc_small)
                    holder.iconLarge.setImageResource(R.mipmap.icon_bank_boc_large)
                    holder.background.background=ContextCompat.getDrawable(mContext,R.drawable.shape_bank_bg)
                }
                "4"->{
                    holder.iconSmall.setImageResource(R.mipmap.icon_bank_cb_small)
                    holder.iconLarge.setImageResource(R.mipmap.icon_bank_cb_large)
                    holder.background.background=ContextCompat.getDrawable(mContext,R.drawable.shape_bank_bg_bbc)
                }
                "5"->{
                    holder.iconSmall.setImageResource(R.mipmap.icon_bank_jiaotong_small)
                    holder.iconLarge.setImageResource(R.mipmap.icon_bank_jiaotong_large)
                    holder.background.background=ContextCompat.getDrawable(mContext,R.drawable.shape_bank_bg_bbc)
                }
                "6"->{
                    holder.iconSmall.setImageResource(R.mipmap.icon_bank_ccb_small)
                    holder.iconLarge.setImageResource(R.mipmap.icon_bank_ccb_large)
                    holder.background.background=ContextCompat.getDrawable(mContext,R.drawable.shape_bank_bg)
                }
                "10"->{
                    holder.iconSmall.setImageResource(R.mipmap.icon_bank_cmb_small)
                    holder.iconLarge.setImageResource(R.mipmap.icon_bank_cmb_large)
                    holder.background.background=ContextCompat.getDrawable(mContext,R.drawable.shape_bank_bg)
                }
                else ->{
                    holder.iconSmall.setImageResource(R.mipmap.icon_bank_yinlian_small)
                    holder.iconLarge.setImageResource(R.mipmap.icon_bank_yinlian_large)
                    holder.background.background=ContextCompat.getDrawable(mContext,R.drawable.shape_bank_bg_yinlian)
                }
            }


            // The listener is replaced on each bind, so the captured bean is the one for the
            // holder's current position rather than an earlier item it showed.
            holder.background.setOnClickListener{
                handleItemClick(bean,it)
            }


        }

    }

    /**
     * Passes only the bound BankInfo on to onItemClick.
     */
    private fun handleItemClick(it: BankInfo,view: View){
        listener.onItemClick(it)
    }
    private fun handleAddClick(it: View) {
        listener.onAddClick()
    }

    /**
     * Returns 1 for an empty list so the add-card tile has a position to bind; otherwise one item
     * per BankInfo, with no add tile after the cards.
     */
    override fun getItemCount(): Int {
        return if (dataList.isEmpty()) 1 else dataList.size

    }

    /**
     * Implemented by the host screen; onAddClick is fired only from the empty-list tile and
     * onItemClick only from a bound card.
     */
    interface BankListListener {
        fun onAddClick()
        fun onItemClick(bean:BankInfo)
    }

}
