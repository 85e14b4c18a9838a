/*
 * Collects an optional reason for cancelling an after-sale, exchange or return request for the
 * ReturnBean passed in the Intent. initData reads the bean and the cancel type, and initView uses
 * the type to choose the note's hint. The confirm button runs submitCancel. It builds a
 * ReturnDetailParam from the bean's order, sub-order and returns numbers plus the raw note. It
 * adds the operator's realname and posts the request to cancelExchange whatever the type is.
 * Success closes the screen, while an error shows the message and keeps the screen open.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.view.View
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.ReturnBean
import iot.chinamobile.iotchannel.returnsModule.model.param.ReturnDetailParam
import kotlinx.android.synthetic.main.activity_cancel_sale_reason.*

class CancelSaleReasonActivity:BaseActivity(),View.OnClickListener{

    private var returnBean: ReturnBean? = null
    private var cancelType:Int? = null

    // Type values compared against the cancel_type extra. typeOther has no hint of its own.
    companion object {
        val KEY_CANCEL_TYPE = "cancel_type"
        var typeAfterSale = 0
        var typeExchange = 1
        var typeReturn = 2
        var typeOther = 3

        // Names the other screens of this module use for the same key and type.
        val cancelTypeKey = KEY_CANCEL_TYPE
        val CANCEL_TYPE_KEY = KEY_CANCEL_TYPE
        val TYPE_OTHER get() = typeOther
    }

    override fun start() {
    }

    override fun initData() {
        returnBean = intent.getSerializableExtra("intent_data") as ReturnBean
        // A missing extra gives 0, which equals typeAfterSale.
        cancelType = intent.getIntExtra(KEY_CANCEL_TYPE,0)
    }

    override fun initView() {
        tv_title.text = ""
        // typeOther or any unknown value leaves the hint from the layout.
        if (cancelType == typeAfterSale){
            et_msg.hint = "请备注售后取消原因（选填）"
        }else if (cancelType == typeExchange){
            et_msg.hint = "请备注换货取消原因（选填）"
        }else if (cancelType == typeReturn){
            et_msg.hint = "请备注退货取消原因（选填）"
        }
        iv_action_back.setOnClickListener(this)
        btn_ok_and_back.setOnClickListener(this)
    }

    override fun layoutId(): Int = R.layout.activity_cancel_sale_reason

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_action_back -> this.onBackPressed()
            R.id.btn_ok_and_back -> submitCancel()
        }
    }

    private fun submitCancel(){
        if (returnBean == null){
            shortLongShow("数据有误，请稍后重试")
            return
        }
        val userBean = MyApplication.getInstance().userBean
        if (userBean == null){
            shortLongShow("数据有误，请稍后重试")
            return
        }
        showLoadingDialog("请求中",true)

        // The bean must have orderId, subOrderId and returnsNo set, because !! throws on a null
        // field.
        val orderId = returnBean?.orderId!!
        val subOrderId = returnBean?.subOrderId!!
        val returnsNo = returnBean?.returnsNo!!
        // The note is sent untrimmed, and it may be empty since the reason is optional.
        val handleNode = et_msg.text.toString()

        val param = ReturnDetailParam(orderId,subOrderId,returnsNo,handleNode)
        val returnParam = mutableMapOf("operateUser" to userBean.realname, "orderReturns" to param)

        // The cancelExchange endpoint is used for every cancel type, not only exchanges.
        ReturnManager.getReturnManagerApi().cancelExchange(RetrofitManager.mapToRequestBody(returnParam))
                .compose(IoMainScheduler())
                .subscribe(object :ResponseObserver<String>(){
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortLongShow(errorMsg)
                    }

                    override fun handleData(data: String) {
                        hideLoadingDialog()
                        shortShow("取消成功")
                        // Closes only this screen and passes no result back to the caller.
                        finish()
                    }
                })

    }
}
