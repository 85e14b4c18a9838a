/*
 * Lets the user collect serial codes for replacement goods, up to a quantity the caller passes in,
 * and returns the list as an activity result. initView reads the caller's bundle and binds a list
 * view to scannedSnCodes. The scan and hand-entry buttons open other screens under request code
 * 100, and their comma-separated result goes through verifySnCodes to the server.
 * processVerifyResult shows rejected codes in a dialog and appends accepted ones to the shared
 * list. The save button returns that list only when its size equals goodsNum, and back and
 * remove-all both ask for confirmation before discarding entries.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.R.id as ViewIds
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnActivity
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.returnsModule.adapter.SnCodeAdapter
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.InputNewCode
import iot.chinamobile.iotchannel.returnsModule.model.NewSnCodeBean
import iot.chinamobile.iotchannel.returnsModule.model.SnBody
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.ReturnsDialogs

class InputNewSnCodeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Number of codes the caller expects; save succeeds only when the list size equals it, and
     * both add buttons refuse to open once the list has reached it.
     */
    private var goodsNum: Int = 0
    /**
     * Shared by reference with SnCodeAdapter from initView on, so it is changed in place with
     * clear and add, followed by notifyDataSetChanged; assigning a new list after initView would
     * leave the adapter showing the old one.
     */
    private var scannedSnCodes: ArrayList<String> = arrayListOf()
    /**
     * SKU that returned codes must match in processVerifyResult; empty when the caller sends none.
     */
    private var sku: String = ""
    private var alertDialog: AlertDialog? = null

    override fun layoutId(): Int = R.layout.activity_input_sn_code

    override fun start() {}
    override fun initData() {}

    override fun initView() {
        // With no bundle the defaults stay: goodsNum 0, empty sku and an empty list, so both add
        // buttons report the limit as reached.
        val data = intent.getBundleExtra("bundle_data")
        data?.let {
            goodsNum = it.getInt("goods_num")
            sku = it.getString("sku").orEmpty()
            scannedSnCodes = it.getStringArrayList("intent_data") ?: ArrayList()
        }

        findViewById<TextView>(ViewIds.tv_title).text = "录入新串码"
        findViewById<TextView>(ViewIds.tv_count).text = "换新数量:${goodsNum}"
        findViewById<TextView>(ViewIds.tv_removeAll).visibility = View.VISIBLE

        findViewById<RecyclerView>(ViewIds.rv_sn_code).apply {
            layoutManager = LinearLayoutManager(this@InputNewSnCodeActivity)
            adapter = SnCodeAdapter(this@InputNewSnCodeActivity, scannedSnCodes, R.layout.input_sn_code_item)
            addItemDecoration(DividerItemDecoration(this@InputNewSnCodeActivity, DividerItemDecoration.VERTICAL))
        }

        findViewById<TextView>(ViewIds.tv_removeAll).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_enter_code_add).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_hand_code_add).setOnClickListener(this)
        findViewById<TextView>(ViewIds.btn_preservation).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_removeAll).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both add buttons use request code 100, so scanned and hand-typed results take the same
        // path; the string is split on commas, so "A,B" is verified as two codes in one request.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("result_qrcode")?.let { code ->
                verifySnCodes(code.split(","))
            }
        }
    }

    override fun onBackPressed() {
        // Leaves at once when nothing was entered; otherwise the confirm listener calls finish
        // without setResult, so the caller gets no codes back.
        if (scannedSnCodes.isEmpty()) {
            super.onBackPressed()
        } else {
            ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                override fun onClickComplete(content: String?, btn: String?) = finish()
            }, "取消", "确定", "返回将清空所有已扫码商品")
                .show()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.btn_preservation -> {
                // Example with goodsNum 3: two codes gives the not-finished message, four gives
                // the over-limit message, and exactly three returns the list.
                when {
                    scannedSnCodes.isEmpty() -> shortShow("请先录入新串码!")
                    scannedSnCodes.size < goodsNum -> shortShow("未扫完,请继续录入!")
                    scannedSnCodes.size > goodsNum -> shortShow("已超出最大扫货数量${goodsNum},请移除多余串码")
                    else -> {
                        // Reuses the launching Intent, so the caller's own extras come back along
                        // with result_qrcode.
                        val result = intent ?: Intent()
                        result.putStringArrayListExtra("result_qrcode", scannedSnCodes)
                        setResult(Activity.RESULT_OK, result)
                        finish()
                    }
                }
            }
            R.id.tv_hand_code_add -> {
                // Counts only codes already accepted, not the ones a pending scan or entry may
                // add.
                if (scannedSnCodes.size < goodsNum) {
                    startActivityForResult(Intent(this, HandInputSnActivity::class.java), 100)
                } else {
                    shortShow("扫货已达最大限度!")
                }
            }
            R.id.tv_enter_code_add -> {
                if (scannedSnCodes.size < goodsNum) {
                    startActivityForResult(
                        Intent(this, QRCodeScanActivity::class.java)
                            .putExtra("intent_data", QRCodeScanActivity.MODE_AUTO),
                        100
                    )
                } else {
                    shortShow("扫货已达最大限度!")
                }
            }
            R.id.tv_removeAll -> {
                if (scannedSnCodes.isNotEmpty()) {
                    ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onClickComplete(content: String?, btn: String?) {
                            // Clears the same list the adapter holds, then redraws it.
                            scannedSnCodes.clear()
                            findViewById<TextView>(ViewIds.tv_count).text = "扫货数量:${scannedSnCodes.size}"
                            findViewById<RecyclerView>(ViewIds.rv_sn_code).adapter?.notifyDataSetChanged()
                        }
                    }, "取消", "确认", "确定清空串码?")
                        .show()
                }
            }
        }
    }

    private fun verifySnCodes(codes: List<String>) {
        // The loading dialog is closed in both callbacks, after the data is processed or the error
        // message is shown.
        showLoadingDialog("校验中...", false)

        val codeList = codes.map { InputNewCode(it) }
        // Codes are sent as InputNewCode objects under "arr" with a fixed "isPrice" value, and
        // RetrofitManager turns the map into the request body.
        val params = mutableMapOf<String, Any>(
            "arr" to codeList,
            "isPrice" to "0"
        )

        ReturnManager.getReturnManagerApi().queryNewSnCodes(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ListResponseObserver<NewSnCodeBean>() {
                override fun handleData(data: ArrayList<NewSnCodeBean>) {
                    processVerifyResult(data, codes)
                    hideLoadingDialog()
                }

                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }
            })
    }

    private fun processVerifyResult(data: ArrayList<NewSnCodeBean>, originalCodes: List<String>) {
        // Collects problems from four independent checks, so one code can be reported more than
        // once; a code already in the list whose skuApp differs from sku is listed both as a
        // duplicate and as a spec mismatch.
        val errorList = arrayListOf<SnBody>()

        // Step 1: 无串码异常(串码不在个人库存)
        val invalidCodes = originalCodes.filter { code -> data.none { it.devsno == code } }
        // Codes sent but missing from the response by devsno are reported as not in stock; sending
        // A and B when only A comes back flags B.
        errorList.addAll(invalidCodes.map { SnBody("串码不在个人库存", false, it) })

        // Step 2: 串码异常
        errorList.addAll(data.filter { it.reaonType != 0 }.map { SnBody(it.getEmptyStr(), false, it.devsno) })

        // Step 3: 重复串码
        errorList.addAll(data.filter { it.reaonType == 0 && it.devsno in scannedSnCodes }
            .map { SnBody("重复串码", false, it.devsno) })

        // Step 4: 规格不一致(当前sku和返回的sku不一致)
        errorList.addAll(data.filter { it.reaonType == 0 && it.skuApp != sku }
            .map { SnBody("商品规格不一致", false, it.devsno) })

        // 显示错误信息
        if (errorList.isNotEmpty()) {
            // Errors appear in one dialog, but accepted codes below are still added, so a mixed
            // batch is partly applied.
            ReturnsDialogs.Builder(this, errorList).create().show()
        }

        // Step 5: 校验成功的串码加入列表
        val validCodes = data.filter {
            // Accepted means exactly the complement of steps 2 to 4: reaonType 0, skuApp equal to
            // sku, and not already in the list before this batch.
            it.reaonType == 0 && it.skuApp == sku && it.devsno !in scannedSnCodes
        }
        if (validCodes.isNotEmpty()) {
            // Added without capping at goodsNum; the save button's size check then handles any
            // excess.
            validCodes.forEach { snCode ->
                scannedSnCodes.add(snCode.devsno)
            }
            // Only the list view is refreshed; tv_count keeps the text set in initView or by
            // remove-all.
            findViewById<RecyclerView>(ViewIds.rv_sn_code).adapter?.notifyDataSetChanged()
        }
    }
}
