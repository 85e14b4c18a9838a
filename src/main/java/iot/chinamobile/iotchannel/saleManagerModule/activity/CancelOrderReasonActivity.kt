/*
 * Collects a typed cancellation reason for one order and posts it to one of two backend APIs,
 * chosen by an extra in the launching intent. initData reads the order id and the cancel type. A
 * tap on the confirm button then goes through onClick to either cancelOrder or cancelStoreOrder.
 * Each builds a map holding the order id and the current text of et_msg, turns it into a request
 * body, and handles the reply on the main thread through IoMainScheduler. The two paths differ in
 * their feedback: the order path shows a loading dialog and opens OrderCancelResultActivity, while
 * the store path only shows a toast and closes.
 */
package iot.chinamobile.iotchannel.saleManagerModule.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderCancelBean
import iot.chinamobile.iotchannel.storeManager.api.StoreManager
import iot.chinamobile.iotchannel.widget.FilterEditText

class CancelOrderReasonActivity : BaseActivity(), View.OnClickListener {
    /**
     * Stays null when the intent has no "intent_data" extra, and then the confirm button does
     * nothing.
     */
    private var orderId: String? = null
    /**
     * Only the exact value "cancel_type_store" selects the store API; any other value, including
     * the empty default, selects the order API.
     */
    private var cancelType = ""

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "取消订单"
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_ok_and_back).setOnClickListener(this)
    }

    override fun start() {
    }

    override fun layoutId() = R.layout.activity_cancel_order_reason

    override fun initData() {
        orderId = intent.getStringExtra("intent_data")

        cancelType = intent.getStringExtra("cancel_type") ?: ""
    }

    private fun cancelOrder(orderId: String) {
        val param = mapOf(
            "orderId" to orderId,
            "cancelReason" to findViewById<FilterEditText>(R.id.et_msg).text.toString()
        )
        showLoadingDialog("订单取消中....", false)
        OrderManager.getOrderApi().cancelOrder(RetrofitManager.mapToRequestBody(param))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<OrderCancelBean>() {
                // Hiding the dialog here returns control to the user, who can then tap confirm
                // again.
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: OrderCancelBean) {
                    shortShow(data.resultComment)
                    // The result screen is started before finish(), so pressing back there does
                    // not return to this form.
                    startActivity(Intent(this@CancelOrderReasonActivity, OrderCancelResultActivity::class.java))
                    finish()
                    hideLoadingDialog()
                }
            })
    }

    private fun cancelStoreOrder(orderId: String) {
        val param = mapOf(
            "orderId" to orderId,
            "cancelReason" to findViewById<FilterEditText>(R.id.et_msg).text.toString()
        )
        // This path shows no loading dialog and opens no result screen; on success it only closes
        // this activity.
        StoreManager.storeApi.cancelOrder(RetrofitManager.mapToRequestBody(param))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<String>() {
                override fun handleData(data: String) {
                    shortShow("取消成功")
                    finish()
                }

                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.btn_ok_and_back -> {
                orderId?.let {
                    if (cancelType == "cancel_type_store") {
                        cancelStoreOrder(it)
                    } else {
                        cancelOrder(it)
                    }
                }
            }
        }
    }

}
