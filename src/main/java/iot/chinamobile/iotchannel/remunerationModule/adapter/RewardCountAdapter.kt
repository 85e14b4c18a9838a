/*
 * Fills one tile per RewardCountBean with its count, tip, name and icon. A tap on a tile passes
 * that tile's bean to the RewardCountItemListener.
 */
package iot.chinamobile.iotchannel.remunerationModule.adapter

import android.content.Context
import android.widget.ImageView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.model.RewardCountBean
import typesupport.ViewHolder

class RewardCountAdapter(
    mContext: Context,
    data: ArrayList<RewardCountBean>,
    layoutId: Int,
    val listener: RewardCountItemListener
) :
    BaseRecyclerAdapter<RewardCountBean>(mContext, data, layoutId) {
    override fun bindItem(holder: ViewHolder, data: RewardCountBean, position: Int) {
        holder.setText2(R.id.tv_reward_count, data.count)
        holder.setText2(R.id.tv_reward_tip, data.countTip)
        holder.setText2(R.id.tv_reward_name, data.countName)
        val iv_reward: ImageView = holder.getView(R.id.iv_reward) as ImageView
        // countIcon is passed to setImageResource, so it must be a drawable resource id and not a
        // url or a path.
        iv_reward.setImageResource(data.countIcon)
        holder.setOnItemClickListener {
            listener.onItemClick(data)
        }
    }

    /**
     * Receives the exact bean that was bound to the tapped tile.
     */
    interface RewardCountItemListener {
        fun onItemClick(data: RewardCountBean)
    }

}
