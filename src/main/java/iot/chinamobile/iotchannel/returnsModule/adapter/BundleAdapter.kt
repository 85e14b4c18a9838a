/*
 * Binds each returned bundle row. It shows the bundle's name and quantity and nests a
 * GoodsAdapter2 list of the bundle's goods in the row's inner RecyclerView. A tap on a nested good
 * reaches the outer OnInputMakeClickListener with both the bundle's position and the good's
 * position inside it.
 */
package iot.chinamobile.iotchannel.returnsModule.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.model.GoodBean
import iot.chinamobile.iotchannel.returnsModule.model.OrderReturnsBundleItems
import typesupport.ViewHolder

/**
 * 退换货商品的组合套餐的 adapter
 */
class BundleAdapter(
    mContext: Context, var dataList: ArrayList<OrderReturnsBundleItems>, var layoutId6: Int,
    val listener: OnInputMakeClickListener
) : BaseRecyclerAdapter<OrderReturnsBundleItems>(mContext, dataList, layoutId6) {

    /**
     * Builds a new inner layout manager and adapter on every bind, so a recycled row never keeps
     * the previous bundle's goods list.
     */
    override fun bindItem(holder: ViewHolder, t: OrderReturnsBundleItems, position: Int) {
        holder.getView<TextView>(R.id.tv_price_title).visibility = View.INVISIBLE
        holder.setText2(R.id.tv_zuhe_name, t.bundleName)
        val zuhergv: RecyclerView = holder.getView(R.id.zuhe_rcv)
        val orderReturnsItemsList = t.orderReturnsItems
        // A null or empty item list still gets a fresh empty adapter with a listener that does
        // nothing. This clears any goods left from a recycled row, and the count reads x0.
        if (orderReturnsItemsList.isNullOrEmpty()) {
            zuhergv.layoutManager = LinearLayoutManager(context)
            zuhergv.adapter = GoodsAdapter2(
                context,
                ArrayList(),
                R.layout.return_goods_details,
                object : GoodsAdapter2.OnInputClickListener {
                    // 输入空的监听器
                    override fun onInputClick(data: GoodBean, position: Int) {

                    }
                }
            )
            holder.setText2(R.id.tv_make_num, "x0")
        } else {
            zuhergv.layoutManager = LinearLayoutManager(context)
            zuhergv.adapter = GoodsAdapter2(
                context, t.orderReturnsItems, R.layout.return_goods_details,
                object : GoodsAdapter2.OnInputClickListener {
                    // 输入套餐的监听器
                    override fun onInputClick(data: GoodBean, posiChild: Int) {
                        // Joins the two positions. Tapping the second good of the third bundle
                        // calls back with posiParent 2 and posiChild 1. The parent position is the
                        // bundle index captured when this row was bound.
                        listener.onInputMakeClick(data, position, posiChild)
                    }
                }
            )
            holder.setText2(R.id.tv_make_num, "x${t.suitNum}")
        }
    }

    interface OnInputMakeClickListener {
        fun onInputMakeClick(data: GoodBean, posiParent: Int, posiChild: Int)
    }
}
