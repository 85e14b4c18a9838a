/*
 * Adapter that puts each StoreBean's storeName into the btnName view of whatever item layout the
 * caller passes in.
 */
package iot.chinamobile.iotchannel.homeModule.adapter

import android.content.Context
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.model.StoreBean
import java.util.ArrayList
import typesupport.ViewHolder

class StoreAdapter(mContext: Context, data: ArrayList<StoreBean>, mLayoutId: Int) : BaseRecyclerAdapter<StoreBean>(mContext, data, mLayoutId) {
    override fun bindItem(holder: ViewHolder, data: StoreBean, position: Int) {

        holder.setText2(R.id.btnName,data!!.storeName)

    }

}
