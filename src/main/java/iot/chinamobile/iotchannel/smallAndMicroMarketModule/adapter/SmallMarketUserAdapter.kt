/*
 * Binds small-market user rows to the user's name and market name. setUsers replaces the list for
 * a first page, and appendUsers adds later pages to the current list.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.adapter

import android.content.Context
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketUserBean
import typesupport.ViewHolder

class SmallMarketUserAdapter(
    mContext: Context, listBean: ArrayList<SmallMarketUserBean>,
    layoutId: Int
) : BaseRecyclerAdapter<SmallMarketUserBean>(mContext, listBean, layoutId) {


    override fun bindItem(holder: ViewHolder, data: SmallMarketUserBean, position: Int) {
        // Reuses the area-info row ids: the title shows the user name and the address line shows
        // the market name.
        holder.setText2(R.id.tv_area_title, data.xwUserName)
        holder.setText2(R.id.tv_area_addres, data.scName)
    }

    /**
     * 追加数据
     */
    fun appendUsers(listBean: ArrayList<SmallMarketUserBean>) {
        // Appends to the list currently held in data, so it follows whichever list setUsers last
        // installed.
        data.addAll(listBean)
    }

    /**
     * 设置数据
     */
    fun setUsers(listBean: ArrayList<SmallMarketUserBean>) {
        // Replaces the whole list. Later appends then extend this new list.
        data = listBean
    }
}
