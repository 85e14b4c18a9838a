/*
 * Opens the detail screen for a reward order by choosing the target activity and the intent extras
 * from the order's channel string. Only the channels "20" and "40" start an activity, and each
 * passes different extra keys.
 */
package reward

import android.content.Context
import android.content.Intent
import pritania.kotlin.netlibrary.view.ToastUtils
import iot.chinamobile.iotchannel.codeStore.CodeOrderDetailActivity
import iot.chinamobile.iotchannel.remunerationModule.model.RewardOrderDetailBean
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderDetailActivity

/** “查看订单”统一跳转：按渠道分发到主订单 / 码订单详情页，其余渠道提示暂不支持。 */
internal object OrderNavigator {

    /**
     * A null bean does nothing. Channel "20" sends only orderId under "intent_data", while "40"
     * sends orderId and subOrderId under separate main/sub keys.
     */
    fun openOrderDetail(context: Context, dataDetail: RewardOrderDetailBean?) {
        if (dataDetail == null) return
        when (dataDetail.orderChannel) {
            "20" -> {
                context.startActivity(
                    Intent(context, OrderDetailActivity::class.java)
                        .putExtra("intent_data", dataDetail.orderId)
                )
            }
            "40" -> {
                context.startActivity(
                    Intent(context, CodeOrderDetailActivity::class.java)
                        .putExtra("intent_data_main_order", dataDetail.orderId)
                        .putExtra("intent_data_sub_order", dataDetail.subOrderId)
                )
            }
            else -> ToastUtils.showLong("该订单为门店订单，暂不支持在APP查看")
        }
    }
}
