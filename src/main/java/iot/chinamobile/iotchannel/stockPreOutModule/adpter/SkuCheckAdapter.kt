/*
 * Shows the SKUs that can be picked, each with its image, attributes and stock count. Tapping a
 * row toggles its isCheck flag, and getCheckedItems later collects all rows that are flagged. The
 * style value selects the stock label: the return style says returnable stock and every other
 * style says usable stock.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.adpter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.activity.BatchGoodsActivity
import iot.chinamobile.iotchannel.stockPreOutModule.model.SkuBean
import iot.chinamobile.iotchannel.utils.ImageLoader
import app.sku.SkuAttrFormatter
import typesupport.ViewHolder

/**
 * Multi-select SKU list; the return style labels stock as returnable, other values as usable.
 */
class SkuCheckAdapter(
    context: Context,
    val style : Int,
    dataList: ArrayList<SkuBean>,
    layoutId: Int
) : BaseRecyclerAdapter<SkuBean>(context, dataList, layoutId) {

    /**
     * 返回被选中的sku
     */
    fun getCheckedItems() : ArrayList<SkuBean>{
        // Builds a new list each time, so when the caller adds or removes entries the adapter's
        // data is not changed. The SkuBean objects themselves are still shared.
        val arrayList = arrayListOf<SkuBean>()
        val list = data.filter {
            it.isCheck
        }
        arrayList.addAll(list)
        return arrayList
    }


    override fun bindItem(holder: ViewHolder, data: SkuBean, position: Int) {
        //checkbox 选中
        holder.getView<ImageView>(R.id.iv_batch_state).visibility = View.VISIBLE
        holder.getView<ImageView>(R.id.iv_batch_state).setImageResource(
            if (data.isCheck) {
                R.mipmap.icon_check_gou //选中
            } else {
                R.mipmap.icon_employee_uncheck //未选中
            }
        )
        holder.setText2(R.id.tv_batch_name, data.spuNameApp)
        holder.setText2(
            R.id.tv_batch_att,
            SkuAttrFormatter.format(data.skuNameApp)
        )
        // With style equal to BatchGoodsActivity.styleReturn and num 3, the row reads "可还库存 3".
        // Any other style gives "可用库存 3".
        if(style != BatchGoodsActivity.styleReturn){
            holder.setText2(R.id.tv_stock_num,"可用库存 ${data.num}")//可用库存 3
        }else{
            holder.setText2(R.id.tv_stock_num,"可还库存 ${data.num}")//可还库存 3
        }

        // The product image address is the fixed prefix plus venderApp, and the placeholder is
        // shown while the image loads or if it fails.
        val goodUrl = "https://console.example/image" + data.venderApp
        ImageLoader.load(
            context, goodUrl,
            holder.getView<ImageView>(R.id.iv_batch), R.mipmap.icon_good_placeholder
        )

        // Rows whose stock num is empty or "0" are disabled. A disabled Android view does not run
        // its click listener, so these SKUs cannot be checked.
        holder.getView<RelativeLayout>(R.id.rl_batch).isEnabled = (data.num != "" && data.num != "0")
        // The toggle updates only this row's icon and does not refresh the adapter. The flag on
        // the bean is still what getCheckedItems reads.
        holder.getView<RelativeLayout>(R.id.rl_batch).setOnClickListener {
            data.isCheck = !data.isCheck
            holder.getView<ImageView>(R.id.iv_batch_state)
                .setImageResource(if (data.isCheck) R.mipmap.icon_check_gou else R.mipmap.icon_employee_uncheck)
        }
    }


}
