/*
 * Lets the user collect serial codes for an exchanged order item, check them with the server and
 * send the accepted list back to the calling screen. initData reads the GoodBean and any codes
 * already attached to it. initView binds serialNos to the adapter, so the list and the adapter
 * share one ArrayList that later steps change in place before calling notifyDataSetChanged. Codes
 * come in from the scan or hand-input screens through onActivityResult and go to verifySerialNos,
 * and handleSnResults merges the valid new ones. Saving returns serialNos only when its size
 * equals maxCount, and backing out with codes present asks for confirmation first.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnActivity
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.returnsModule.adapter.SerialNoAdapter
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.GoodBean
import iot.chinamobile.iotchannel.returnsModule.model.SerialNo
import iot.chinamobile.iotchannel.returnsModule.model.SnBody
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.ReturnsDialogs

/**
 * <pre>
 *     desc   : 输入串码界面
 * </pre>
 */
class InputSnCodeActivity : BaseActivity(), View.OnClickListener {
    /**
     * The same list object is given to SerialNoAdapter in initView, so it must be changed in
     * place, not replaced, for the adapter to see updates.
     */
    private var serialNos = arrayListOf<SerialNo>()

    //订单商品
    private var goodBean: GoodBean? = null
    /**
     * Chooses the type code stored on new SerialNo entries: "01" gives "1", and anything else
     * gives "2".
     */
    private var goodsMark = "01"
    /**
     * Required number of codes; adding is blocked once the list reaches it, and saving needs an
     * exact match.
     */
    private var maxCount = 0

    /**
     * 初始化数据
     */
    override fun initData() {
        // getStringExtra may return null; if "GoodsMark" is absent an empty string replaces the
        // "01" default, so later checks treat it as not "01".
        goodsMark = intent.getStringExtra("GoodsMark") ?: ""
        // The caller must pass a GoodBean under this key; the cast and the later !! assume it is
        // present.
        goodBean = intent.getSerializableExtra("intent_data") as GoodBean
        // Codes already saved on the item are preloaded, so reopening the screen shows them and
        // counts them toward maxCount.
        goodBean!!.orderExchangeSerial?.let { serialNos.addAll(it) }
        maxCount = try {
            goodBean!!.number
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 初始化布局
     */
    override fun layoutId(): Int = R.layout.activity_input_sn_code

    /**
     * 初始化控件
     */
    override fun initView() {
        //标题
        findViewById<TextView>(R.id.tv_title).text = "录入串码"
        //换货数量
        findViewById<TextView>(R.id.tv_count).text = "换货数量:${goodBean?.number}"
        findViewById<TextView>(R.id.tv_removeAll).visibility = View.VISIBLE
        //串码列表
        findViewById<RecyclerView>(R.id.rv_sn_code).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_sn_code).adapter =
            SerialNoAdapter(this, serialNos, R.layout.input_sn_good_item)
        findViewById<RecyclerView>(R.id.rv_sn_code)
            .addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        //清空
        findViewById<TextView>(R.id.tv_removeAll).setOnClickListener(this)
        //返回
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        //录码
        findViewById<TextView>(R.id.tv_enter_code_add).setOnClickListener(this)
        //手录扫描
        findViewById<TextView>(R.id.tv_hand_code_add).setOnClickListener(this)
        //保存
        findViewById<TextView>(R.id.btn_preservation).setOnClickListener(this)
    }


    /**
     * 开始请求
     */
    override fun start() {

    }

    /**
     * <pre>
     *     desc  : 检验串码
     * </pre>
     */
    private fun verifySerialNos(codeList: ArrayList<String>) {
        showLoadingDialog("检验中...", false)
        // The request is only sent when goodBean is set; its order, sub-order and item ids, the
        // logged-in employee id and the codes form the request body.
        goodBean?.run {
            val userBean = MyApplication.getInstance().userBean
            val paramsMap = mutableMapOf<String, Any?>()
            paramsMap["orderId"] = orderId
            paramsMap["orderSubId"] = subOrderId
            paramsMap["orderItemId"] = orderItemId
            paramsMap["employeeId"] = userBean.id
            paramsMap["serialNos"] = codeList
            val body = RetrofitManager.createRequestBody(paramsMap)
            ReturnManager.getReturnManagerApi().checkSerialNo(body).compose(IoMainScheduler()).subscribe(object :
                ListResponseObserver<SnBody>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                // The returned verdicts go to handleSnResults, which updates the list and the
                // views before the loading dialog is closed.
                override fun handleData(data: ArrayList<SnBody>) {
                    handleSnResults(data)
                    hideLoadingDialog()
                }
            })
        }
    }

