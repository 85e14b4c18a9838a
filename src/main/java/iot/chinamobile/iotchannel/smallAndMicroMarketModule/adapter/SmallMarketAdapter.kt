/*
 * Binds each market row to its name and a full address joined from province, city, area and
 * detail. setItems swaps in a new list, while appendItems adds the next page to the list currently
 * shown. Because setItems points data and items at the same list, getItems also reflects appended
 * pages.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.adapter

import android.content.Context
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketListBean
import typesupport.ViewHolder

class SmallMarketAdapter(
    mContext: Context, listBean: ArrayList<SmallMarketListBean>,
    layoutId: Int
) : BaseRecyclerAdapter<SmallMarketListBean>(mContext, listBean, layoutId) {

    /**
     * Refers to the current list; setItems replaces it together with data.
     */
    private var items:ArrayList<SmallMarketListBean> = listBean

    override fun bindItem(holder: ViewHolder, data: SmallMarketListBean, position: Int) {
        // A null name is shown as an empty title.
        holder.setText2(R.id.tv_area_title, data.scName ?:"")
        // The parts are joined with no separators. For example, parts "P", "C", "A" and "D" become
        // "PCAD".
        holder.setText2(R.id.tv_area_addres, "${data.areaProvinceName}${data.areaCityName}${data.area}${data.detailAddress}")
    }

    /**
     * 追加数据
     */
    fun appendItems(listBean: ArrayList<SmallMarketListBean>){
        // Adds to whatever list data currently holds, which after setItems is the same list that
        // items refers to.
        data.addAll(listBean)
    }

    fun getItems() = items

    /**
     * 设置数据
     */
    fun setItems(listBean: ArrayList<SmallMarketListBean>){
        // Both references must be updated together; otherwise getItems would still return the
        // earlier list.
        data = listBean
        items = listBean
    }
}
