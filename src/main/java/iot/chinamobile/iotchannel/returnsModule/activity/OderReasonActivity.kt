/*
 * Shows the success message for an exchange or return request and lets the user add an optional
 * note before the request in RequestExchangeInfo is submitted. saleType, read in initData, picks
 * both the labels in initView and the submit method that the confirm button calls. Each submit
 * method writes the employee fields and the note into the shared exchangeInfo and posts it. On
 * success it opens the order list and finishes.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.param.RequestExchangeInfo
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderManageActivity
import iot.chinamobile.iotchannel.widget.FilterEditText

/**
 * <pre>
 *     desc   : 备注填写界面
 * </pre>
 */
class OderReasonActivity : BaseActivity(), View.OnClickListener {

    /**
     * Passed in by the caller and changed in place by the submit methods before it is sent.
     */
    private var exchangeInfo: RequestExchangeInfo? = null

    //销售类型(1换货;2退货)
    private var saleType: Int? = null

    /**
     * 初始化数据
     */
    override fun initData() {
        // A missing extra defaults to 1, so the screen acts as an exchange; values other than 1 or
        // 2 leave the layout's own text and make confirm do nothing.
        saleType = intent.getIntExtra("saleType", 1)
        exchangeInfo = intent.getSerializableExtra("intent_data") as RequestExchangeInfo
    }

    /**
     * 初始化布局
     */
    override fun layoutId(): Int = R.layout.activity_exchange_reason

    /**
     * 初始化控件
     */
    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = ""
        if (saleType == 1) {
            findViewById<TextView>(R.id.resultText).text = "申请换货成功"
            findViewById<FilterEditText>(R.id.reasonEdit).hint = "请备注申请换货原因（选填）"
        } else if (saleType == 2) {
            findViewById<TextView>(R.id.resultText).text = "申请退货成功"
            findViewById<FilterEditText>(R.id.reasonEdit).hint = "请备注申请退货原因（选填）"
        }
        findViewById<ImageView>(R.id.backImage).setOnClickListener(this)
        findViewById<TextView>(R.id.confirmText).setOnClickListener(this)
    }

    /**
     * 开始请求
     */
    override fun start() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.backImage -> {
                onBackPressed()
            }

            R.id.confirmText -> {
                if (saleType == 1) {
                    submitExchange()
                } else if (saleType == 2) {
                    submitReturn()
                }
            }
        }
    }


    private fun submitExchange() {
        // With no logged-in user the method returns without sending anything or telling the user.
        val userBean = MyApplication.getInstance().userBean ?: return
        exchangeInfo?.employeeId = userBean.id
        exchangeInfo?.employeeName = userBean.realname
        // The note may be empty, since the hint marks it as optional.
        exchangeInfo?.returnsDesc = findViewById<FilterEditText>(R.id.reasonEdit).text.toString()

        // The body carries the operator name on its own and the whole filled info object under
        // orderReturns.
        val body = RetrofitManager.createRequestBody(
            mapOf(
                "operateUser" to userBean.realname,
                "orderReturns" to exchangeInfo
            )
        )
        showLoadingDialog("换货申请提交中", false)
        ReturnManager.getReturnManagerApi().submitExchange(body).compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<Void?>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: Void?) {
                    hideLoadingDialog()
                    shortShow("换货申请提交成功")
                    //跳转订单列表
                    val intent = Intent(this@OderReasonActivity, OrderManageActivity::class.java)
                    // If an order list is already in the task, CLEAR_TOP closes the screens above
                    // it and brings it forward, so this flow does not stay on the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    // Finishing also removes this screen when no earlier order list was in the
                    // task.
                    finish()
                }
            })
    }

    /**
     * Same steps as submitExchange, but posted to the return endpoint with the return messages.
     */
    private fun submitReturn() {
        val userBean = MyApplication.getInstance().userBean ?: return
        exchangeInfo?.employeeId = userBean.id
        exchangeInfo?.employeeName = userBean.realname
        exchangeInfo?.returnsDesc = findViewById<FilterEditText>(R.id.reasonEdit).text.toString()

        val body = RetrofitManager.createRequestBody(
            mapOf(
                "operateUser" to userBean.realname,
                "orderReturns" to exchangeInfo
            )
        )
        showLoadingDialog("换退货申请提交中", false)
        ReturnManager.getReturnManagerApi().submitReturn(body).compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<Void?>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: Void?) {
                    hideLoadingDialog()
                    shortShow("退货申请提交成功")
                    //跳转订单列表
                    val intent = Intent(this@OderReasonActivity, OrderManageActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }
            })
    }
}
