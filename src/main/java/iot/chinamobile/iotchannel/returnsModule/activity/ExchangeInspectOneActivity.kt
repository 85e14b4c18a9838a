/*
 * First inspection screen for a return or exchange, driven by the ReturnBean passed in the
 * launching intent. initData must read the bean before initView, which picks the title, step bar
 * and button texts from handleWay: "2" or "3" gets exchange texts, "1" gets return texts.
 * Confirming the goods meet the conditions hands the same bean to ExchangeInspectTwoActivity.
 * Rejecting them asks for confirmation and then opens CancelSaleReasonActivity with a cancel type
 * chosen from handleWay.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.base.BaseActivity
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.model.ReturnBean
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.StepViewHorizontal
import iot.chinamobile.iotchannel.utils.StringArrayUtils

class ExchangeInspectOneActivity : BaseActivity(), View.OnClickListener {
    private var returnBean: ReturnBean? = null

    override fun layoutId(): Int = R.layout.activity_exchange_inspect

    override fun initData() {
        // The extra must be a ReturnBean; a missing extra makes the cast throw.
        this@ExchangeInspectOneActivity.returnBean = this@ExchangeInspectOneActivity.intent.getSerializableExtra("intent_data") as ReturnBean
    }

    override fun initView() {
        // Any other handleWay, including null, leaves the layout's own texts, but the click
        // listeners below are still attached.
        when (returnBean?.handleWay) {
            "2", "3" -> {
                findViewById<TextView>(R.id.tvTitle).text = "换货检查"
                val stepViewHorizontal = findViewById<StepViewHorizontal>(R.id.stepView)
                stepViewHorizontal.setSteps(StringArrayUtils.buildSteps(resources.getStringArray(R.array.exchange_progressbar_status), 0))
                findViewById<TextView>(R.id.tvInspectTitle).text = "换货检查"
                findViewById<TextView>(R.id.tvInspectHint).text = "请检查商品是否满足换货条件，\n请确认商品是否影响二次销售。"
                findViewById<TextView>(R.id.btnMeetConditions).text = "确认满足换货条件"
                findViewById<TextView>(R.id.btnNotMeetConditions).text = "不满足换货条件"
            }
            "1" -> {
                findViewById<TextView>(R.id.tvTitle).text = "退货检查"
                val stepViewHorizontal = findViewById<StepViewHorizontal>(R.id.stepView)
                stepViewHorizontal.setSteps(StringArrayUtils.buildSteps(resources.getStringArray(R.array.return_progressbar_status), 0))
                findViewById<TextView>(R.id.tvInspectTitle).text = "退货检查"
                findViewById<TextView>(R.id.tvInspectHint).text = "请检查商品是否满足换货条件，\n请确认商品是否影响二次销售。"
                findViewById<TextView>(R.id.btnMeetConditions).text = "确认满足退货条件"
                findViewById<TextView>(R.id.btnNotMeetConditions).text = "不满足退货条件"
            }
        }
        findViewById<ImageView>(R.id.ivActionBack).setOnClickListener(this@ExchangeInspectOneActivity)
        findViewById<TextView>(R.id.btnNotMeetConditions).setOnClickListener(this@ExchangeInspectOneActivity)
        findViewById<TextView>(R.id.btnMeetConditions).setOnClickListener(this@ExchangeInspectOneActivity)
    }

    override fun start() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivActionBack -> onBackPressed()
            // The matched ids must be the ones behind R.id.btnMeetConditions and
            // btnNotMeetConditions, or the clicks fall through the when and do nothing.
            R.id.btnMeetConditions -> {
                val intent = Intent(this, ExchangeInspectTwoActivity::class.java)
                intent.putExtra("intent_data", returnBean)
                startActivity(intent)
                // This screen closes after moving on, so going back from the next step does not
                // return here.
                finish()
            }
            R.id.btnNotMeetConditions -> {
                // The dialog's callback ignores its content and btn arguments and only starts the
                // cancel-reason screen.
                ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        val intent = Intent(this@ExchangeInspectOneActivity, CancelSaleReasonActivity::class.java)
                        intent.putExtra("intent_data", returnBean)
                        // handleWay "1" maps to typeReturn; every other value, including null,
                        // maps to typeExchange.
                        intent.putExtra(CancelSaleReasonActivity.cancelTypeKey, if (returnBean?.handleWay == "1") CancelSaleReasonActivity.typeReturn else CancelSaleReasonActivity.typeExchange)
                        startActivity(intent)
                        finish()
                    }
                }, "取消", "确定", if (returnBean?.handleWay == "1") "确定取消退货？" else "确定取消换货？").show()
            }
        }
    }
}
