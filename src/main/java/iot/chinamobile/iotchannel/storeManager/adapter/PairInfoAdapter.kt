/*
 * Fills each row of the given layout from one PairDataBean, with its key in tv_title and its value
 * in tv_value.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import android.content.Context
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.storeManager.model.PairDataBean
import typesupport.ViewHolder

class PairInfoAdapter(mContext: Context, listData: ArrayList<PairDataBean>, layoutId: Int) :
    BaseRecyclerAdapter<PairDataBean>(mContext, listData, layoutId) {

    /**
     * Uses setText2 for both fields; the bean's key and value go into the row unchanged.
     */
    override fun bindItem(holder: ViewHolder, data: PairDataBean, position: Int) {
        holder.setText2(R.id.tv_title, data.key)
        holder.setText2(R.id.tv_value, data.value)
    }
}
