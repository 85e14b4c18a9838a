/*
 * Lists the items of one sub-order and lets the user pick one to start after-sales on. initData
 * reads the order ids from the intent, registers both observers and builds the adapter over the
 * shared orderItems list, which initView then attaches, so the adapter must exist before initView
 * runs; start triggers the first load. A tapped item either opens the option dialog at once with
 * only-refund, or is stored in selectedItem while its count is fetched, and the count observer
 * builds the options. Picking an option opens the Flutter AfterSalesPage and closes this screen.
 */
package iot.chinamobile.iotchannel.storeManager.activity

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.view.ToastUtils
import reward.ObjectMapUtils
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.storeManager.AfterSalesHelper
import iot.chinamobile.iotchannel.storeManager.adapter.MarginItemDecoration
import iot.chinamobile.iotchannel.storeManager.adapter.OrderDetailAdapter
import iot.chinamobile.iotchannel.storeManager.adapter.OrderItemClickListener
import iot.chinamobile.iotchannel.storeManager.model.AfterSalesTypeEnum
import iot.chinamobile.iotchannel.storeManager.model.OrderDetailItem
import iot.chinamobile.iotchannel.storeManager.model.OrderDetailSubInfo
import iot.chinamobile.iotchannel.storeManager.viewModel.OrderDetailViewModel
import iot.chinamobile.iotchannel.utils.openFlutterPage
import iot.chinamobile.iotchannel.widget.DialogHelper
import kotlinx.android.synthetic.main.activity_select_after_sales_product.*

class SelectAfterSalesProductActivity : BaseActivity(), View.OnClickListener, OrderItemClickListener{

    private lateinit var viewModel: OrderDetailViewModel
    private lateinit var mAdapter: OrderDetailAdapter
    
    private var mainOrderId = ""
    private var subOrderId = ""

    //列表数据源
    private val orderItems = ArrayList<OrderDetailItem>()

    // Set by each successful detail load; onItemClick and the count observer dereference it with
    // `!!`, so they depend on a detail having arrived.
    private var subOrderInfo: OrderDetailSubInfo?= null

    // Holds the tapped item between loadItemCount and the count observer, which reads it with
    // `!!`.
    private var selectedItem: OrderDetailItem ?= null

