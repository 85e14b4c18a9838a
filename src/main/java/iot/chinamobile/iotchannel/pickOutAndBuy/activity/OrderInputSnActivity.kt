/*
 * Collects device serial numbers for one order line until they match the ordered quantity, then
 * hands them back to the caller. The caller's intent supplies the target count, any serials
 * already entered, a source mode, row positions and the sku; initData and initView read these.
 * Hand entry and scanning both open a sub-screen with request code 100. onActivityResult splits
 * the returned comma-separated text and sends it to the server check chosen by the source mode.
 * That check appends accepted serials to serialNos, the list the adapter displays, and shows a
 * dialog of rejected ones, while saving returns the list only when its size equals the ordered
 * quantity.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.activity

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
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import com.google.gson.Gson
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SnBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SnBeanSubmit
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnActivity
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.returnsModule.adapter.SerialNumberAdapter
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager
import iot.chinamobile.iotchannel.saleManagerModule.model.GoodsInfoBean
import iot.chinamobile.iotchannel.saleManagerModule.model.SnVerifyManyBean
import iot.chinamobile.iotchannel.stationBarterModule.model.InfoData
import iot.chinamobile.iotchannel.storeManager.api.PickSaleManager
import iot.chinamobile.iotchannel.storeManager.model.StoreSaleCheck
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.StationBarterDialogs
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class OrderInputSnActivity : BaseActivity(), View.OnClickListener {

    /**
     * Ordered quantity from the caller. New entry is refused once serialNos reaches it, and saving
     * needs exactly this many; with the default 0 nothing can be added.
     */
    private var goodsNum = 0

    var adapter: SerialNumberAdapter? = null

    /**
     * Picks the server check for new serials: "ongoing_sales" (also used when the extra is
     * missing) or "store_sales". Any other value runs no check, so scanned serials are dropped.
     */
    private lateinit var dataFrom: String

    /**
     * The adapter is built on this same list instance, so every add or clear must be followed by
     * notifyDataSetChanged for the screen to match.
     */
    var serialNos = ArrayList<String>()
    var disableSnList = ArrayList<String>()

    /**
     * Passed back unchanged in the result so the caller can find the row these serials belong to;
     * -1 when not supplied.
     */
    private var position = -1

    /**
     * Passed back with position to identify a sub-row; -1 when not supplied.
     */
    private var subPosition = -1

    /**
     * Sku that returned devices must match to be accepted; an empty string when the extra is
     * missing.
     */
    private var skuId = ""

    override fun initData() {
        dataFrom = intent.getStringExtra("intent_data_from") ?: "ongoing_sales"
        goodsNum = intent.getIntExtra("goods_num", 0)
        position = intent.getIntExtra("intent_data_position", -1)
        subPosition = intent.getIntExtra("intent_data_position_sub", -1)
        skuId = intent.getStringExtra("intent_data_sku_id") ?: ""
    }

    override fun initView() {
        // Prefills the list with serials entered earlier, passed as one comma-separated string. An
        // empty string adds nothing, so there is no single blank entry.
        intent.getStringExtra("intent_data")?.also {
            if (it.isNotEmpty()) {
                val list = it.split(",")
                serialNos.addAll(list)
            }
        }
        adapter = SerialNumberAdapter(this, serialNos, R.layout.input_sn_code_item)
        findViewById<TextView>(R.id.tv_title).text = "录入串码"
        // Shows the ordered quantity at first. After clearing, this label instead shows the
        // scanned count.
        findViewById<TextView>(R.id.tv_count).text =
            "下单数量:$goodsNum"
        findViewById<TextView>(R.id.tv_removeAll).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_sn_code).also {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(this)
            it.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        }

        findViewById<TextView>(R.id.tv_hand_code_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_enter_code_add).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_preservation).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_removeAll).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
    }

    override fun layoutId(): Int = R.layout.activity_input_sn_code

    override fun start() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the entry screens launched with request code 100 and only when they
        // finished with RESULT_OK. A cancelled entry leaves the list as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            val value = data?.getStringExtra("result_qrcode")
            // Builds a quoted list for the store check, e.g. "a,b" becomes "'a','b'". The
            // ongoing-sales check uses the plain list instead.
            val snNoStringBuffer = StringBuffer()
            value?.also {
                if (it.isNotEmpty()) {
                    val serials = ArrayList(it.split(","))
                    for (sn in serials) {
                        if (snNoStringBuffer.isEmpty()) {
                            snNoStringBuffer.append("'$sn'")
                        } else {
                            snNoStringBuffer.append(",'$sn'")
                        }
                    }
                    if (dataFrom == "ongoing_sales") {
                        verifyOngoingSales(serials)
                    } else if (dataFrom == "store_sales") {
                        verifyStoreSales(snNoStringBuffer.toString(), serials)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // With nothing entered, back closes at once. Otherwise a confirmation is shown, and
        // confirming finishes without setting a result, so the entered serials are not returned.
        if (serialNos.isEmpty()) {
            super.onBackPressed()
        } else {
            ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                override fun onClickComplete(content: String?, btn: String?) {
                    finish()
                }
            }, "取消", "确定", "返回将清空所有已扫码商品").show()
        }
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            //手动录入串码
            R.id.tv_hand_code_add -> {
                // Checked only before launching. One entry can return several serials, so the list
                // can still go past goodsNum; saving then refuses it.
                if (serialNos.size < goodsNum) {
                    startActivityForResult(Intent(this, HandInputSnActivity::class.java), 100)
                } else {
                    shortShow("扫货已达最大限度!")
                }
            }
            //扫描录入串码
            R.id.tv_enter_code_add -> {
                if (serialNos.size < goodsNum) {
                    startActivityForResult(Intent(this, QRCodeScanActivity::class.java), 100)
                } else {
                    shortShow("扫货已达最大限度!")
                }
            }
            //清空列表
            R.id.tv_removeAll -> {
                // Nothing to clear, so no confirmation is shown.
                if (serialNos.isEmpty()) return
                ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        serialNos.clear()
                        findViewById<TextView>(R.id.tv_count).text =
                            "扫货数量:${serialNos.size}"
                        findViewById<RecyclerView>(R.id.rv_sn_code).adapter?.notifyDataSetChanged()
                    }

                }, "取消", "确认", "确定清空串码?")
                    .show()
            }
            R.id.iv_action_back -> {
                onBackPressed()
            }
            //保存并返回
            R.id.btn_preservation -> {
                // Saving needs exactly goodsNum serials. For example, with goodsNum 3, two serials
                // show "not finished", four ask to remove extras, and three return the result.
                if (serialNos.isEmpty()) {
                    shortShow("请先录入串码!")
                    return
                } else {
                    if (serialNos.size < goodsNum) {
                        shortShow("还未录完!")
                        return
                    } else if (serialNos.size > goodsNum) {
                        //当前扫码数量超过需要扫码数量
                        shortShow("已超出最大扫货数量$goodsNum,请移除多余串码")
                        return
                    }
                    // Reuses the intent that started this screen, so its original extras go back
                    // to the caller along with the new ones.
                    val it = intent ?: Intent()
                    it.putStringArrayListExtra("result_qrcode", serialNos)
                    it.putExtra("intent_data_position", position)
                    it.putExtra("intent_data_position_sub", subPosition)
                    setResult(Activity.RESULT_OK, it)
                    finish()
                }
            }
        }
    }

    /**
     * 批量校验串码,未添加的加入列表
     */
    private fun verifySnList(data: ArrayList<String>) {
        // Posts all submitted serials in one request. The handler adds each returned id not
        // already listed and marks listed ones as duplicates. Submitted ids missing from the
        // response are marked unavailable.
        showLoadingDialog("校验串码中....", false)
        val snBeans = ArrayList<SnBean>()
        for (value in data) {
            snBeans.add(SnBean(value))
        }
        val json = Gson().toJson(SnBeanSubmit(snBeans))
        val requestBody = RetrofitManager.stringToRequestBody(json)

        OrderManager.getOrderMangerApi()
            .verifySnMany(requestBody)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ArrayList<SnVerifyManyBean>>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow(errorMsg)
                }

                override fun handleData(data: ArrayList<SnVerifyManyBean>) {
                    hideLoadingDialog()
                    val infoList = ArrayList<InfoData>()
                    data.forEach {
                        val added = serialNos.find { sn ->
                            sn == it.id
                        }
                        if (added == null) {
                            serialNos.add(it.id)
                        } else {
                            //重复提示
                            infoList.add(
                                InfoData("", "", it.id, "重复")
                            )
                        }
                    }
                    //不可用串码
                    for (item in snBeans) {
                        val isExists = data.find {
                            it.id == item.id
                        }
                        if (isExists == null) {
                            infoList.add(
                                InfoData("", "", item.id, "不可用")
                            )
                        }
                    }
                    if (infoList.size > 0) {
                        StationBarterDialogs.Builder(
                            this@OrderInputSnActivity,
                            infoList
                        ).create().show()
                    }
                    serialNos.distinct()
                    adapter?.notifyDataSetChanged()
                }

            })
    }

    /**
     * Sends the scanned serials as a JSON list with a second value of 0. Serials are added only if
     * the response reports them for this sku with reaonType 0 and they are not already listed.
     */
    private fun verifyOngoingSales(data: ArrayList<String>) {
        showLoadingDialog("校验串码中....", false)
        val snBeans = ArrayList<SnBean>()
        for (value in data) {
            snBeans.add(SnBean(value))
        }
        val bean = SnBeanSubmit(snBeans, 0)
        val requestBody =
            Gson().toJson(bean)
                .toRequestBody("application/json;charset=utf-8".toMediaType())

        OrderManager.getOrderMangerApi()
            .checkSnCodes(requestBody)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ArrayList<GoodsInfoBean>>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow(errorMsg)
                }

                override fun handleData(list: ArrayList<GoodsInfoBean>) {
                    val infoList = ArrayList<InfoData>()
                    // A submitted serial with no matching devsno in the response is reported as
                    // unavailable.
                    for (item in snBeans) {
                        //添加的串码不存在于服务器存储串码,不可用
                        val result = list.find {
                            it.devsno == item.id
                        }
                        if (result == null) {
                            infoList.add(
                                InfoData("", "", item.id, "不可用")
                            )
                        }
                    }
                    //添加成功的串码集合
                    val successList = ArrayList<GoodsInfoBean>()
                    // Each returned device is sorted into one outcome. A different skuID is
                    // reported as a spec mismatch. With reaonType 0, an already-listed serial is
                    // reported as already added and a new one goes to successList. Any other
                    // reaonType is reported with the server's emptyReason text.
                    list.forEach {
                        if (it.skuID != skuId) {
                            //扫到的串码与商品不是同种规格,不能添加
                            infoList.add(
                                InfoData("", "", it.devsno, "与商品规格不匹配")
                            )
                            successList.remove(it)
                        } else {
                            if (it.reaonType == 0) {//无异常
                                //已添加，不用理会
                                if (serialNos.contains(it.devsno)) {
                                    infoList.add(
                                        InfoData("", "", it.devsno, "已添加")
                                    )
                                }
                                if (it.reaonType == 0) {
                                    //不在已添加列表的加入添加成功集合
                                    if (!serialNos.contains(it.devsno)) {
                                        successList.add(it)
                                    }
                                }
                            } else {
                                //不可用
                                infoList.add(
                                    InfoData(
                                        "",
                                        "",
                                        it.devsno,
                                        it.emptyReason
                                    )
                                )
                                successList.remove(it)
                            }
                        }
                    }
                    // Failures are collected first so they all appear in one dialog, instead of
                    // one prompt per serial.
                    hideLoadingDialog()
                    if (infoList.size > 0) {
                        StationBarterDialogs.Builder(
                            this@OrderInputSnActivity,
                            infoList
                        ).create().show()
                    }
                    if (successList.size == 0) return
                    // Accepted serials are appended in response order after the existing ones.
                    successList.forEach {
                        serialNos.add(it.devsno)
                    }
                    serialNos.distinct()
                    adapter?.notifyDataSetChanged()
                }

            })

    }

    /**
     * 校验
     */
    private fun verifyStoreSales(sn: String, snList: ArrayList<String>) {
        // Sends the quoted serial string under the key "devsno" and matches the returned list
        // against the unquoted snList.
        showLoadingDialog("校验串码中....", false)
        val maps = mapOf(
            "devsno" to sn
        )
        val requestBody = RetrofitManager.mapToRequestBody(maps)

        PickSaleManager.pickApi.checkDevsno(requestBody)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<StoreSaleCheck>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow(errorMsg)
                }

                override fun handleData(data: StoreSaleCheck) {
                    val list = data.list
                    hideLoadingDialog()
                    val infoList = ArrayList<InfoData>()
                    // A device with the right sku is added only if it was in this batch and is not
                    // already listed. Otherwise it is labelled duplicate, and that includes
                    // returned devices that were never submitted.
                    list.forEach {
                        //匹配商品规格的串码添加
                        if (it.skuID == skuId) {
                            val existsSn = snList.find { sns ->
                                sns == it.devsno
                            }
                            if (existsSn != null && !serialNos.contains(it.devsno)) {
                                //匹配成功添加
                                serialNos.add(it.devsno)
                            } else {
                                //重复提示
                                infoList.add(
                                    InfoData(
                                        "", "", it.devsno
                                        , "重复"
                                    )
                                )
                            }
                        } else {
                            //规格不匹配
                            infoList.add(
                                InfoData(
                                    "", "", it.devsno, "与商品规格不匹配"
                                )
                            )
                        }
                    }
                    //不可用串码
                    snList.forEach {
                        val isExists = list.find { it1 ->
                            it1.devsno == it
                        }
                        if (isExists == null) {
                            infoList.add(
                                InfoData(
                                    "", "", it, "不可用"
                                )
                            )
                        }
                    }

                    // Shows one dialog listing every rejected serial with its reason, and only
                    // when at least one was rejected.
                    if (infoList.size > 0) {
                        StationBarterDialogs.Builder(
                            this@OrderInputSnActivity,
                            infoList
                        ).create().show()
                    }
                    serialNos.distinct()
                    adapter?.notifyDataSetChanged()
                }
            })
    }
}
