/*
 * Second step of a return or exchange inspection: it shows the order received from the previous
 * screen, lets the user pick a reason and a resale answer from drop-down pickers, and passes both
 * on to the recovery screen. The picked codes build up in returnParam as the user chooses them.
 * The reason list is fetched from the server on the first tap only. The Next button then adds
 * order identifiers from returnBean and starts the next screen.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.content.Intent
import android.view.View

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.ReturnBean
import iot.chinamobile.iotchannel.returnsModule.model.SysCode
import iot.chinamobile.iotchannel.returnsModule.model.SysCodeResponse
import iot.chinamobile.iotchannel.returnsModule.model.param.ReturnParam
import iot.chinamobile.iotchannel.widget.SpinnerPopupHelper

import kotlinx.android.synthetic.main.activity_exchange_inspect_two.*

import iot.chinamobile.iotchannel.utils.StringArrayUtils

class ExchangeInspectTwoActivity: BaseActivity(), View.OnClickListener, SpinnerPopupHelper.SysCodeClickListener {

    private var popupHelper: SpinnerPopupHelper? = null
    /**
     * Set once in initData from the intent. It decides the titles, the reason code group and the
     * wording of the prompts.
     */
    private var returnBean: ReturnBean? = null
    /**
     * Collects answers over the life of the screen. The reason comes from onClickComplete, the
     * resale code from the anonymous listener, and the order fields are copied in on Next.
     */
    private var returnParam: ReturnParam = ReturnParam()
    /**
     * Empty until the first successful fetch, so an empty list is the signal to call the server.
     */
    private var reasonList: ArrayList<SysCode> = ArrayList()
    private var yesNoList: ArrayList<SysCode> = ArrayList()

    override fun layoutId(): Int {
        return R.layout.activity_exchange_inspect_two
    }

    override fun initData() {
        // The caller must supply this extra. A missing value makes the non-null cast throw.
        returnBean = intent.getSerializableExtra("intent_data") as ReturnBean

        popupHelper = SpinnerPopupHelper(this)
        // Choices for whether the goods can be sold again
        yesNoList.add(SysCode("04", "是"))
        yesNoList.add(SysCode("01", "否"))
    }

    override fun initView() {
        // Values "2" and "3" get the same exchange texts and steps. Any other value, including
        // null, leaves the layout defaults in place.
        when(returnBean?.handleWay) {
            "1" -> {
                tv_action.text = "退货检查"
                step_view.setSteps(StringArrayUtils.subArray(resources.getStringArray(R.array.return_progressbar_status), 1))
                tv_reason_desc.text = "退货原因"
            }
            "2" -> {
                tv_action.text = "换货检查"
                step_view.setSteps(StringArrayUtils.subArray(resources.getStringArray(R.array.exchange_progressbar_status), 1))
                tv_reason_desc.text = "换货原因"
            }
            "3" -> {
                tv_action.text = "换货检查"
                step_view.setSteps(StringArrayUtils.subArray(resources.getStringArray(R.array.exchange_progressbar_status), 1))
                tv_reason_desc.text = "换货原因"
            }
        }

        iv_action_back.setOnClickListener(this)
        tv_reason.setOnClickListener(this)
        tv_sale_again.setOnClickListener(this)
        tv_next.setOnClickListener(this)
    }

    // Loads the reason codes for the current handling way, then shows the picker
    private fun loadReasons() {
        var params = hashMapOf<String, String>()
        // Only handleWay "1" asks for the refundReason group. Every other value, null included,
        // asks for returnReason.
        var refundCodeGroup = if (returnBean?.handleWay == "1") "refundReason" else "returnReason"
        params["group"] = refundCodeGroup

        val responseBody = RetrofitManager.mapToRequestBody(params)
        ReturnManager.getReturnManagerApi().getSysCodes(responseBody)
            .compose(IoMainScheduler())
            .subscribe(object: ResponseObserver<SysCodeResponse>() {
                // Replaces any earlier entries and opens the picker right away, so the first tap
                // still shows a list once data arrives.
                override fun handleData(data: SysCodeResponse) {
                    reasonList.clear()
                    reasonList.addAll(data.data)

                    // The activity is passed as the listener, so a choice lands in
                    // onClickComplete.
                    popupHelper?.showItemSpinner(this@ExchangeInspectTwoActivity, reasonList, tv_reason.text.toString())?.let {
                        it.showAsDropDown(tv_reason)
                    }
                }

                override fun showError(errorMsg: String) {
                    shortLongShow(errorMsg)
                }
            })
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.tv_reason -> {
                // If the server returned an empty list, the list stays empty and the next tap
                // fetches again.
                if (reasonList.isEmpty()) {
                    loadReasons()
                    return
                }

                popupHelper?.showItemSpinner(this, reasonList, tv_reason.text.toString())?.let {
                    it.showAsDropDown(tv_reason)
                }
            }
            R.id.tv_sale_again -> {
                // An anonymous listener is used so this choice writes only the resale field and
                // does not reach the activity's own onClickComplete, which sets the reason.
                popupHelper?.showItemSpinner(object : SpinnerPopupHelper.SysCodeClickListener {
                    override fun onClickComplete(sysCode: SysCode) {
                        tv_sale_again.text = sysCode.value
                        returnParam.logisticsReceivingConfirmation = sysCode.code
                    }

                }, yesNoList, tv_sale_again.text.toString())?.let {
                    it.showAsDropDown(tv_sale_again)
                }
            }
            R.id.tv_next -> {
                // A field still showing this prompt text counts as unselected. The error message
                // names return or exchange by handleWay.
                if (tv_reason.text.toString() == "请选择") {
                    if (returnBean?.handleWay == "1")
                        shortLongShow("请选择退货原因")
                    else
                        shortLongShow("请选择换货原因")
                    return
                }

                if (tv_sale_again.text.toString() == "请选择") {
                    shortLongShow("请选择是否影响二次销售")
                    return
                }

                // If returnBean is null, nothing happens. Inside apply, the bare names read
                // returnBean's properties.
                returnBean?.apply {
                    returnParam.provinceInfo = provinceInfo
                    returnParam.orderId = orderId
                    returnParam.subOrderId = subOrderId
                    returnParam.returnsNo = returnsNo

                    // The bean and the filled returnParam are both put into the intent for
                    // ExchangeRecoveryActivity.
                    startActivity(Intent(this@ExchangeInspectTwoActivity, ExchangeRecoveryActivity::class.java).apply {
                        putExtra("intent_data", returnBean)
                        putExtra("returnParam", returnParam)
                    })
                }
            }
        }
    }

    /**
     * Only called for reason picks. Stores the displayed value on screen and the code in
     * returnParam.
     */
    override fun onClickComplete(sysCode: SysCode) {
        tv_reason.text = sysCode.value
        returnParam.returnReason = sysCode.code
    }

    override fun start() {
    }

}
