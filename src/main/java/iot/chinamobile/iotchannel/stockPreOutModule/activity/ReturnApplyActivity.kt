/*
 * Lets a user scan or type serial numbers for a store, checks each one with the server, and
 * gathers the accepted items into two lists before submitting them all in one request. A scan or
 * hand entry returns a code through onActivityResult. queryBarcode sends that code to
 * verifyReleaseDevice, and handleScanResult filters the returned beans before classifyAndRefresh
 * appends them to the lists. The first accepted batch sets selectedBean, and every later batch
 * must share its receiverid. onNotify clears that choice once both lists are empty, and
 * submitReturn joins every listed devsno into one comma-separated string for applyRelease.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import com.nanchen.compresshelper.StringUtil
import error.handling.ErrorMessages
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.model.StoreBean
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnActivity
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.BarcodeAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.api.StockPreOutApiManager
import iot.chinamobile.iotchannel.stockPreOutModule.model.BarcodeBean
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.MyRecyclerView
import iot.chinamobile.iotchannel.widget.StockPreOutDialogs

class ReturnApplyActivity : BaseActivity(), View.OnClickListener, BarcodeAdapter.Notifier {
    /**
     * Filled by initData. Its storeId goes into both requests through !!, so it must be set before
     * any scan result or submit.
     */
    private var storeBean: StoreBean? = null
    /**
     * Bean whose receiver is shown on screen. While it is null, handleScanResult treats the next
     * batch as the first scan.
     */
    private var selectedBean: BarcodeBean? = null
    /**
     * These lists back the two adapters directly, so adding to them and then notifying the adapter
     * is how the rows appear.
     */
    private val returnableBeans = ArrayList<BarcodeBean>()
    private val nonReturnableBeans = ArrayList<BarcodeBean>()

    /**
     * Created on first access, which happens in initView. Both adapters use the same item layout.
     */
    private val lazyReturnableAdapter by lazy {
        BarcodeAdapter(this, returnableBeans, R.layout.item_stock_barcode_preout)
    }

    private val lazyNonReturnableAdapter by lazy {
        BarcodeAdapter(this, nonReturnableBeans, R.layout.item_stock_barcode_preout)
    }

    /**
     * Splits the data by state into the two lists and refreshes them.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun classifyAndRefresh(dataBean: List<BarcodeBean>) {
        // Only appends; items already listed stay, so callers must pass only beans that are not
        // shown yet. A bean with state "7" goes to returnableBeans, and any other value goes to
        // nonReturnableBeans.
        for (it in dataBean){
            if (it.state == "7")
                returnableBeans.add(it)
            else
                nonReturnableBeans.add(it)
        }
        // The receiver label and selectedBean are taken from the first bean of every non-empty
        // batch. After the filtering in handleScanResult, that bean shares the receiverid already
        // chosen.
        if ((returnableBeans.isNotEmpty() || nonReturnableBeans.isNotEmpty()) && dataBean.isNotEmpty()) {
            showReceiver(dataBean[0])
        }
        findViewById<MyRecyclerView>(R.id.recyclerReturn).adapter?.notifyDataSetChanged()
        findViewById<MyRecyclerView>(R.id.recyclerNoReturn).adapter?.notifyDataSetChanged()
        // Enabled only while at least one list holds items, so an empty batch on empty lists
        // leaves it disabled.
        findViewById<Button>(R.id.btnOk).isEnabled = !(returnableBeans.isEmpty() && nonReturnableBeans.isEmpty())
    }

    /**
     * Handles the result of the scan operation.
     */
    private fun handleScanResult(data: ArrayList<BarcodeBean>) {
        //第一次扫码
        if (selectedBean == null) {
            // Blank receiverids are skipped, so ids [a, a, ""] give [a] and pass the size check
            // even though one bean has no id.
            val distinctReceiverIds = collectReceiverIds(data)
            if (distinctReceiverIds.size == 1) {    //扫码的数据是同一人的数据才行，称为[A]
                val repeatBeans = ArrayList<BarcodeBean>()
                for (bean in data){
                    // Beans with flg "0" are only shown in the dialog and never reach the lists.
                    if (bean.flg == "0"){
                        repeatBeans.add(bean)
                    }
                }
                if (repeatBeans.isNotEmpty()) {
                    StockPreOutDialogs.Builder(this, repeatBeans).create().show()
                }
                val scanData = ArrayList<BarcodeBean>()
                for (bean in data){
                    if (bean.flg != "0"){
                        scanData.add(bean)
                    }
                }
                // If every bean had flg "0", scanData is empty, nothing is added and selectedBean
                // stays null.
                classifyAndRefresh(scanData)
            } else {
                // A batch with several receivers, or with no non-blank id at all, is rejected as a
                // whole. Every bean is shown, and those with flg other than "0" get a message
                // naming their own receiver.
                data.forEach {
                    if (it.flg != "0"){
                        it.msg = "该商品不属于同一员工${it.receiver}"
                    }
                }
                StockPreOutDialogs.Builder(this, data).create().show()
            }
        }    //非第一次扫码
        else {
            //重复扫码
            val repeatBeans = ArrayList<BarcodeBean>()
            for (bean in data){
                if (bean.flg == "0"){
                    repeatBeans.add(bean)
                }
            }
            //扫码的数据,应该属于[A]人(或有id,下同),并且,数据不能重复
            val errorBeans = ArrayList<BarcodeBean>()
            // Starts with the flg "0" beans. The contains checks below keep a bean from being
            // listed twice and leave its earlier msg in place.
            errorBeans.addAll(repeatBeans)

            //正确的数据,过滤掉重复的,不属于[A]或已展示的错误数据
            val scanData = ArrayList<BarcodeBean>()
            //获取现有已展示的数据
            val viewData = ArrayList<BarcodeBean>().apply {
                addAll(returnableBeans)
                addAll(nonReturnableBeans)
            }
            // Checked in order: a devsno already listed gets the duplicate message; otherwise a
            // receiverid different from selectedBean's gets the wrong-receiver message.
            data.forEach { scan ->
                //重复扫码
                if (viewData.any { show -> show.devsno == scan.devsno }) {
                    if (!errorBeans.contains(scan)) {
                        scan.msg = "重复串码"
                        errorBeans.add(scan)
                    }
                } else if (scan.receiverid != selectedBean!!.receiverid) {
                    if (!errorBeans.contains(scan)) {
                        scan.msg = "该商品不属于员工${selectedBean!!.receiver}"
                        errorBeans.add(scan)
                    }
                }
            }
            if (errorBeans.isNotEmpty()) {
                StockPreOutDialogs.Builder(this, errorBeans).create().show()
            }
            // Accepts a bean only if its flg isn't "0", its receiverid matches and its devsno is
            // not listed yet. These are the same tests as above, so no bean lands in both
            // errorBeans and scanData.
            data.forEach { scan ->
                //过滤掉重复
                if (scan.flg != "0") {
                    if (scan.receiverid == selectedBean!!.receiverid) {
                        if (viewData.none { show -> show.devsno == scan.devsno }) {
                            scanData.add(scan)
                        }
                    }
                }
            }

            classifyAndRefresh(scanData)
        }
    }

    private fun getReturnableAdapter(): BarcodeAdapter {
        return lazyReturnableAdapter
    }

    private fun getNonReturnableAdapter(): BarcodeAdapter {
        return lazyNonReturnableAdapter
    }

    override fun initData() {
        // Throws if the extra is missing, because the cast is not nullable.
        this.storeBean = (intent.getSerializableExtra("intent_data") as StoreBean)
    }

    override fun initView() {
        findViewById<Button>(R.id.btnScan).setOnClickListener(this)
        findViewById<Button>(R.id.btnWriting).setOnClickListener(this)
        findViewById<Button>(R.id.btnOk).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_title_content).text = "领用返还"
        findViewById<Button>(R.id.btnOk).text = "发起返还"

        findViewById<MyRecyclerView>(R.id.recyclerReturn).layoutManager = LinearLayoutManager(this)
        // Registers this activity with the adapter so it can call back onNotify.
        getReturnableAdapter().setNotifier(this)
        findViewById<MyRecyclerView>(R.id.recyclerReturn).adapter = getReturnableAdapter()
        findViewById<MyRecyclerView>(R.id.recyclerNoReturn).layoutManager = LinearLayoutManager(this)
        getNonReturnableAdapter().setNotifier(this)
        findViewById<MyRecyclerView>(R.id.recyclerNoReturn).adapter = getNonReturnableAdapter()
    }

    override fun layoutId(): Int {
        return R.layout.activity_stock_return_apply
    }

    override fun start() {

    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the scanner and the hand-entry screen are started with request code 100, and the
        // code is read from "result_qrcode".
        if (resultCode == RESULT_OK && requestCode == 100) {
            val qrCode = data?.getStringExtra("result_qrcode")
            queryBarcode(qrCode!!)
        }
    }

    override fun onBackPressed() {
        // Asks for confirmation only while the returnable list has items. Confirming calls the
        // superclass handler directly, which skips this check.
        if (returnableBeans.isEmpty()) {
            super.onBackPressed()
        } else {
            ConfirmDialog()
                .showDoubleDialog(
                    this,
                    object : ConfirmDialog.OnCompleteListener {
                        override fun onClickComplete(content: String?, btn: String?) {
                            super@ReturnApplyActivity.onBackPressed()
                        }
                    }, "取消", "确定",
                    "返回将清空所有已扫码商品").show()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.btnScan -> Intent(this, QRCodeScanActivity::class.java).apply {
                putExtra("intent_data", QRCodeScanActivity.MODE_AUTO)
                startActivityForResult(this, 100)
            }

            R.id.btnWriting -> Intent(this, HandInputSnActivity::class.java).apply {
                startActivityForResult(this, 100)
            }

            R.id.btnOk -> {
                submitReturn()
            }
        }
    }

    /**
     * Once both lists are empty, clearing selectedBean makes the next scan a first scan, so a
     * different receiver can then be accepted.
     */
    override fun onNotify() {
        if (nonReturnableBeans.isEmpty() && returnableBeans.isEmpty()) {
            findViewById<TextView>(R.id.tvReceiver).text = ""
            selectedBean = null
        }
        findViewById<Button>(R.id.btnOk).isEnabled = returnableBeans.isNotEmpty() || nonReturnableBeans.isNotEmpty()
    }

    /**
     * Returns each non-blank receiverid once, in first-seen order.
     */
    private fun collectReceiverIds(data: java.util.ArrayList<BarcodeBean>): List<String> {
        val list = ArrayList<String>()
        data.forEach {
            if (!StringUtil.isEmpty(it.receiverid)) {
                list.add(it.receiverid)
            }
        }
        return list.distinct()
    }

    private fun showReceiver(data: BarcodeBean) {
        findViewById<TextView>(R.id.tvReceiver).text = data.receiver
        findViewById<TextView>(R.id.tvHint).text = "请确认是否要返还下列商品"
        // Setting this switches handleScanResult to the later-scan path.
        selectedBean = data
    }

    private fun submitReturn() {
        if (returnableBeans.isEmpty() && nonReturnableBeans.isEmpty()) {
            shortShow("请先添加商品")
            return
        }
        showLoadingDialog("加载中...", false)
        // Items from both lists are sent. For example, devsnos A and B become "A,B".
        val beans = ArrayList<BarcodeBean>()
        beans.addAll(returnableBeans)
        beans.addAll(nonReturnableBeans)
        val sn = beans.map { it.devsno }
        val params = mapOf(
            "storeId" to storeBean!!.storeId,
            "devsno" to sn.joinToString(",")
        )
        StockPreOutApiManager.stockPreoutApi.applyRelease(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler()).subscribe({
                hideLoadingDialog()
                // Code 1 shows a dialog that finishes the activity on confirm, and code 0 shows
                // the server message. Any other code only hides the loading dialog.
                when (it.code) {
                    1 -> {
                        ConfirmDialog().showSingleDialog(this, object : ConfirmDialog.OnCompleteListener {
                            override fun onClickComplete(content: String?, btn: String?) {
                                finish()
                            }
                        }, "确定", "返还成功").show()
                    }

                    0 -> {
                        it.message?.let { it1 -> shortShow(it1) }
                    }
                }
            }, {
                // The message is shown and the loading dialog hidden only when the throwable is
                // non-null.
                it?.let {
                    shortShow(ErrorMessages.toErrorMessage(it))
                    hideLoadingDialog()
                }
            })
    }

    private fun queryBarcode(barcode: String) {
        showLoadingDialog("加载中", false)
        val params = mapOf(
            "storeId" to storeBean!!.storeId,
            "devsno" to barcode
        )
        StockPreOutApiManager.stockPreoutApi.verifyReleaseDevice(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ListResponseObserver<BarcodeBean>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: ArrayList<BarcodeBean>) {
                    // Hides the loading dialog before handing the batch on, since handleScanResult
                    // may open a dialog of its own.
                    hideLoadingDialog()
                    handleScanResult(data)
                }
            })
    }

}
