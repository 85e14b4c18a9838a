/*
 * Shows the detail of one pre-out order that arrives as the serialized "intent_data" extra:
 * initData stores it, initView builds the info rows and the barcode list, and start fetches that
 * order's terminal entries by its orderid. Fetched entries are appended to barcodeList, which the
 * barcode adapter holds by reference, so a change notification is enough to show them. A pending
 * order shows a revoke button. Confirming it in a dialog posts the orderid to the revoke endpoint,
 * and after success a single-button dialog leads back out of the screen.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.activity

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.R.id
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.InfoAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.api.StockPreOutApiManager
import iot.chinamobile.iotchannel.stockPreOutModule.model.AppTerminalDetailBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.DetailBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.InfoBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.PreoutItemBean
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.MyRecyclerView
import java.text.SimpleDateFormat
import java.util.Locale
import typesupport.ViewHolder

class PreoutDetailActivity : BaseActivity(), View.OnClickListener{
    /**
     * Order passed in by the caller; it stays null only when the extra was missing, and in that
     * case the activity finishes in initData.
     */
    private var preoutItem: PreoutItemBean? = null
    /**
     * Backing list shared with the barcode adapter built in initBarcodeRecycler; loadBarcodeList
     * adds to this same instance, so reassigning it would leave the adapter showing the old list.
     */
    var barcodeList: ArrayList<AppTerminalDetailBean> = arrayListOf()

    override fun layoutId(): Int {
        return R.layout.activity_stock_preout_detail
    }

    /**
     * This relies on initData having set preoutItem. If the extra was missing, finish() has been
     * called and nothing is loaded.
     */
    override fun start() {
        preoutItem?.let { loadBarcodeList(it.orderid) }
    }

    /**
     * Re-formats a server timestamp to minute precision by parsing with the seconds pattern and
     * printing without it, so a time of 14:07:33 comes out as 14:07. Any parse failure, such as an
     * empty string or another pattern, yields an empty string instead of throwing.
     */
    private fun formatTime(date: String):String{
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        return try {
            return format.format(simpleDateFormat.parse(date)!!)
        } catch (e: Exception){
            ""
        }
    }

    private fun loadBarcodeList(orderid: String){
        val params = mapOf(
                "orderid" to orderid
        )
        // The request body carries only the orderid; handleData touches views directly from its
        // callback.
        StockPreOutApiManager.stockPreoutApi.getTerminalDetail(RetrofitManager.mapToRequestBody(params)).compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<DetailBean>(){
                    override fun handleData(data: DetailBean) {
                        // Appends without clearing, so entries from an earlier call stay in the
                        // list.
                        barcodeList.addAll(data.appTerminalDetailBean)
                        // The adapter was created over barcodeList, so this notification is what
                        // makes the new rows appear; if no adapter is set, the safe call skips it.
                        findViewById<MyRecyclerView>(id.sellableList).adapter?.notifyDataSetChanged()
                    }

                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                    }
                })
    }

    private fun initBarcodeRecycler(){
        findViewById<MyRecyclerView>(id.sellableList).layoutManager = LinearLayoutManager(this)
        findViewById<MyRecyclerView>(id.sellableList).adapter = object : BaseRecyclerAdapter<AppTerminalDetailBean>(this, barcodeList, R.layout.item_stock_barcode) {
            // The barcode column depends on mangerStyle: "0" shows devsno and any other value
            // shows number, matching the heading set in initView. The index counts down, so with 5
            // entries position 0 shows 5 and position 4 shows 1.
            override fun bindItem(holder: ViewHolder, data: AppTerminalDetailBean, position: Int) {
                holder.setText2(R.id.tvSpec, data.skuNameApp)
                holder.setText2(R.id.tvBarcode, if(preoutItem?.mangerStyle == "0") data.devsno else data.number)
                // 序号倒序显示
                holder.setText2(R.id.tvIndex, (barcodeList.size - position).toString())
            }
        }
    }

    /**
     * Builds eight label/value rows from preoutItem. Slots 3, 4 and 7 (start time, finish time,
     * status) start empty and are filled by index in the status branch, so the order of the adds
     * must not change. Does nothing when preoutItem is null.
     */
    private fun fillInfoList(){
        preoutItem?.apply {
            val list = arrayListOf<InfoBean>()
            list.add(InfoBean("领用单号", orderid))
            list.add(InfoBean("发起人员", initiator))
            list.add(InfoBean("发起仓库", storename))
            list.add(InfoBean("领用发起时间", ""))
            list.add(InfoBean("领用完成时间", ""))
            list.add(InfoBean("领用人员", receiver))
            list.add(InfoBean("领用数量", allsum.toString()))
            list.add(InfoBean("领用状态", ""))
            // Status "1" and any unrecognised status are handled alike: pending, the finish time
            // shown as a dash, and the revoke container visible. "2", "3" and "4" show both
            // formatted times and hide the container.
            when(this@PreoutDetailActivity.preoutItem?.status){
                "1" -> {
                    list[3].key = formatTime(inittime)
                    list[4].key = "——"
                    list[7].key = "待确认"
                    findViewById<RelativeLayout>(id.cancelContainer).visibility = View.VISIBLE
                }
                "2" -> {
                    // 拒绝
                    list[3].key = formatTime(inittime)
                    list[4].key = formatTime(receivetime)
                    list[7].key = "已拒绝"
                    findViewById<RelativeLayout>(id.cancelContainer).visibility = View.GONE
                }
                "3" -> {
                    // 已确认
                    list[3].key = formatTime(inittime)
                    list[4].key = formatTime(receivetime)
                    list[7].key = "已确认"
                    findViewById<RelativeLayout>(id.cancelContainer).visibility = View.GONE
                }
                "4" -> {
                    // 已撤销
                    list[3].key = formatTime(inittime)
                    list[4].key = formatTime(receivetime)
                    list[7].key = "已撤销"
                    findViewById<RelativeLayout>(id.cancelContainer).visibility = View.GONE
                }
                else -> {
                    list[3].key = formatTime(inittime)
                    list[4].key = "——"
                    list[7].key = "待确认"
                    findViewById<RelativeLayout>(id.cancelContainer).visibility = View.VISIBLE
                }
            }
            findViewById<MyRecyclerView>(id.infoList).layoutManager = LinearLayoutManager(this@PreoutDetailActivity)
            // Each InfoBean row is rendered by InfoAdapter with the item_info layout.
            findViewById<MyRecyclerView>(id.infoList).adapter = InfoAdapter(this@PreoutDetailActivity, list, R.layout.item_info)
        }
    }

    /*
     * 撤销领用
     */
    private fun cancelPreout(){
        // Both callbacks below hide this loading dialog.
        showLoadingDialog("撤销中", true)
        // The !! relies on initData having set the order before the cancel button can be pressed.
        val params = mapOf(
                "orderid" to preoutItem!!.orderid
        )
        StockPreOutApiManager.stockPreoutApi.revokeTerminal(RetrofitManager.mapToRequestBody(params)).compose(IoMainScheduler())
                .subscribe(object : pritania.kotlin.netlibrary.observer.ResponseObserver<String>(){
                    override fun handleData(data: String) {
                        hideLoadingDialog()
                        val confirmDialog = ConfirmDialog()
                        confirmDialog.showSingleDialog(this@PreoutDetailActivity, object : ConfirmDialog.OnCompleteListener{
                            override fun onClickComplete(content: String?, btn: String?) {
                                // The screen is left only after the user dismisses the success
                                // dialog.
                                onBackPressed()
                            }

                        }, "确定", "撤销成功!").show()
                    }

                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        hideLoadingDialog()
                    }
                })
    }

    /**
     * Reads preoutItem, so initData must have run first. If it is null, the heading keeps its
     * layout text and fillInfoList adds no rows, but the barcode list is still set up.
     */
    override fun initView() {
        findViewById<TextView>(id.titleText).text = "领用单详情"
        findViewById<ImageView>(id.ivActionOption).setOnClickListener(this)
        findViewById<TextView>(id.cancelButton).setOnClickListener(this)
        findViewById<ImageView>(id.backIcon).setOnClickListener(this)
        if (preoutItem != null){
            // The heading matches the column choice in the barcode adapter: "0" means serial
            // codes, anything else means quantities.
            findViewById<TextView>(id.quantityLabel).text = if(preoutItem!!.mangerStyle == "0") "串码" else "数量"
        }
        fillInfoList()
        initBarcodeRecycler()
    }

    override fun initData() {
        // When the extra is missing, a message is shown and the activity finishes. preoutItem
        // stays null, so start loads nothing.
        if (intent.getSerializableExtra("intent_data") == null){
            shortShow("数据异常，请稍后再试")
            finish()
            return
        }
        // A missing extra returns above, so this cast only runs when the extra is present.
        preoutItem = intent.getSerializableExtra("intent_data") as PreoutItemBean
    }

    override fun onClick(v: View?) {
        // The back icon and the action icon both leave the screen. The cancel button only opens a
        // confirmation dialog, and the revoke request is sent from that dialog's callback.
        when (v?.id) {
            R.id.backIcon, R.id.ivActionOption -> {
                onBackPressed()
            }
            R.id.cancelButton -> {
                val confirmDialog = ConfirmDialog()
                confirmDialog.showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn :String?) {
                        cancelPreout()
                    }
                }, "取消", "确定", "是否确认撤销领用？").show()
            }
        }
    }
}