    override fun layoutId(): Int {
        return R.layout.activity_select_after_sales_product
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshList(success: Boolean) {
        // 刷新列表
        mAdapter.notifyDataSetChanged()
        // The empty view appears only when the detail result was null; a loaded sub-order with no
        // items still hides it.
        emptyView.visibility = if (success) View.GONE else View.VISIBLE
    }

    override fun initData() {

        viewModel = ViewModelProvider(this)[OrderDetailViewModel::class.java]

        mainOrderId = intent.getStringExtra("intent_data_main_order") ?: ""
        subOrderId = intent.getStringExtra("intent_data_sub_order") ?: ""

        viewModel.orderDetailLiveData.observe(this){ orderDetailBean ->
            if (orderDetailBean != null) {
                // Cleared first so a reload from tv_refresh replaces the rows instead of appending
                // them.
                orderItems.clear()
                // Only the first sub-order in the result is shown.
                subOrderInfo = orderDetailBean.data.orderSubInfos[0]

                // The adapter receives status and category before refreshList redraws the rows.
                mAdapter.subOrderStatus = subOrderInfo!!.subOrderStatus
                mAdapter.subOrderCat = subOrderInfo!!.subOrderCatVo

                subOrderInfo!!.orderItems.let { list ->

                    if (list.isNotEmpty()) {
                        orderItems.addAll(list)

                    }

                }
                refreshList(true)
            } else {
                refreshList(false)
            }
        }

        viewModel.itemCountLiveData.observe(this) { count ->

            if (count == null) return@observe
            val subOrderCat =  subOrderInfo!!.subOrderCatVo

            val managerStyle = selectedItem!!.managerStyle
            val subOrderStatus = subOrderInfo!!.subOrderStatus

            // Cat "61"/status "05" needs a managed style; cat "67" with status "03", "04", "15" or
            // "05" accepts any style. In both, subOrderType "04" allows replacement only,
            // otherwise returns and replacement. Example: cat "67", status "04", type "01" gives
            // both options; any other combination gives null.
            val afterContentList: ArrayList<AfterSalesTypeEnum>? = when {
                subOrderCat == "61" && subOrderStatus == "05" && AfterSalesHelper.isManagedStyle(managerStyle) -> {
                    if (subOrderInfo!!.subOrderType == "04" ) {
                        //只能换货
                        arrayListOf(AfterSalesTypeEnum.REPLACEMENT)
                    } else {
                        //只能退货 和 换货
                        arrayListOf(AfterSalesTypeEnum.RETURNS_AND_REFUNDS, AfterSalesTypeEnum.REPLACEMENT)
                    }
                }

                subOrderCat == "67" && (subOrderStatus == "03" || subOrderStatus == "04" || subOrderStatus == "15" || subOrderStatus == "05") -> {

                    if (subOrderInfo!!.subOrderType == "04" ) {
                        //只能换货
                        arrayListOf(AfterSalesTypeEnum.REPLACEMENT)
                    } else {
                        //只能退货 和 换货
                        arrayListOf(AfterSalesTypeEnum.RETURNS_AND_REFUNDS, AfterSalesTypeEnum.REPLACEMENT)
                    }
                }

                else -> null
            }
            // A count of zero or less drops replacement: cat "61", type "04", count 0 leaves an
            // empty list, so the toast shows and the dialog still opens with no options.
            afterContentList?.let { list ->
                if (count <= 0) {
                    list.remove(AfterSalesTypeEnum.REPLACEMENT)
                }

                if (list.isEmpty()) {
                    ToastUtils.showLong("可换货数量不足！请联系管理员！")
                }

                val dialogTitle = resources.getString(R.string.title_order_detail_dialog_title)
                showAfterSalesDialog(dialogTitle, list, selectedItem!!)
            }?:ToastUtils.showShort("神奇！你怎么走到这里的！")

        }

        // Shares orderItems with the observer above, so rows added there appear on the next
        // notifyDataSetChanged.
        mAdapter = OrderDetailAdapter(this, orderItems, this)
    }

    private fun showAfterSalesDialog(dialogTitle: String, afterContentList: ArrayList<AfterSalesTypeEnum>, item: OrderDetailItem) {
        val dialogUtils = DialogHelper()
        val dialog = dialogUtils.showAfterSalesDialog(dialogTitle, this, afterContentList, object : DialogHelper.OnAfterSalesSelectListener {
            override fun onAfterSalesTypeSelected(data: AfterSalesTypeEnum) {
                val subOrderCat =  subOrderInfo!!.subOrderCatVo
                val subOrderStatus = subOrderInfo!!.subOrderStatus


                // Both fees fall back to "0.00" when null; the selected enum is passed as its
                // index.
                openFlutterPage(
                    "AfterSalesPage",
                    hashMapOf<String, Any>(
                        "productDetails" to ObjectMapUtils.getObjectWithoutNullToMap(item),
                        "paramsDetails" to mapOf(
                            "afterSalesType" to  data.index,
                            "subOrderStatus" to subOrderStatus,
                            "subOrderCat" to subOrderCat,
                            "orderLogisticsFee" to (subOrderInfo?.subOrderLogisticsFee?.toString() ?: "0.00"),
                            "orderLogisticsFeeReturn" to (subOrderInfo?.orderLogisticsFeeReturn?.toString() ?: "0.00")
                        )
                    )
                )

                // Closing after launching means leaving the Flutter page does not return to this
                // list.
                finish()
            }
        })
        dialog.show()
    }

    override fun initView() {

        titleView.text = "选择售后商品"
        
        iv_action_back.setOnClickListener(this)

        val manager = LinearLayoutManager(this)
        recyclerView.layoutManager = manager
        recyclerView.addItemDecoration(MarginItemDecoration())
        recyclerView.adapter = mAdapter

        tv_refresh.setOnClickListener(this)
    }

    override fun start() {
        viewModel.loadOrderDetail(mainOrderId, subOrderId)
    }

    override fun onClick(v: View?) {
        v?.apply {
            when (id) {

                R.id.iv_action_back -> {
                    onBackPressed()
                }

                R.id.tv_refresh -> {
                    // Reloads with the same ids read in initData.
                    viewModel.loadOrderDetail(mainOrderId, subOrderId)
                }

            }

        }
    }

    // Two status and style pairs offer only-refund directly without a count request: cat "67" with
    // status "02" and a managed style, and cat "61" with status "05" and an unmanaged style. Every
    // other tap goes through loadItemCount.
    override fun onItemClick(clickData: OrderDetailItem) {
        //申请售后

        val subOrderCat =  subOrderInfo!!.subOrderCatVo
        val managerStyle = clickData.managerStyle

        if (subOrderCat == "67") {
            if (subOrderInfo!!.subOrderStatus == "02" && AfterSalesHelper.isManagedStyle(managerStyle) ) {
                //只提供仅退款
                val dialogTitle = resources.getString(R.string.title_order_detail_dialog_title)
                showAfterSalesDialog(dialogTitle, arrayListOf(AfterSalesTypeEnum.ONLY_REFUND), clickData)
                return
            }
        }

        if (subOrderCat== "61" && subOrderInfo!!.subOrderStatus == "05" && !AfterSalesHelper.isManagedStyle(managerStyle)) {
            //只提供仅退款
            val dialogTitle = resources.getString(R.string.title_order_detail_dialog_title)
            showAfterSalesDialog(dialogTitle, arrayListOf(AfterSalesTypeEnum.ONLY_REFUND), clickData)
            return
        }

        // Must be stored before the request because the count observer reads it when the result
        // arrives.
        selectedItem = clickData
        viewModel.loadItemCount(clickData.orderItemId)

    }

}
