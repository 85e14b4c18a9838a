/*
 * Shows one level of a LevelBean tree whose full node set is allData; a node's children are the
 * entries whose parentId equals its classId. Nodes with children show the iv_image indicator and
 * report action 1 on tap. Leaves show iv_select only when they are the single selected row. The
 * caller supplies the next level through replaceData, which also clears the selection, and reacts
 * to the action codes through OnLevelActionListener.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.adpter

import android.content.Context
import android.view.View
import android.widget.ImageView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.model.LevelBean
import typesupport.ViewHolder

class LevelTreeAdapter(
    mContext: Context,
    dataList: ArrayList<LevelBean>,
    private var allData: ArrayList<LevelBean>,
    layoutId: Int,
    private val listener: OnLevelActionListener
) : BaseRecyclerAdapter<LevelBean>(mContext, dataList, layoutId) {
    /**
     * Index of the selected leaf within the current rows, or -1 for none; it is a row index, not
     * an id, so it only means something for the rows it was set on.
     */
    private var selectedPosition = -1

    override fun bindItem(
        holder: ViewHolder,
        data: LevelBean,
        position: Int
    ) {
        holder.setText2(R.id.tv_txt, data.className)
        // Scans all of allData on every bind to find this node's children.
        val childList: List<LevelBean> =
            allData.filter { data.classId == it.parentId }


        if (childList.isEmpty()) {
            holder.getView<ImageView>(R.id.iv_image).setVisibility(View.GONE)
            if (selectedPosition == position) {
                holder.getView<ImageView>(R.id.iv_select).setVisibility(View.VISIBLE)
            } else {
                holder.getView<ImageView>(R.id.iv_select).setVisibility(View.GONE)
            }
        } else {
            holder.getView<ImageView>(R.id.iv_select).setVisibility(View.GONE)
            holder.getView<ImageView>(R.id.iv_image).setVisibility(View.VISIBLE)
        }
        // Action types: 1 = item has children, 2 = first leaf selected,
        // 3 = selected leaf tapped again (deselected), 4 = selection moved to another leaf
        holder.setOnItemClickListener { view ->
            if (childList.isEmpty()) {
                if (selectedPosition == position) {
                    selectedPosition = -1
                    listener.onAction(data, 3)
                } else {
                    if (selectedPosition == -1) {
                        listener.onAction(data, 2)
                    } else {
                        listener.onAction(data, 4)
                    }
                    // Example: with leaf 2 selected, tapping leaf 5 reports 4 and stores 5;
                    // tapping 5 again reports 3 and resets to -1.
                    selectedPosition = position
                }
            } else {
                // Taps on parent rows leave selectedPosition unchanged.
                listener.onAction(data, 1)

            }
        }
    }

    interface OnLevelActionListener {
        fun onAction(bean: LevelBean, type: Int)
    }

    fun replaceData(addList: ArrayList<LevelBean>) {
        selectedPosition = -1
        data.clear()
        data.addAll(addList)
        notifyDataSetChanged()
    }

    fun getListener(): OnLevelActionListener = listener

}