    /**
     * Splits the server's verdicts into rejects and new codes. Entries with result false and
     * entries whose code is already in serialNos are shown together in one dialog, and only codes
     * that are valid and not yet listed are appended. For example, with A listed and a reply of A
     * ok, B ok, C failed, the dialog shows C, plus A as a repeat, and only B is added.
     */
    private fun handleSnResults(data: ArrayList<SnBody>) {
        //无效串码
        val list = arrayListOf<SnBody>()
        data.filter {
            !it.result
        }.forEach {
            list.add(it)
        }
        //重复串码
        val repeatList = data.filter { result ->
            serialNos.find { it.serialNo == result.serialNo } != null
        }.map {
            // Repeats are relabelled with a fixed message and result false, so the dialog shows
            // them like the other rejects.
            SnBody("重复串码", false, it.serialNo)
        }
        list.addAll(repeatList)

        if (list.isNotEmpty()) {//存在无效串码
            ReturnsDialogs.Builder(this, list).create().show()
        }
        //遍历有效数据
        data.filter { result ->
            serialNos.find { it.serialNo == result.serialNo } == null && result.result
        }.forEach {
            // Each accepted code gets a count of 1; the type is "1" when goodsMark is "01" and "2"
            // otherwise, including when the extra was missing.
            serialNos.add(SerialNo(it.serialNo, if (goodsMark == "01") "1" else "2", 1))
        }
        // Needed because the adapter holds the same list and is not told which rows changed.
        findViewById<RecyclerView>(R.id.rv_sn_code).adapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scan and hand-input screens both use request code 100 and return their codes in
        // result_qrcode, possibly several joined by commas: for example "A,B" becomes ["A","B"]
        // for one check.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    val result = data?.getStringExtra("result_qrcode")
                    if (!result.isNullOrEmpty()) {
                        val split = result.split(",").toMutableList() as ArrayList<String>
                        verifySerialNos(split)
                    }
                }

            }
        }
    }

    override fun onBackPressed() {
        // Leaving with no codes needs no confirmation; otherwise the dialog warns that the scanned
        // items will be cleared.
        if (serialNos.isEmpty()) super.onBackPressed() else {
            ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                override fun onClickComplete(content: String?, btn: String?) {
                    // Calls the superclass method directly, so this override is not re-entered and
                    // the dialog is not shown again.
                    super@InputSnCodeActivity.onBackPressed()
                }
            }, "取消", "确定", "返回将清空所有已扫码商品").show()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }

            R.id.btn_preservation -> {
                if (serialNos.isEmpty()) {
                    shortShow("请先录入串码!")
                    return
                }
                // Save requires exactly maxCount codes: with maxCount 3, two codes are too few and
                // four are too many.
                if (serialNos.size < maxCount) {
                    shortShow("还未录完!")
                    return
                }
                // This can happen because one scan may carry several comma-separated codes, and
                // the add buttons check only the count before the scan.
                if (serialNos.size > maxCount) {
                    shortShow("已超出最大扫货数量${maxCount},请移除多余串码")
                    return
                }
                // The launching intent is reused, so its extras travel back along with the code
                // list.
                val intent = intent ?: Intent()
                intent.putExtra("result_qrcode", serialNos)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            R.id.tv_enter_code_add -> {
                // Adding stops once the list holds maxCount codes, so a maxCount of 0 blocks
                // adding entirely.
                if (serialNos.size < maxCount)
                    startActivityForResult(Intent(this, QRCodeScanActivity::class.java), 100)
                else shortShow("扫货已达最大限度!")
            }

            R.id.tv_hand_code_add -> {
                if (serialNos.size < maxCount)
                    startActivityForResult(Intent(this, HandInputSnActivity::class.java), 100)
                else shortShow("扫货已达最大限度!")
            }

            R.id.tv_removeAll -> {
                // Nothing to clear, so no dialog is shown.
                if (serialNos.isEmpty()) return
                ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        // Clearing in place keeps the adapter's reference to the list valid.
                        serialNos.clear()
                        findViewById<RecyclerView>(R.id.rv_sn_code).adapter?.notifyDataSetChanged()
                    }
                }, "取消", "确定", "确定清空串码?").show()
            }
        }
    }
}
