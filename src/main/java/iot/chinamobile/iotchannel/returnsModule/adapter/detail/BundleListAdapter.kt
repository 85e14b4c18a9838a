/*
 * Shows each returned bundle as a row with its name, a nested list of its items, a quantity and a
 * summed price. When the bundle has items, they go to a GoodsDetailAdapter together with this
 * adapter's order state. Otherwise an empty MakeItemAdapter is attached and zeros are shown.
 */
package iot.chinamobile.iotchannel.returnsModule.adapter.detail

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.adapter.order.MakeItemAdapter
import iot.chinamobile.iotchannel.returnsModule.model.OrderReturnsBundleItems
import typesupport.ViewHolder

class BundleListAdapter(
    mContext: Context,
    dataList: ArrayList<OrderReturnsBundleItems>,
    layoutId: Int,
    private val orderState: String
) :
    BaseRecyclerAdapter<OrderReturnsBundleItems>(mContext, dataList, layoutId) {


    override fun bindItem(holder: ViewHolder, data: OrderReturnsBundleItems, position: Int) {

        holder.setText2(R.id.tv_zuhe_name, data.bundleName)
        val zuhe_rcv = holder.getView<RecyclerView>(R.id.zuhe_rcv)
        // A null or empty list takes the else branch, which still attaches an adapter, so a
        // recycled row never keeps another bundle's nested items.
        if (data.orderReturnsItems != null && !data.orderReturnsItems.isEmpty()) {
            zuhe_rcv.layoutManager = LinearLayoutManager(context)
            val goodsDetailAdapter =
                GoodsDetailAdapter(
                    context,
                    data.orderReturnsItems,
                    R.layout.return_goods_details,
                    orderState
                )
            zuhe_rcv.adapter = goodsDetailAdapter

            // The price sums skuPrice times proportion over the items: items at 10.0 with
            // proportion 2 and 5.5 with proportion 1 give 25.5, shown as "¥25.5". suitNum is shown
            // only as the count and does not scale this sum.
            var makeCost = 0.00
            for (listBundleInfo in data.orderReturnsItems) {
                makeCost += listBundleInfo.skuPrice * (listBundleInfo.proportion)
            }
            holder.setText2(R.id.tv_make_num, "x" + data.suitNum)
            holder.setText2(R.id.tv_make_price, "¥" + makeCost)
        } else {
            // A fresh layout manager and adapter are created on every bind of an empty bundle.
            zuhe_rcv.layoutManager = LinearLayoutManager(context)
            val makeItemAdapter =
                MakeItemAdapter(context, ArrayList(), R.layout.return_goods_details)
            zuhe_rcv.adapter = makeItemAdapter
            holder.setText2(R.id.tv_make_num, "x0")
            holder.setText2(R.id.tv_make_price, "¥0")
        }

    }

}
