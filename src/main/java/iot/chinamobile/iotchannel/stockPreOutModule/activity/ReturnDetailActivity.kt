/*
 * Shows one return order: the order passed in the intent fills a summary list and a cancel button,
 * and a request by its orderid fills one or two product lists. initData stores the order in item,
 * which every other method reads. start requests the detail and builds adapters over
 * sellableDetails and unsellableDetails, which loadDetail fills and refreshes. mangerStyle "0"
 * splits products into sellable and unsellable lists keyed by serial number, while other values
 * use one list keyed by quantity. Cancelling asks for confirmation, calls the revoke endpoint and
 * leaves the screen after a success dialog.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.InfoAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.api.StockPreOutApiManager
import iot.chinamobile.iotchannel.stockPreOutModule.model.AppTerminalDetailBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.DetailBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.InfoBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.PreoutItemBean
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.MyRecyclerView
import typesupport.ViewHolder

class ReturnDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * The order from the intent; null until initData runs, and read with !! in start and
     * cancelReturn.
     */
    private var item: PreoutItemBean? = null
    /**
     * Rows for the sellable list; loadDetail appends to it and the adapter built in
     * setupRecyclerViews displays it.
     */
    private val sellableDetails = arrayListOf<AppTerminalDetailBean>()
    /**
     * Rows for the unsellable list, filled only when mangerStyle is "0".
     */
    private val unsellableDetails = arrayListOf<AppTerminalDetailBean>()

    override fun layoutId(): Int {
        return R.layout.activity_stock_preout_detail
    }

    override fun initData() {
        // The extra must be present and hold a PreoutItemBean; a missing extra makes the non-null
        // cast throw.
        item = intent.getSerializableExtra("intent_data") as PreoutItemBean
    }

    override fun start() {
        loadDetail(item!!.orderid)
        setupRecyclerViews()
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "返还单详情"
        findViewById<TextView>(R.id.infoTitle).text = "返还信息"
        findViewById<TextView>(R.id.cancelButton).text = "撤销返还"

        findViewById<ImageView>(R.id.backIcon).setOnClickListener(this)
        findViewById<TextView>(R.id.cancelButton).setOnClickListener(this)

        // 根据库存管理方式设置可售商品标题
        item?.let { detail ->
            if (detail.mangerStyle == "0") {
                // With mangerStyle "0" products are tracked by serial number, so both sections
                // show and the column reads serial; otherwise one section shows and the column
                // reads quantity.
                findViewById<TextView>(R.id.sellableTitle).text = "返还可售商品信息"
                findViewById<TextView>(R.id.unsellableTitle).text = "返还不可售商品信息"
                findViewById<LinearLayout>(R.id.unsellableContainer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.quantityLabel).text = "串码"
            } else {
                findViewById<TextView>(R.id.sellableTitle).text = "返还商品信息"
                findViewById<LinearLayout>(R.id.unsellableContainer).visibility = View.GONE
                findViewById<TextView>(R.id.quantityLabel).text = "数量"
            }
        }

        // Like the block above, showInfoList shows nothing when item is null.
        showInfoList()
    }

    private fun setupRecyclerViews() {
        // 设置可售商品列表
        findViewById<MyRecyclerView>(R.id.sellableList).layoutManager = LinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.sellableList).adapter = object :
            BaseRecyclerAdapter<AppTerminalDetailBean>(this, sellableDetails, R.layout.item_stock_barcode) {
            override fun bindItem(holder: ViewHolder, data: AppTerminalDetailBean, position: Int) {
                holder.setText2(R.id.tvSpec, data.skuNameApp)
                // Matches the column label set in initView: devsno under mangerStyle "0", number
                // otherwise.
                holder.setText2(R.id.tvBarcode, if (item?.mangerStyle == "0") data.devsno else data.number)
                // Rows are numbered in reverse: with 3 rows, position 0 shows 3 and position 2
                // shows 1.
                holder.setText2(R.id.tvIndex, (sellableDetails.size - position).toString())
            }
        }

        // 设置不可售商品列表
        findViewById<MyRecyclerView>(R.id.unsellableList).layoutManager = LinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.unsellableList).adapter = object :
            BaseRecyclerAdapter<AppTerminalDetailBean>(this, unsellableDetails, R.layout.item_stock_barcode) {
            override fun bindItem(holder: ViewHolder, data: AppTerminalDetailBean, position: Int) {
                holder.setText2(R.id.tvSpec, data.skuNameApp)
                // This list is only visible under mangerStyle "0", so it always shows devsno.
                holder.setText2(R.id.tvBarcode, data.devsno)
                holder.setText2(R.id.tvIndex, (unsellableDetails.size - position).toString())
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view or any other id matches no branch and does nothing.
        when (v?.id) {
            R.id.backIcon -> {
                finish()
            }

            R.id.cancelButton -> {
                showCancelReturnDialog()
            }
        }
    }

    private fun loadDetail(orderid: String) {
        val params = mapOf("orderid" to orderid)
        StockPreOutApiManager.stockPreoutApi
            .getReleaseDetail(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<DetailBean>() {
                @SuppressLint("NotifyDataSetChanged")
                override fun handleData(data: DetailBean) {
                    // A null or empty list returns early, leaving both lists empty and
                    // unrefreshed.
                    if (data.appTerminalDetailBean.isNullOrEmpty()) {
                        return
                    }
                    // Under mangerStyle "0", rows with terminalState "7" are sellable and every
                    // other state, null included, is unsellable; states 7, 3, 7 give two sellable
                    // rows and one unsellable.
                    if (item?.mangerStyle == "0") {
                        // 分类可售和不可售商品
                        data.appTerminalDetailBean.forEach { detail ->
                            if (detail.terminalState == "7") {
                                sellableDetails.add(detail)
                            } else {
                                unsellableDetails.add(detail)
                            }
                        }
                        findViewById<MyRecyclerView>(R.id.sellableList).adapter?.notifyDataSetChanged()
                        findViewById<MyRecyclerView>(R.id.unsellableList).adapter?.notifyDataSetChanged()
                    } else {
                        // Without the split every row goes into the sellable list, since initView
                        // hides the unsellable container in this mode.
                        sellableDetails.addAll(data.appTerminalDetailBean)
                        findViewById<MyRecyclerView>(R.id.sellableList).adapter?.notifyDataSetChanged()
                    }
                }

                override fun showError(errorMsg: String) {
                    // On failure the lists keep what they held and only a short message is shown.
                    shortShow(errorMsg)
                }
            })
    }

    private fun showInfoList() {
        item?.let { detail ->
            val infoList = arrayListOf<InfoBean>()
            // The order of these eight entries is fixed: indexes 3, 4 and 7 are placeholders for
            // start time, completion time and status that the when below fills, so adding or
            // moving an entry means shifting those indexes.
            infoList.add(InfoBean("返还单号", detail.orderid))
            infoList.add(InfoBean("发起人员", detail.initiator))
            infoList.add(InfoBean("发起仓库", detail.storename))
            infoList.add(InfoBean("返还发起时间", ""))
            infoList.add(InfoBean("返还完成时间", ""))
            infoList.add(InfoBean("返还人员", detail.receiver))
            infoList.add(InfoBean("返还数量", detail.allsum.toString()))
            infoList.add(InfoBean("返还状态", ""))

            // 根据状态设置相关信息
            when (detail.status) {
                "1" -> {
                    // Status "1" means awaiting confirmation: no completion time yet and the
                    // cancel button stays visible.
                    infoList[3].key = detail.inittime
                    infoList[4].key = "——"
                    infoList[7].key = "待确认"
                    findViewById<RelativeLayout>(R.id.cancelContainer).visibility = View.VISIBLE
                }
                "2" -> { // 已拒绝
                    // The finished states "2", "3" and "4" all show the receive time and hide the
                    // cancel button.
                    infoList[3].key = detail.inittime
                    infoList[4].key = detail.receivetime
                    infoList[7].key = "已拒绝"
                    findViewById<RelativeLayout>(R.id.cancelContainer).visibility = View.GONE
                }
                "3" -> { // 已确认
                    infoList[3].key = detail.inittime
                    infoList[4].key = detail.receivetime
                    infoList[7].key = "已确认"
                    findViewById<RelativeLayout>(R.id.cancelContainer).visibility = View.GONE
                }
                "4" -> { // 已撤销
                    infoList[3].key = detail.inittime
                    infoList[4].key = detail.receivetime
                    infoList[7].key = "已撤销"
                    findViewById<RelativeLayout>(R.id.cancelContainer).visibility = View.GONE
                }
                else -> {
                    // Any other status, null included, is shown like "1": pending, with cancel
                    // available.
                    infoList[3].key = detail.inittime
                    infoList[4].key = "——"
                    infoList[7].key = "待确认"
                    findViewById<RelativeLayout>(R.id.cancelContainer).visibility = View.VISIBLE
                }
            }

            findViewById<MyRecyclerView>(R.id.infoList).layoutManager = LinearLayoutManager(this)
            findViewById<MyRecyclerView>(R.id.infoList).adapter =
                InfoAdapter(this, infoList, R.layout.item_info)
        }
    }

    private fun showCancelReturnDialog() {
        val dialog = ConfirmDialog()
        val listener = object : ConfirmDialog.OnCompleteListener {
            override fun onClickComplete(content: String?, btn: String?) {
                // content and btn are ignored, so any call of onClickComplete starts the revoke
                // request.
                cancelReturn()
            }
        }
        dialog.showDoubleDialog(this, listener, "取消", "确定", "是否确认撤销返还？").show()
    }

    private fun cancelReturn() {
        // The loading dialog is hidden on both the success and the error path below.
        showLoadingDialog("撤销中", true)
        val params = mapOf("orderid" to item!!.orderid)
        StockPreOutApiManager.stockPreoutApi
            .revokeRelease(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<String>() {
                override fun handleData(data: String) {
                    hideLoadingDialog()
                    val dialog = ConfirmDialog()
                    val listener = BackPressListener(this@ReturnDetailActivity)
                    // Leaving the screen waits for the user to confirm this dialog, through
                    // BackPressListener.
                    dialog.showSingleDialog(this@ReturnDetailActivity, listener, "确定", "撤销成功!").show()
                }

                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }
            })
    }

    /**
     * A nested, not inner, class, so it reaches the activity only through the reference passed in;
     * it ignores its arguments and triggers the back action.
     */
    class BackPressListener(private val activity: ReturnDetailActivity) : ConfirmDialog.OnCompleteListener {
        override fun onClickComplete(content: String?, btn: String?) {
            activity.onBackPressed()
        }
    }
}
