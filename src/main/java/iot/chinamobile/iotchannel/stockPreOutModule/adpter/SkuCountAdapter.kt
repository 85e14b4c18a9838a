/*
 * Lets the user pick a quantity for each SKU. Minus and plus buttons step the count, and tapping
 * the number opens an edit dialog. Each change is written straight into the bean's count field,
 * and allCountsSet checks that every SKU has a non-zero count.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.adpter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.model.SkuBean
import iot.chinamobile.iotchannel.widget.DialogHelper
import iot.chinamobile.iotchannel.utils.ImageLoader
import app.sku.SkuAttrFormatter
import typesupport.ViewHolder

class SkuCountAdapter(
    context: Context,
    dataList: ArrayList<SkuBean>,
    layoutId: Int
) : BaseRecyclerAdapter<SkuBean>(context, dataList, layoutId) {

    /**
     * Exposes the base adapter's data list under a public name.
     */
    val dataList: ArrayList<SkuBean>
        get() = data

    /**
     * 所有sku的cout都有值才返回true
     */
    fun allCountsSet(): Boolean {
        // Returns false on the first zero count. An empty list has nothing to fail, so it returns
        // true.
        data.forEach {
            if (it.count == 0) {
                return false
            }
        }
        return true
    }

    override fun bindItem(holder: ViewHolder, data: SkuBean, position: Int) {
        holder.getView<RelativeLayout>(R.id.rl_num).visibility = View.VISIBLE
        holder.setText2(R.id.tv_batch_name, data.spuNameApp)
        holder.setText2(
            R.id.tv_batch_att,
            SkuAttrFormatter.format(data.skuNameApp)
        )

        holder.setText2(R.id.tv_stock_num, "可用库存 ${data.num}")//可用库存 3

        val goodUrl = "https://console.example/image" + data.venderApp
        ImageLoader.load(context, goodUrl, holder.getView<ImageView>(R.id.iv_batch), R.mipmap.icon_good_placeholder)

        // Local copy shared by the three click handlers of this binding. Each handler updates both
        // this copy and data.count, so the two stay in step.
        var count: Int = data.count

        holder.setText2(R.id.tv_select_num, count.toString())

        holder.getView<ImageView>(R.id.iv_reduce).setOnClickListener {
            // Stops at zero, so the count never goes negative from the minus button.
            if (count > 0) {
                --count
                data.count = count
                holder.setText2(R.id.tv_select_num, count.toString())
            }
        }

        holder.getView<ImageView>(R.id.iv_plus).setOnClickListener {
            var storeNum = 0
            // A num value that cannot be parsed leaves storeNum at 0, and the plus button then
            // does nothing.
            try {
                storeNum = data.num.toInt()
            } catch (e: Exception) {
            }

            // Stock caps the count: with num "3" and count 3, the click is ignored.
            if (count < storeNum) {
                ++count
                data.count = count
                holder.setText2(R.id.tv_select_num, count.toString())
            }
        }

        holder.getView<TextView>(R.id.tv_select_num).setOnClickListener {
            var storeNum = 0
            try {
                storeNum = data.num.toInt()
            } catch (e: Exception) {
            }

            // Requires the adapter's context to be an Activity, or this cast throws. The dialog
            // gets the parsed stock and the current count.
            val dialogHelper = DialogHelper()
            val dialog = dialogHelper.showStockEditDialog(
                context as Activity,
                object : DialogHelper.OnCountSelectListener {
                    // The count chosen in the dialog is stored as it arrives, with no clamping in
                    // this adapter.
                    override fun onCountSelect(pCount: Int, btn: String?) {
                        count = pCount
                        data.count = count
                        holder.setText2(R.id.tv_select_num, count.toString())
                    }
                }, storeNum, count
            )
            dialog.show()
        }
    }


}
