/*
 * Confirms the approval of an exchange or return for a ReturnParam handed over in the launching
 * Intent. initData reads the type and the param before initView uses the type to choose the
 * success text. The confirm button then sends the request that matches the same type. Both request
 * methods fill the shared returnParam with the signed-in user's id and the trimmed note. They wrap
 * it with the operator's realname and post it through ReturnManager, doing the work on IO and
 * handling the result on the main thread. On success they return to ReturnsActivity. On error they
 * show the message and stay on this screen so the user can try again.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.content.Intent
import android.view.View
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.param.ReturnParam
import kotlinx.android.synthetic.main.activity_apply.*

class ApplyActivity:BaseActivity(),View.OnClickListener{

    // 0: exchange, 1: return
    private var applyType:Int = 0
    // Filled from the Intent in initData and changed in place by both request methods before it is
    // sent.
    private var returnParam:ReturnParam? = null

    override fun start() {
    }

    override fun initData() {
        // A missing extra gives 0, so the screen then acts as an exchange.
        applyType = intent.getIntExtra("APPLY_TYPE", 0)
        // The launching Intent must carry a ReturnParam under intent_data, because the cast is to
        // a non-null type.
        returnParam = intent.getSerializableExtra("intent_data") as ReturnParam
    }

    override fun initView() {
        tv_title.text = ""
        iv_action_back.setOnClickListener(this)
        btn_ok_and_back.setOnClickListener(this)
        // For any value other than 0 or 1, the success text and return tip stay as the layout sets
        // them.
        when (applyType){
            0 -> {
                tv_success.text = "换货成功"
            }
            1 -> {
                tv_success.text = "退货成功"
                tv_return_tip.visibility = View.VISIBLE
            }
        }
    }

    override fun layoutId(): Int = R.layout.activity_apply

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_action_back -> this.onBackPressed()
            R.id.btn_ok_and_back -> {
                // For an applyType other than 0 or 1, the confirm button does nothing.
                if (applyType == 0){
                    submitExchange()
                }else if (applyType == 1){
                    submitReturn()
                }
            }
        }
    }

    private fun submitReturn(){
        val userBean = MyApplication.getInstance().userBean
        if (userBean == null || returnParam == null){
            shortLongShow("数据有误，请重试")
            return
        }
        // These two fields are written into the object the Intent handed over, so a retry after an
        // error sends the latest note.
        returnParam?.logisticsReceivingConfirmationUser = userBean.id
        returnParam?.handleNote = et_msg.text.toString().trim()

        // The body carries the operator's realname under operateUser and the whole updated param
        // under orderReturns.
        val param = mutableMapOf("operateUser" to userBean.realname, "orderReturns" to returnParam)

        showLoadingDialog("加载中...",false)
        val body = RetrofitManager.mapToRequestBody(param)
        ReturnManager.getReturnManagerApi().approveReturn(body)
                .compose(IoMainScheduler())
                .subscribe(object :ResponseObserver<String>(){
                    override fun handleData(data: String) {
                        hideLoadingDialog()
                        shortShow("退货成功")

                        val intent = Intent(this@ApplyActivity,ReturnsActivity::class.java)
                        // CLEAR_TOP removes any screens stacked above an existing ReturnsActivity,
                        // and finish() then also closes this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    }

                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        hideLoadingDialog()
                    }
                })
    }

    // Same steps as submitReturn. Only the endpoint (approveExchange) and the success text differ.
    private fun submitExchange(){
        val userBean = MyApplication.getInstance().userBean
        if (userBean == null || returnParam == null){
            shortLongShow("数据有误，请重试")
            return
        }
        returnParam?.logisticsReceivingConfirmationUser = userBean.id
        returnParam?.handleNote = et_msg.text.toString().trim()

        val param = mutableMapOf("operateUser" to userBean.realname, "orderReturns" to returnParam)

        showLoadingDialog("加载中...",false)
        val body = RetrofitManager.mapToRequestBody(param)
        ReturnManager.getReturnManagerApi().approveExchange(body)
                .compose(IoMainScheduler())
                .subscribe(object :ResponseObserver<String>(){
                    override fun handleData(data: String) {
                        hideLoadingDialog()
                        shortShow("换货成功")

                        val intent = Intent(this@ApplyActivity,ReturnsActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    }

                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        hideLoadingDialog()
                    }
                })
    }
}
