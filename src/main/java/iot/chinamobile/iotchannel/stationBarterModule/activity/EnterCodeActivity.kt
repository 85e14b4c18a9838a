/*
 * Collects device serial codes for an in-station goods transfer and submits them together as one
 * request. Codes come from the scan screen or the hand-input screen, both started for result with
 * request code 100. onActivityResult passes each returned code to fetchCodeInfo, which asks the
 * server for the device and hands the answer to checkAndAddCodes. Entries that pass the checks go
 * into codesList, which backs the RecyclerView adapter. The activity registers itself as the
 * adapter's empty-list listener, and onNotify restores the empty state. Confirming takes the
 * receiver id from the first entry and posts every collected code through submitRequest.
 */
package iot.chinamobile.iotchannel.stationBarterModule.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import error.handling.ErrorMessages
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnSingleActivity
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.stationBarterModule.adapter.BarCodeAdapter
import iot.chinamobile.iotchannel.stationBarterModule.api.StationManager
import iot.chinamobile.iotchannel.stationBarterModule.model.BodyX
import iot.chinamobile.iotchannel.stationBarterModule.model.CodeInfoData
import iot.chinamobile.iotchannel.stationBarterModule.model.InfoData
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.TipDialog

class EnterCodeActivity : BaseActivity(), View.OnClickListener, BarCodeAdapter.OnListEmptyListener {
    /**
     * This same list object is handed to BarCodeAdapter, so adding to it and then calling
     * notifyDataSetChanged is how new rows appear. checkAndAddCodes keeps every entry to a single
     * owner userid.
     */
    private val codesList = arrayListOf<CodeInfoData>()
    /**
     * Used only for the user name shown at start. It stays null when the intent has no
     * "intent_data" extra.
     */
    private var codeInfoData: CodeInfoData? = null
    override fun layoutId(): Int {
        return R.layout.activity_enter_code
    }

