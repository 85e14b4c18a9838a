/*
 * Collects terminal devices for one employee's claim, checks each with the server, and submits the
 * checked set. The scan and hand-input buttons both start a screen for result with request code
 * 0x64. onActivityResult passes the returned code to queryBarcode, which posts storeId and devsno
 * to verifyTerminalDevice. addBarcodes keeps the accepted rows and shows the rejected ones in a
 * dialog. submitApply joins every kept devsno into one comma-separated string for applyTerminal,
 * and a reply code of 1 shows a success dialog that closes the screen. Leaving with a non-empty
 * list first asks for confirmation.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import error.handling.ErrorMessages
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnActivity
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.BarcodeAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.api.StockPreOutApiManager
import iot.chinamobile.iotchannel.stockPreOutModule.model.BarcodeBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.StockPreOutDialogs

class PreoutApplyActivity : BaseActivity(), View.OnClickListener {

    private var employee: EmployeeBean? = null
    /**
     * Backs the RecyclerView. The adapter is given this list directly, so every change must be
     * followed by notifyDataSetChanged, as addBarcodes does.
     */
    private val barcodes = ArrayList<BarcodeBean>()

    override fun layoutId() = R.layout.activity_stock_preout_apply

    override fun initData() {
        // The employee extra is required: the non-null cast fails without it, and later requests
        // read storedId from it with !!.
        employee = intent.getSerializableExtra("intent_data") as EmployeeBean
    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun start() {
    }

    override fun initView() {
        findViewById<Button>(R.id.btnScan).setOnClickListener(this)
        findViewById<Button>(R.id.btnWriting).setOnClickListener(this)
        findViewById<Button>(R.id.btnOk).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = "发起领用"
        // Shows the employee as name(number), for example "Li(1024)".
        employee?.let { employee -> findViewById<TextView>(R.id.tv_employee).text = "${employee.employeeName}(${employee.employeeNo})" }
        findViewById<RecyclerView>(R.id.rv_barcode).let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = BarcodeAdapter(this, barcodes, R.layout.item_stock_barcode_preout)
            recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 is the decimal form of 0x64, the request code used for both scanning and hand input,
        // so both results arrive here. A successful result must carry "result_qrcode", since it is
        // forced non-null.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            val qrCode = data?.getStringExtra("result_qrcode")
            queryBarcode(qrCode!!)
        }
    }


    /**
     * The confirmation dialog appears only when devices are listed. Confirming calls the
     * superclass directly so this check is not run a second time.
     */
    override fun onBackPressed() {
        if (barcodes.isEmpty())
            super.onBackPressed()
        else {
            ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                override fun onClickComplete(content: String?, btn: String?) {
                    super@PreoutApplyActivity.onBackPressed()
                }
            }, "取消", "确定", "返回将清空所有已扫码商品").show()
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.iv_action_back -> onBackPressed()
                R.id.btnScan -> startActivityForResult(Intent(this, QRCodeScanActivity::class.java), 0x64)
                R.id.btnWriting -> startActivityForResult(Intent(this, HandInputSnActivity::class.java), 0x64)
                R.id.btnOk -> submitApply()
            }
        }
    }


    // Keeps new barcodes flagged "1" and lists the ones flagged "0" in a dialog
    private fun addBarcodes(data: ArrayList<BarcodeBean>) {
        // Duplicates are skipped through contains, which relies on BarcodeBean equality. For
        // example, if A is already listed and data is [A "1", C "1", D "0"], only C is added and D
        // goes to the failure dialog.
        barcodes.addAll(data.filter { it.flg == "1" && !barcodes.contains(it) })
        findViewById<RecyclerView>(R.id.rv_barcode).adapter?.notifyDataSetChanged()
        // Keeps the submit button enabled only while at least one device is listed.
        findViewById<Button>(R.id.btnOk).isEnabled = barcodes.isNotEmpty()
        val failureList = data.filter { it.flg == "0" }
        if (failureList.isNotEmpty()) {
            StockPreOutDialogs.Builder(this, failureList).create().show()
        }
    }


    private fun queryBarcode(qrCode: String) {
        // The non-cancelable loading dialog is hidden in both the success and the error callbacks.
        showLoadingDialog("加载中", false)
        val json = mapOf("storeId" to employee!!.storedId, "devsno" to qrCode)
        StockPreOutApiManager.stockPreoutApi.verifyTerminalDevice(RetrofitManager.mapToRequestBody(json))
                .compose(IoMainScheduler())
                .subscribe(object : ListResponseObserver<BarcodeBean>() {
                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        hideLoadingDialog()
                    }

                    override fun handleData(data: ArrayList<BarcodeBean>) {
                        hideLoadingDialog()
                        addBarcodes(data)
                    }
                })
    }

    private fun submitApply() {

        // A guard for the empty case; submitting with no devices shows a prompt and sends nothing.
        if (barcodes.isEmpty()) {
            shortShow("请先添加商品")
            return
        }

        showLoadingDialog("加载中...", false)

        // Collects each devsno in list order. For example, devices "A" and "B" are sent as "A,B".
        val barcodeList = ArrayList<String?>(barcodes.size)
        barcodes.forEach { barcodeList.add(it.devsno) }

        // The receiver name and id come from the same employee whose store is used.
        val json = mapOf("storeId" to employee!!.storedId,
                "devsno" to barcodeList.joinToString(separator = ","),
                "receiver" to employee!!.employeeName,
                "receiverid" to employee!!.userId
        )

        StockPreOutApiManager.stockPreoutApi.applyTerminal(RetrofitManager.mapToRequestBody(json))
                .compose(IoMainScheduler())
                .subscribe({
                    hideLoadingDialog()
                    // Code 0 shows the server's message and keeps the screen open. Code 1 shows a
                    // success dialog whose button finishes the activity. Any other code only hides
                    // the loading dialog.
                    when (it.code) {
                        0 -> it.message?.let { it1 -> shortShow(it1) }
                        1 -> {
                            val dialog = ConfirmDialog().showSingleDialog(this, object : ConfirmDialog.OnCompleteListener {
                                override fun onClickComplete(content: String?, btn: String?) {
                                    finish()
                                }
                            }, "确定", "领用分发成功")
                            dialog.show()
                        }
                    }
                }, {
                    // Network or parsing failures are turned into readable text by ErrorMessages
                    // before the loading dialog is hidden.
                    it?.let {
                        shortShow(ErrorMessages.toErrorMessage(it))
                        hideLoadingDialog()
                    }
                })

    }
}
