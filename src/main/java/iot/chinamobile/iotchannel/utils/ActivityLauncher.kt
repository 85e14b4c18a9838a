/*
 * Starts the order serial-number entry screen and the after-sales product selection screen. Each
 * caller's arguments are packed into intent extras under fixed keys, which the target activities
 * must read back under the same names.
 */
package iot.chinamobile.iotchannel.utils

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.OrderInputSnActivity
import iot.chinamobile.iotchannel.storeManager.activity.SelectAfterSalesProductActivity

object ActivityLauncher {
    const val ongoingSalesTag = "ongoing_sales"
    const val storeSalesTag = "store_sales"

    /**
     * Launches for a result, so the outcome comes back to the caller's onActivityResult with
     * requestCode. dataFrom defaults to ongoingSalesTag, and storeSalesTag is the other source tag
     * defined here.
     */
    fun launchOrderInput(
        context: AppCompatActivity,
        goodsNumber: Int,
        serialNo: String? = null,
        skuUniqueId: String? = null,
        requestCode: Int,
        submitPosition: Int? = null,
        subIndex: Int? = null,
        dataFrom:String=ongoingSalesTag
    ) {
        val intent = Intent(context, OrderInputSnActivity::class.java).apply {
            putExtra("goods_num", goodsNumber)
            putExtra("intent_data", serialNo)
            putExtra("intent_data_sku_id", skuUniqueId)
            putExtra("intent_data_position", submitPosition)
            putExtra("intent_data_position_sub", subIndex)
            putExtra("intent_data_from",dataFrom)
        }
        context.startActivityForResult(intent, requestCode)
    }

    fun launchAfterSales(context: Context, orderId: String, subOrderId: String) {
        // Uses startActivity, not startActivityForResult, so the caller gets nothing back from
        // this screen.
        Intent(context, SelectAfterSalesProductActivity::class.java).let {
            it.putExtra("intent_data_main_order", orderId)
            it.putExtra("intent_data_sub_order", subOrderId)
            context.startActivity(it)
        }
    }

}
