/*
 * Shows the products of one sub-order in item_after_sales_product rows, each with an image, an
 * inventory badge, name, specs, amount, quantity and an after-sales button. AfterSalesHelper
 * decides whether after-sales applies to a row and what the button says. It works from the
 * sub-order category and status held on the adapter. setSubOrder stores those two values and
 * redraws every row; until it runs both are null and are passed on as empty strings. Taps on the
 * after-sales button go to the optional callback.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.utils.ImageLoader
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.storeManager.AfterSalesHelper
import iot.chinamobile.iotchannel.storeManager.model.OrderDetailItem
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import reward.MoneyFormatter
import typesupport.ViewHolder
import java.util.ArrayList

class OrderDetailAdapter(
    context: Context,
    dataList:ArrayList<OrderDetailItem>,
    private val callback: OrderItemClickListener?
) :BaseRecyclerAdapter<OrderDetailItem>(context, dataList,R.layout.item_after_sales_product) {
    // The adapter's context under the name these rows use.
    private val mContext: Context get() = context

    /**
     * Sub-order status is read on every bind; null is passed to AfterSalesHelper as an empty
     * string.
     */
    var subOrderStatus:String? = null
    var subOrderCat:String? = null
    override fun bindItem(
        holder: ViewHolder,
        data: OrderDetailItem,
        position: Int
    ) {
        val productImageView = holder.getView<AppCompatImageView>(R.id.productImageView)
        // The image URL is the base URL, then the literal segment image, then skuModePrarms
        // appended with no separator.
        ImageLoader.loadImage(
            mContext,
            "${Constact.getBaseUrl()}image${data.skuModePrarms}",
            productImageView,
            R.mipmap.ic_image_error
        )
        val productTypeView = holder.getView<AppCompatTextView>(R.id.productTypeView)
        // The badge follows managerStyle: 0 and 1 share the physical-goods background and 3 uses
        // the virtual one. Any other value sets neither text nor background here.
        when (data.managerStyle) {
            "0" -> {
                productTypeView.text = "串码"
                productTypeView.background = ContextCompat.getDrawable(mContext, R.drawable.shape_shiwu_bg)
            }

            "1" -> {
                productTypeView.text = "批次"
                productTypeView.background = ContextCompat.getDrawable(mContext, R.drawable.shape_shiwu_bg)
            }

            "3" -> {
                productTypeView.text = "非实物"
                productTypeView.background = ContextCompat.getDrawable(mContext, R.drawable.shape_invented_bg)
            }
        }
        // 产品名称
        holder.setText2(R.id.spuNameView, data.spuName)
        // 产品规格
        holder.setText2(R.id.speView, JsonApkUtils.joinSpecificValues(data.skuModeDesc))
        // 产品单价
        holder.setText2(
            R.id.productPriceView,
            mContext.getString(
                R.string.string_rmb,
                MoneyFormatter.formatAmount(data.totalAmountAfterDeduction)
            ).format()
        )
        // 产品数量
        holder.setText2(R.id.productCountView, data.number.toString())

        holder.getView<AppCompatTextView>(R.id.applyAfterSaleView)
            .apply {
                val afterSaleInfo = AfterSalesHelper
                // Whether after-sales can show at all depends on the sub-order category, the
                // status, and whether managerStyle counts as managed. isReturnable then weighs the
                // item's own nonReturnable flag and itemStatus.
                val actionVisible = afterSaleInfo.getActionVisibility(
                    subOrderCat ?: "",
                    subOrderStatus ?: "",
                    afterSaleInfo.isManagedStyle(data.managerStyle)
                )
                val isReturnable = afterSaleInfo.isReturnable(
                    actionVisible,
                    data.nonReturnable,
                    data.itemStatus
                )
                // When the item is not returnable, the whole after-sales container is hidden, not
                // just the button.
                holder.getView<FrameLayout>(R.id.afterSalesLayout).apply {
                    if (isReturnable){
                        visibility = View.VISIBLE
                    }else{
                        visibility = View.GONE
                    }
                }

                // The button label comes from the same category and status, plus the raw
                // managerStyle.
                this.text = afterSaleInfo.getAfterSalesType(
                    subOrderCat ?: "",
                    subOrderStatus ?: "",
                    data.managerStyle
                )
                setOnClickListener {
                    // 点击商品事件
                    callback?.onItemClick(data)
                }
            }
    }

    /**
     * Call this once the sub-order is known: both values feed every row, so all rows are rebound.
     */
    fun setSubOrder(subOrderStatus: String, subOrderCat: String) {
        this.subOrderStatus = subOrderStatus
        this.subOrderCat = subOrderCat
        notifyDataSetChanged()
    }

}
