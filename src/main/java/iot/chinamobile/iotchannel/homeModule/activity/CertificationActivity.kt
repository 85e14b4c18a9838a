/*
 * Shows a user's real-name verification status from a SignInfo passed in the intent, and lets an
 * unverified user start verification in a web page. initData reads the data and start draws one of
 * two layouts from it. The button opens the verification page for a result. Whatever result comes
 * back, fetchSignInfo asks the server for fresh data and calls start again to redraw.
 */
package iot.chinamobile.iotchannel.homeModule.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.user.UserApiHolder

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.h5Module.activity.FileWebViewActivity
import iot.chinamobile.iotchannel.h5Module.activity.WebViewActivity
import iot.chinamobile.iotchannel.homeModule.model.SignInfo

class CertificationActivity : BaseActivity(), View.OnClickListener {
    /**
     * initData sets this from the intent, and each successful fetch replaces it. start reads it,
     * so it must be set before start runs or only an error toast appears.
     */
    private var signInfo: SignInfo? = null


    override fun layoutId(): Int {
        return R.layout.activity_certification
    }

    override fun initData() {
        if(intent.getSerializableExtra("intent_data")!=null){
            signInfo = intent.getSerializableExtra("intent_data") as SignInfo

        }

        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_identification).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refetches for any request or result code, a cancelled verification included.
        fetchSignInfo()

    }

    override fun start() {

        if (signInfo != null) {
            // signed == 0 selects the unverified layout; any other value is treated as verified.
            if (signInfo!!.signed == 0) {
                val colors = intArrayOf(Color.parseColor("#E8E8E8"), Color.parseColor("#E8E8E8"))
                // The cast needs rl_back's background to be a GradientDrawable; its colors are
                // changed in place, and it is then set back as the background.
                val drawable = findViewById<RelativeLayout>(R.id.rl_back).background as GradientDrawable
                drawable.colors = colors

                findViewById<TextView>(R.id.btn_identification).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_name).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_bg_logo).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_logo_certification).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_back).background = drawable

            } else {
                val colors = intArrayOf(Color.parseColor("#D7D9DB"), Color.parseColor("#96A3C0"))
                val drawable = findViewById<RelativeLayout>(R.id.rl_back).background as GradientDrawable
                drawable.colors = colors


                findViewById<TextView>(R.id.btn_identification).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tips).visibility = View.GONE


                findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_card).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_bg_logo).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_logo_certification).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_back).background = drawable

                findViewById<TextView>(R.id.tv_name).text = signInfo!!.userName
                var str = ""
                try {
                    // Keeps only the first and last characters, with a fixed run of 16 stars
                    // between them. An 18-character number becomes its first character, 16 stars
                    // and its last character, and a 10-character number still gets 16 stars. A
                    // number shorter than two characters makes replaceRange throw, which leaves
                    // the card text empty.
                    str = signInfo!!.idCard.replaceRange(1,signInfo!!.idCard.length - 1,"****************")
                } catch (e: Exception) {

                }

                findViewById<TextView>(R.id.tv_card).text = str

            }
        } else {
            shortLongShow("数据有误")
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.head_title).text = "实名认证"

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.btn_identification -> {

                val intent = Intent(this, FileWebViewActivity::class.java)
                intent.putExtra(WebViewActivity.INTENT_URL, signInfo?.signUrl)
                intent.putExtra(WebViewActivity.INTENT_TITLE, "实名认证")
                // The page is opened for a result so that returning from it reaches
                // onActivityResult and triggers a refetch; the code 290 is not checked there.
                startActivityForResult(
                    intent,
                    290
                )
            }

        }

    }


    private fun fetchSignInfo() {
        // Without a logged-in user nothing is requested, and the screen keeps its current state.
        val userBean = MyApplication.getInstance().userBean ?: return
        val params = mutableMapOf(
            "currentUser" to userBean.id,
            "deptCode" to userBean.deptCode
        )
        // The user's id and department code are sent as the request body.
        UserApiHolder().getUserApi().getSignInfo(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<SignInfo>() {
                override fun handleData(data: SignInfo) {
                    // Stores the fresh data and redraws the same views through start; a failed
                    // request leaves the display unchanged.
                    this@CertificationActivity.signInfo = data
                    start()

                }

                override fun showError(errorMsg: String) {
                }
            })


    }
}
