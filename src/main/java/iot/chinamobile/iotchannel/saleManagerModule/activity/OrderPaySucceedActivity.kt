/*
 * Shows a payment-success screen. It reads a payment method code, a sale type and an
 * OrderPayInfoBean from the launching intent, then shows a label for the method and the order
 * total prefixed with "￥". The back icon and the finish button both call onBackPressed. The detail
 * button opens one of two order detail screens, chosen by sale type and given the order id, and
 * finishes this screen so that back does not return here.
 */
package iot.chinamobile.iotchannel.saleManagerModule.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import pritania.kotlin.netlibrary.base.BaseActivity

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayInfoBean
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderDetailActivity
import iot.chinamobile.iotchannel.utils.MoneyUtils

class OrderPaySucceedActivity : BaseActivity(), View.OnClickListener {

    private var orderInfo: OrderPayInfoBean? = null
    private var payMethod: String = ""
    private var saleType: String = ""

    override fun layoutId(): Int {
        return R.layout.activity_pay_succeed
    }

    override fun initView() {
        findViewById<TextView>(R.id.my_action_bar_title).text = "订单收款"
        findViewById<TextView>(R.id.pay_method).text = payMethodText()
        findViewById<TextView>(R.id.pay_amount).text =
            "￥" + MoneyUtils.roundAmountString(orderInfo?.orderTotalPrice ?: "")
    }

    override fun initData() {
        // The launching intent must carry "payMethod"; if it is absent, the !! throws.
        payMethod = intent.getStringExtra("payMethod")!!
        saleType = intent.getStringExtra("sale_type") ?: ""
        // The cast is to a non-nullable type, so a missing or differently typed "intent_data"
        // extra throws here.
        orderInfo = intent.getSerializableExtra("intent_data") as OrderPayInfoBean
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_finish).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_check_detail).setOnClickListener(this)
    }

    override fun start() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_finish, R.id.iv_action_back -> {
                onBackPressed()
            }

            R.id.tv_check_detail -> {
                // Only an exact "零售" sale type goes to StoreOrderDetailActivity under the key
                // "intent_data_main_order". Any other value, including a missing extra, goes to
                // OrderDetailActivity under "intent_data".
                if (saleType == "零售") {
                    val intent = Intent(this, StoreOrderDetailActivity::class.java)
                    intent.putExtra("intent_data_main_order", orderInfo?.orderId)

                    this.startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this, OrderDetailActivity::class.java)
                    intent.putExtra("intent_data", orderInfo?.orderId)
                    this.startActivity(intent)
                    finish()
                }
            }
        }
    }

    /**
     * Maps the codes "01" to "06" to display labels; any other code gets the fallback label.
     */
    private fun payMethodText(): String {
        when (payMethod) {
            "01" -> return "工行支付"
            "02" -> return "微信支付"
            "03" -> return "建行支付"
            "04" -> return "银联支付"
            "05" -> return "现金支付"
            "06" -> return "银行转账"
            else -> return "其他支付"
        }
    }
}