    override fun initData() {
        // If the extra is missing, initData returns early and initView sets the user name text to
        // null.
        if (intent.getSerializableExtra("intent_data") == null) {
            return
        } else {
            codeInfoData = intent.getSerializableExtra("intent_data") as CodeInfoData
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_action_bar_title).text = "站内调货"
        findViewById<TextView>(R.id.tv_cur_user_name).text = codeInfoData?.userName
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_enter_code_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_hand_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm_initiation).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.rv_code_list).layoutManager =
                LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_code_list).adapter =
                BarCodeAdapter(
                        this,
                        codesList,
                        R.layout.layout_sn_item
                )
        findViewById<RecyclerView>(R.id.rv_code_list).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        (findViewById<RecyclerView>(R.id.rv_code_list).adapter as BarCodeAdapter).setEmptyListener(this)

    }

    override fun start() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only request code 100 with RESULT_OK is handled. The scan and hand-input screens
            // both use 100, so a code from either source reaches fetchCodeInfo through the
            // "result_qrcode" extra.
            resultCode == Activity.RESULT_OK && requestCode == 100 -> {
                fetchCodeInfo(data?.getStringExtra("result_qrcode")!!)
            }
        }
    }

    private fun fetchCodeInfo(code: String?) {
        // The loading dialog is shown with false here and is hidden on both the error path and the
        // data path.
        showLoadingDialog("加载中", false)
        // The single code is sent as "devsno" in the request body.
        val params = mapOf("devsno" to code)
        StationManager.getApi().searchDevice(RetrofitManager.mapToRequestBody(params))
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<BodyX>() {
                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        hideLoadingDialog()
                    }

                    override fun handleData(data: BodyX) {
                        hideLoadingDialog()
                        // The server may return a null or empty list. checkAndAddCodes treats
                        // either as an invalid code and still needs the scanned code to label the
                        // message.
                        checkAndAddCodes(data.list, code)
                    }
                })
    }


    override fun onBackPressed() {
        when {
            // With no entries, back leaves at once. Otherwise a dialog warns that all entered
            // items will be cleared, and the screen closes only from that dialog's callback.
            codesList.isEmpty() -> {
                super.onBackPressed()
            }
            else -> {
                ConfirmDialog().showDoubleDialog(this@EnterCodeActivity,
                        object : ConfirmDialog.OnCompleteListener {
                            override fun onClickComplete(content: String?, btnIndex: String?) {
                                // Calling super@EnterCodeActivity runs the base back handling
                                // directly. This avoids re-entering this override, which would
                                // only show the dialog again.
                                super@EnterCodeActivity.onBackPressed()
                            }
                        },
                        "取消",
                        "确定",
                        "返回将清空所有已录入商品"

                ).show()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.tv_enter_code_add -> {
                // Opens the scanner in QRCodeScanActivity.MODE_AUTO. The result comes back through
                // onActivityResult.
                startActivityForResult(
                        Intent(this@EnterCodeActivity, QRCodeScanActivity::class.java)
                                .putExtra(
                                        "intent_data",
                                        QRCodeScanActivity.MODE_AUTO
                                ), 100
                )
            }
            R.id.tv_hand_add -> {
                startActivityForResult(
                        Intent(this@EnterCodeActivity, HandInputSnSingleActivity::class.java),
                        100
                )
            }
            R.id.tv_confirm_initiation -> {
                ConfirmDialog().showDoubleDialog(
                        this@EnterCodeActivity,
                        object : ConfirmDialog.OnCompleteListener {
                            override fun onClickComplete(
                                    content: String?,
                                    btnIndex: String?
                            ) {
                                // The first entry's owner is used as the receiver for the whole
                                // request. This works because checkAndAddCodes only accepts codes
                                // whose owner matches the entries already in the list.
                                val userId = codesList[0].userid
                                submitRequest(userId)
                            }
                        },
                        "取消",
                        "确定",
                        "确定要发起申请?"
                ).show()
            }
        }
    }

    // Validates the scanned codes before adding them to the list
    private fun checkAndAddCodes(type: ArrayList<CodeInfoData>?, barCode: String?) {
        // The checks below do not stop at the first failure. Each failing check adds to
        // invalidReasonList and clears isValid, and one dialog is shown at the end.
        var isValid = true
        val invalidReasonList = arrayListOf<InfoData>()
        val reason = InfoData()
        // If no user is logged in, the method returns without showing any dialog.
        val curUserBean = MyApplication.getInstance().userBean ?: return
        val curUserId = curUserBean.id
        when {
            // A null or empty server result means the code is unknown. The "invalid" dialog is
            // shown and nothing is added.
            type == null || type.isEmpty() -> {
                reason.reaSon = "该串码无效"
                reason.devSno = barCode
                invalidReasonList.add(reason)
                TipDialog.Builder(this@EnterCodeActivity, invalidReasonList).create().show()
                return
            }
        }
        // Rejects the result if any returned item belongs to the current user.
        if (type!!.any { it.userid == curUserId }) {
            reason.reaSon = "不能扫描自己的商品"
            reason.devSno = barCode
            invalidReasonList.add(reason)
            isValid = false
        }

        if (codesList.isNotEmpty()) {
            // Skipped while the list is empty, so the first accepted scan decides the owner. Later
            // scans compare only the first returned item's userid; for example, if the list holds
            // owner 7, a scan returning owner 9 is refused.
            if (codesList.none { it.userid == type[0].userid }) {
                reason.reaSon = "请扫描相同人员的商品"
                reason.devSno = barCode
                invalidReasonList.add(reason)
                isValid = false
            }
        }

        // The duplicate check looks only at the first returned item's devsno against the codes
        // already in the list.
        if (codesList.any { it.devsno == type[0].devsno }) {
            reason.reaSon = "串码重复"
            reason.devSno = barCode
            invalidReasonList.add(reason)
            isValid = false
        }

        when {
            !isValid -> {
                TipDialog.Builder(this@EnterCodeActivity, invalidReasonList).create().show()
                return
            }
        }
        findViewById<RelativeLayout>(R.id.rly_code_hint).visibility = View.GONE
        // Every item the server returned is appended, not just the first one.
        codesList.addAll(type)
        findViewById<RecyclerView>(R.id.rv_code_list).adapter?.notifyDataSetChanged()
        findViewById<RelativeLayout>(R.id.rly_empty_list).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_code_list).visibility = View.VISIBLE
        // The confirm button is enabled here from codesList.isNotEmpty(), and onNotify
        // re-evaluates it when the list empties.
        findViewById<TextView>(R.id.tv_confirm_initiation).isEnabled = codesList.isNotEmpty()
        // The shown name switches to the owner of the first entry, which is the owner of every
        // entry.
        findViewById<TextView>(R.id.tv_cur_user_name).text = codesList[0].userName
    }

    /**
     * Adapter callback for an empty list. It shows the empty layout, hides the list, sets the
     * confirm button from codesList.isNotEmpty() and clears the owner name.
     */
    override fun onNotify() {
        findViewById<RelativeLayout>(R.id.rly_empty_list).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_code_list).visibility = View.GONE
        findViewById<TextView>(R.id.tv_confirm_initiation).isEnabled = codesList.isNotEmpty()
        findViewById<TextView>(R.id.tv_cur_user_name).text = ""

    }

    private fun submitRequest(userId: String?) {
        // The body has the shape {"receiverid": userId, "arr": [{"id": devsno}, ...]}. For
        // example, codes A and B give arr [{"id":"A"},{"id":"B"}].
        val params = arrayListOf<Map<String, String?>>()
        codesList.forEach {
            val codeList = mapOf("id" to it.devsno)
            params.add(codeList)
        }

        val requestMap = mapOf("receiverid" to userId, "arr" to params)
        // Unlike the lookup, this loading dialog is shown with true.
        showLoadingDialog("调货中", true)

        StationManager.getApi()
                .addBarter(RetrofitManager.mapToRequestBody(requestMap))
                .compose(IoMainScheduler())
                .subscribe({
                    hideLoadingDialog()
                    // Code 0 only shows the server message and keeps the list for another try.
                    // Code 1 shows a success dialog whose button finishes the activity. Any other
                    // code just hides the loading dialog.
                    when (it.code) {
                        0 -> it.message?.let { message -> shortShow(message) }
                        1 -> {
                            ConfirmDialog().showSingleDialog(
                                    this@EnterCodeActivity,
                                    object : ConfirmDialog.OnCompleteListener {
                                        override fun onClickComplete(
                                                content: String?,
                                                btnIndex: String?
                                        ) {
                                            finish()
                                        }
                                    },
                                    "确定",
                                    "成功发起申请"
                            ).show()
                        }
                    }
                }, {
                    // Stream errors are turned into text by ErrorMessages.toErrorMessage before
                    // the dialog is hidden.
                    shortShow(ErrorMessages.toErrorMessage(it))
                    hideLoadingDialog()
                }
                )
    }
}
