/*
 * Shows grouped function sections. Each parent row sets its title and builds a four-column grid of
 * FuncAdapter tiles from that parent's childList. The same click listener is handed to every
 * nested adapter, so taps on any tile report to one place.
 */
package iot.chinamobile.iotchannel.homeModule.adapter

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.commonBean.FuncBean
import iot.chinamobile.iotchannel.commonBean.ParentBean
import java.util.ArrayList
import typesupport.ViewHolder

class ParentAdapter(
    mContext: Context,
    dataList: ArrayList<ParentBean>,
    listener: FuncAdapter.OnFuncClickListener
) : BaseRecyclerAdapter<ParentBean>(mContext, dataList, R.layout.layout_fun_item) {
     val parentList: ArrayList<ParentBean>
     val listener: FuncAdapter.OnFuncClickListener
    override fun bindItem(holder: ViewHolder, data: ParentBean, position: Int) {
        holder.setText2(R.id.tv_parent_name, data?.parentName)
        val funcRlv = holder.getView(R.id.rv_fun_child) as RecyclerView
        // A new child adapter and grid manager are created on every bind, so a recycled row shows
        // the current parent's children.
        val mAdapter = FuncAdapter(
            context, data?.childList as ArrayList<FuncBean>,
            R.layout.item_func_item_rlv, listener
        )
        funcRlv.layoutManager = GridLayoutManager(context, 4)
        funcRlv.adapter = mAdapter
    }

    init {
        parentList = dataList
        this.listener = listener
    }
}
