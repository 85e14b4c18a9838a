/*
 * Runs a store sales screen for retail or wholesale orders. Goods enter the cart by scanned or
 * hand-typed codes that the ViewModel checks, then appear in a list where quantity, unit price and
 * coupon can be changed. The sales employee and the customer are picked in other screens and
 * returned through onActivityResult into subOrderInfo. On submit, the cart is grouped by skuCode
 * into order items, posted with the store and payee data, and a successful response opens the
 * payment screen. viewModel.goods is the one cart list that the adapter, totals, validation and
 * submission all read, and initView depends on saleType and viewModel, which initData sets.
 */
package iot.chinamobile.iotchannel.storeManager.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.SpUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter

import com.google.gson.Gson

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.helper.PayChannelExtractor
import iot.chinamobile.iotchannel.homeModule.model.StoreBean
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnActivity
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderInputUserInfoActivity
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager
import iot.chinamobile.iotchannel.saleManagerModule.model.ComsumerBean
import iot.chinamobile.iotchannel.saleManagerModule.model.CustomUserInfoBean
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayInfoBean
import iot.chinamobile.iotchannel.stationBarterModule.model.InfoData
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutOrganListActivity
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import iot.chinamobile.iotchannel.storeManager.adapter.PairInfoAdapter
import iot.chinamobile.iotchannel.storeManager.api.StoreManager
import iot.chinamobile.iotchannel.storeManager.model.CouponBean
import iot.chinamobile.iotchannel.storeManager.model.CouponTempBean
import iot.chinamobile.iotchannel.storeManager.model.Goods
import iot.chinamobile.iotchannel.storeManager.model.OrderInfoBean
import iot.chinamobile.iotchannel.storeManager.model.OrderItem
import iot.chinamobile.iotchannel.storeManager.model.OrderSubInfo
import iot.chinamobile.iotchannel.storeManager.model.PairDataBean
import iot.chinamobile.iotchannel.storeManager.model.StoreGoodsBean
import iot.chinamobile.iotchannel.storeManager.model.StoreSubmitOrderBean
import iot.chinamobile.iotchannel.storeManager.model.SubmitSuccessBean
import iot.chinamobile.iotchannel.storeManager.viewModel.StoreInputOrderViewModel
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import iot.chinamobile.iotchannel.utils.MoneyUtils
import iot.chinamobile.iotchannel.widget.AddNumView
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.MyRecyclerView
import iot.chinamobile.iotchannel.widget.StationBarterDialogs

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import typesupport.ViewHolder
import iot.chinamobile.iotchannel.storeManager.model.alterPrice

/**
 * Each cart edit, whether add, delete, quantity, price or coupon, ends by refreshing the adapter
 * and calling updateTotalPrice, which also controls whether the submit button is enabled.
 */
class StoreInputOrderInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Built in initView over the list returned by viewModel.goods; every change goes through
     * viewModel.goods and then notifyDataSetChanged.
     */
    private var goodsAdapter: BaseRecyclerAdapter<Goods>? = null
    /**
     * Last customer returned by the user-info screen; it is sent back to that screen so the form
     * opens prefilled.
     */
    private var selectedCustomer: ComsumerBean? = null
    /**
     * Created on the first showBuyerInfo call that has rows, then reused by swapping its data.
     */
    private var buyerInfoAdapter: PairInfoAdapter? = null

    /**
     * Assigned in initData; it holds the cart and emits validated goods through
     * storeGoodsLiveData.
     */
    lateinit var viewModel: StoreInputOrderViewModel

    // 默认提交订单的数据结构
    private val submitOrderBean = StoreSubmitOrderBean()
    /**
     * Collects the employee from request 311 and the customer from request 111, and submitOrder
     * fills it and reuses it across submit attempts.
     */
    private val subOrderInfo = OrderSubInfo()
    /**
     * Net order amount: the rounded gross minus coupon discounts. validateOrder rejects it when it
     * is negative.
     */
    private var totalPrice: BigDecimal = BigDecimal(0)
    /**
     * Store code from the launching intent, reused as dept, shop, hall shop and room store id on
     * submit and as a request header.
     */
    private var deptCode = ""
    /**
     * Either "零售" (retail) or "批发" (wholesale). It picks the title, the price rule in
     * getSalePrice, the price-change reference and the order type code.
     */
    private var saleType = ""
    private var deptName = ""
    /**
     * Per-session coupon cache keyed by offlineGoodsId, so each goods asks the server at most once
     * after a non-empty-key response.
     */
    private val couponTempList = ArrayList<CouponTempBean>()

    override fun start() {
        // Subscribes to validated goods once; results arrive after submitBarCodes is called from
        // onActivityResult.
        observeViewModel()
    }

    override fun initData() {
        // Must run before initView, because the adapter there reads viewModel.goods.
        viewModel = ViewModelProvider(this).get(StoreInputOrderViewModel::class.java)

        intent?.apply {
            // All three extras are required; the !! throws when the launcher omits any of them.
            deptCode = getStringExtra("store_dept")!!
            saleType = getStringExtra("sale_type")!!
            deptName = getStringExtra("store_dept_name")!!
        }
    }

    override fun initView() {
        findViewById<RelativeLayout>(R.id.btn_hand_input).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_add_userinfo).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_add_sale_emp).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_submit_order).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_scan_add).setOnClickListener(this)

        // Only wholesale shows the customer-info header; retail keeps its space but hides it.
        if(saleType == "零售"){
            findViewById<TextView>(R.id.title).text = "门店零售"
            findViewById<TextView>(R.id.tv_user_userinfo_header).visibility = View.INVISIBLE
        }else{
            findViewById<TextView>(R.id.title).text = "门店批发"
            findViewById<TextView>(R.id.tv_user_userinfo_header).visibility = View.VISIBLE
        }

        // Initial total before any goods; updateTotalPrice later replaces it with the formatted
        // amount.
        findViewById<TextView>(R.id.tv_order_total_price).text = "0"


        // 设置列表适配器
        val goodsList: ArrayList<Goods> = viewModel.goods
        goodsAdapter = object : BaseRecyclerAdapter<Goods>(this, goodsList, R.layout.layout_order_goods_scan_item) {

            // Binds one cart line: labels, price, stock limit, quantity stepper, delete, price
            // edit, image, discount and coupon button.
            override fun bindItem(holder: ViewHolder, data: Goods, position: Int) {
                with(holder) {
                    val skuPrice = itemView.findViewById<TextView>(R.id.tv_price)
                    val skuName = itemView.findViewById<TextView>(R.id.tv_name)
                    val tvUsableNum = itemView.findViewById<TextView>(R.id.tv_usable_num)

                    setText2(R.id.tv_spec_name, JsonApkUtils.joinSpecificValues(data.skuAttr))
                    // Shown price comes from getSalePrice(saleType) with two decimals, e.g. 12.5
                    // shows as "¥12.50".
                    setText2(R.id.tv_price, "¥" + DecimalFormat("#0.00").format(data.getSalePrice(saleType)))

                    val layout_add_num = itemView.findViewById<AddNumView>(R.id.layout_add_num)

                    // Serial-number goods (inventoryManage 0) stand for a single device, so stock
                    // is hidden and the stepper is disabled. Batch goods allow quantities up to
                    // stockNum, or 0 when it is null.
                    if (data.inventoryManage == 0) { // 序列号商品不显示库存
                        tvUsableNum.visibility = View.GONE
                        skuName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.mipmap.icon_lable_sn), null, null, null)
                        setText2(R.id.tv_name, data.spuName)
                        layout_add_num.setEnable(false)

                        setText2(R.id.tv_sn, "串码：" + data.barCode)

                    } else {
                        setText2(R.id.tv_name, data.spuName)
                        setText2(R.id.tv_sn, "条码：" + data.barCode)
                        tvUsableNum.visibility = View.VISIBLE
                        tvUsableNum.text = "可用库存: " + data.stockNum
                        // With a null stock count the maximum becomes 0 while the minimum below is
                        // 1.
                        layout_add_num.setMaxValue(data.stockNum ?: 0)

                        skuName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.mipmap.icon_lable_batch), null, null, null)

                        layout_add_num.setEnable(true)
                    }

                    layout_add_num.setMinValue(1)
                    // Quantity changes update buyNum in place, redraw this line's discount as
                    // couponPrice × quantity, and recompute the order total.
                    layout_add_num.setListener { currentValue ->
                        data.buyNum = currentValue
                        val disPrice = data.couponPrice.multiply(BigDecimal(data.buyNum))
                        itemView.findViewById<TextView>(R.id.tv_discount_money).text = java.lang.String.format(getString(R.string.string_rmb), MoneyUtils.formatBigDecimal(disPrice))
                        updateTotalPrice()
                    }

                    // A freshly added line has buyNum 0, so it is raised to 1 in the list before
                    // the stepper shows it.
                    if (data.buyNum == 0) {
                        viewModel.goods[position].buyNum = 1
                    }
                    layout_add_num.setCurrentValue(data.buyNum)

                    // 处理删除按钮
                    itemView.findViewById<Button>(R.id.btn_delete).setOnClickListener {
                        // Deletes only after confirmation, then redraws the whole list and total,
                        // since positions after the removed line shift.
                        ConfirmDialog().showDoubleDialog(this@StoreInputOrderInfoActivity, object : ConfirmDialog.OnCompleteListener {
                            @SuppressLint("NotifyDataSetChanged")
                            override fun onClickComplete(content: String?, btn: String?) {
                                // Removes by the position captured when this row was bound.
                                viewModel.goods.removeAt(position)
                                goodsAdapter!!.notifyDataSetChanged()
                                updateTotalPrice()
                            }
                        }, "取消", "确认", "是否确认删除？", "").show()
                    }

                    // 修改售价
                    skuPrice.setOnClickListener {
                        // Opens the price editor bounded by the min and max change prices for the
                        // sale type, prefilled with the default and current price rounded to two
                        // decimals.
                        ConfirmDialog().showPriceEditDialog(this@StoreInputOrderInfoActivity, object : ConfirmDialog.OnCompleteListener {
                            override fun onClickComplete(content: String?, btn: String?) {
                                // The label is updated at once with the raw input; the list
                                // refresh below redraws it from the stored price.
                                skuPrice.setText(java.lang.String.format(getString(R.string.string_rmb), content))

                                // Non-numeric input leaves the stored price unchanged; only the
                                // label text above changes.
                                val newPrice = content?.toDoubleOrNull()

                                if (newPrice != null) {
                                    // Applies the new price to every line with the same skuId, so
                                    // separate serial lines of one SKU share the edited price.
                                    for ((index, goods) in viewModel.goods.withIndex()) {
                                        if (goods.skuId == data.skuId) {
                                            // Input "9.995" is stored as 10.0 after HALF_UP
                                            // rounding to two places.
                                            viewModel.goods[index].advicePrice = BigDecimal(content)
                                                .setScale(2, java.math.RoundingMode.HALF_UP)
                                                .toDouble()

                                            // Marks the line as altered when the new price differs
                                            // from the reference. Retail compares with
                                            // defaultPrice; wholesale compares with tradePriceMax
                                            // and uses defaultPrice only when tradePriceMax is
                                            // null. This code never resets the flag to false.
                                            if(saleType == "零售"){
                                                if (newPrice != goods.defaultPrice) {
                                                    viewModel.goods[index].alterPrice = true
                                                }
                                            }else{
                                                if(goods.tradePriceMax != null){
                                                    if (goods.tradePriceMax != newPrice) {
                                                        viewModel.goods[index].alterPrice = true
                                                    }
                                                }else{
                                                    if (newPrice != goods.defaultPrice) {
                                                        viewModel.goods[index].alterPrice = true
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    goodsAdapter!!.notifyDataSetChanged()
                                    updateTotalPrice()
                                }

                            }
                        }, data.getChangePriceMin(saleType), data.getChangePriceMax(saleType), data.getDefaultByType(saleType), data.getSalePrice(saleType).setScale(2, java.math.RoundingMode.HALF_UP).toDouble()).show()
                    }

                    // Image URL is the base URL, then "image", then the goods' relative image
                    // path.
                    loadImage(R.id.iv_thumbnail, Constact.getBaseUrl() + "image" + data.goodsImage, context)

                    // Discount shown at bind time, e.g. couponPrice 3.00 × buyNum 2 gives
                    // "-¥6.00".
                    val disPrice = data.couponPrice.multiply(BigDecimal(data.buyNum))
                    itemView.findViewById<TextView>(R.id.tv_discount_money).text = "-¥" + disPrice.toString()

                    // Throttled so quick repeated taps don't open several coupon dialogs or
                    // requests.
                    bindThrottledClick(itemView.findViewById<View>(R.id.tv_btn)) {
                        loadCouponsForGoods(data)
                    }
                }
            }
        }
        findViewById<MyRecyclerView>(R.id.rlv_video_info).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<MyRecyclerView>(R.id.rlv_video_info).adapter = goodsAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 扫码返回
        if (resultCode == RESULT_OK && requestCode == 100) {
            val jsonFile = data?.getStringExtra("result_qrcode")
            if (!jsonFile.isNullOrEmpty()) {
                showLoadingDialog("校验串码中...", false)
                viewModel.submitBarCodes(deptCode, jsonFile)
            }
        }
        // 员工选择返回
        if (resultCode == RESULT_OK && requestCode == 311) {
            // Employee result (311) fills both the visible name and the employee fields required
            // by validateOrder.
            val employeeBean = data?.getSerializableExtra("intent_data") as EmployeeBean
            findViewById<LinearLayout>(R.id.layout_sale_employee).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tip_sale_employee).visibility = View.GONE
            findViewById<TextView>(R.id.et_sale_emp_name).text = employeeBean.employeeName
            subOrderInfo.employeeId = employeeBean.userId
            subOrderInfo.employeeName = employeeBean.employeeName
            // A missing employee number is stored as an empty string.
            subOrderInfo.employeeNo = employeeBean.employeeNo ?: ""
            subOrderInfo.employeeTel = employeeBean.phone
            subOrderInfo.employeeDeptName = employeeBean.deptName
            subOrderInfo.employeeDeptCode = employeeBean.deptCode
        }
        // 客户信息返回
        if (resultCode == RESULT_OK && requestCode == 111) {
            // Customer result (111) is mapped into the audit-info bean that wholesale validation
            // requires and that the buyer summary reads.
            selectedCustomer = data?.getSerializableExtra("serializableValue") as ComsumerBean
            val userinfo = CustomUserInfoBean()

            userinfo.customerCountry = selectedCustomer!!.customerCountry
            userinfo.consigneeRealname = selectedCustomer!!.customerName
            userinfo.consigneeTelphone = selectedCustomer!!.cellphone
            userinfo.customerPrivince = selectedCustomer!!.provinceCode
            userinfo.consigneeAdress = selectedCustomer!!.address
            userinfo.broadbandAccount = selectedCustomer!!.broadbandAccount
            userinfo.customerArea = selectedCustomer!!.countyCode
            userinfo.customerCity = selectedCustomer!!.cityCode
            userinfo.sex = selectedCustomer!!.sex
            userinfo.enterpriseName = selectedCustomer!!.enterpriseName
            userinfo.customerType = selectedCustomer!!.customerType
            userinfo.enterpriseTaxCode = selectedCustomer!!.enterpriseTaxCode

            subOrderInfo.subCustomerNote = selectedCustomer!!.customerNote
            subOrderInfo.orderAuditbizInfo = userinfo

            showBuyerInfo()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeViewModel() {
        viewModel.storeGoodsLiveData.observe(this) { data ->
            onGoodsLoaded(data)
        }
    }

    /**
     * Handles checked codes: rejected and duplicate codes go into one error dialog, accepted goods
     * are appended to the cart, then the list and total refresh. A null result only hides the
     * loader and refreshes.
     */
    private fun onGoodsLoaded(data: StoreGoodsBean?) {
        hideLoadingDialog()
        val errList = ArrayList<InfoData>()

        data?.let {
            // 未上架的串码
            if (it.errDevsno.isNotEmpty()) {
                for (err_device in it.errDevsno) {
                    // Each error row carries only the device code and a reason: "未上架" (not listed)
                    // or "不存在或被预占" (missing or reserved) below.
                    errList.add(InfoData("", "", err_device, "未上架"))
                }
            }

            // 不存在或被预占的串码
            if (it.noStockDevsno.isNotEmpty()) {
                for (device in it.noStockDevsno) {
                    // Empty codes in the no-stock list are skipped, so they create no blank error
                    // rows.
                    if (device.isNotEmpty()) {
                        errList.add(InfoData("", "", device, "不存在或被预占"))
                    }
                }
            }

            // 解析商品信息
            for (goods in ArrayList(it.goods)) {
                // Keeps the server price as defaultPrice before any override, so later price edits
                // compare against the original.
                goods.defaultPrice = goods.advicePrice


                //判断同一规格不同条码是否有改价重新赋值价格
                val anyGod = viewModel.goods.find { it.barCode == goods.barCode }
                // A barcode already in the cart is reported as "已添加" (already added) and dropped.
                // A new barcode of a SKU whose price was edited takes the edited price and the
                // altered flag, so one SKU keeps one price.
                if(anyGod == null){
                    val newGoods = viewModel.goods.find { it.skuId == goods.skuId }
                    if(newGoods != null && newGoods?.alterPrice == true){
                        goods.advicePrice = newGoods.advicePrice
                        goods.alterPrice = newGoods.alterPrice
                    }
                }else{
                    errList.add(InfoData("", "", goods.barCode, "已添加"))
                    it.goods.remove(goods)
                }
            }

            //添加优惠券
            for (newGoods in it.goods) {
                // New goods take the coupon of an existing line with the same skuId; when none
                // exists, activeInfo becomes null.
                val activty = viewModel.goods.find { it.skuId == newGoods.skuId }
                newGoods.activeInfo = activty?.activeInfo
            }

            // Appended after the existing lines, so earlier quantities and edits stay intact.
            viewModel.goods.addAll(it.goods)
        }

        if (errList.size > 0) {
            StationBarterDialogs.Builder(this, errList)
                .create()
                .show()
        }

        goodsAdapter?.notifyDataSetChanged()
        updateTotalPrice()
    }

    /**
     * Checks every line, not just the first bad one, and shows a toast for each line whose unit
     * sale price is below its couponPrice.
     */
    private fun validateDiscounts(): Boolean {
        var res = true

        viewModel.goods.forEach {
            // compareTo returns -1 only when the price is strictly lower, so a price equal to the
            // coupon passes.
            if (it.getSalePrice(saleType).compareTo(it.couponPrice) == -1) {
                res = false
                shortShow("${it.skuName}的抵扣金额不大于商品单价")
            }
        }

        return res
    }

    /**
     * Serves the coupon dialog from couponTempList when an entry for this offlineGoodsId exists;
     * otherwise it asks the server.
     */
    private fun loadCouponsForGoods(goodsInfoBean: Goods) {
        // 优先使用缓存数据，缓存没有才请求接口
        val localCoupon = couponTempList.firstOrNull {
            it.offlineGoodsId == goodsInfoBean.offlineGoodsId
        }
        if (localCoupon != null) {
            showCouponDialog(goodsInfoBean, localCoupon.couponList)
        } else {
            fetchCoupons(goodsInfoBean)
        }
    }

    /**
     * Checks in order and stops at the first failure: non-empty cart, chosen employee with dept
     * code, customer info for wholesale, per-line discounts, then a non-negative total.
     */
    private fun validateOrder(): Boolean {
        if (viewModel.goods.size < 1) {
            shortShow("请添加商品后在提交")
            return false
        }
        if (subOrderInfo.employeeId.isEmpty() || subOrderInfo.employeeDeptCode.isEmpty()) {
            shortShow("请选择销售人员")
            return false
        }
        if (saleType == "批发" && subOrderInfo.orderAuditbizInfo == null) {
            shortShow("请填写客户收获信息后再提交")
            return false
        }
        if(!validateDiscounts()){
            return false
        }
        // totalPrice is the net after discounts, so this catches discounts larger than the gross,
        // e.g. gross 10.00 with discount 12.00 gives -2.00.
        if(totalPrice.compareTo(BigDecimal.ZERO) == -1){
            shortShow("抵扣金额不能大于订单总额,请修改抵扣后提交")
            return false
        }
        return true
    }

    /**
     * Requests coupons for one goods by posting its offlineGoodsId in a single-element "ids" list;
     * the response maps offlineGoodsId to coupons.
     */
    private fun fetchCoupons(b: Goods) {
        val params = HashMap<String, Any>()
        val ids = arrayListOf(b.offlineGoodsId)
        params["ids"] = ids

        OrderManager.getOrderMangerApi()
            .getCashierInfo(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<Map<String, ArrayList<CouponBean>>>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }

                override fun handleData(data: Map<String, ArrayList<CouponBean>>) {
                    hideLoadingDialog()
                    // 缓存优惠券
                    val couponList = ArrayList<CouponBean>()

                    // Caches only when the response holds this id. Otherwise nothing is cached,
                    // the next tap asks again, and the dialog opens with an empty list.
                    if (data.containsKey(b.offlineGoodsId)) {
                        data[b.offlineGoodsId]?.let { couponList.addAll(it) }
                        couponTempList.add(CouponTempBean(b.offlineGoodsId, couponList))
                    }

                    showCouponDialog(b, couponList)
                }
            })
    }

    override fun onClick(v: View?) {
        v?.also {
            when (it.id) {
                R.id.iv_action_back -> {
                    onBackPressed()
                }
                // The scanner runs in automatic mode; its result returns under request 100, as the
                // hand input does.
                R.id.btn_scan_add -> {
                    val intent = Intent(this, QRCodeScanActivity::class.java)
                    intent.putExtra("intent_data", QRCodeScanActivity.MODE_AUTO)
                    startActivityForResult(intent, 100)
                }
                R.id.btn_hand_input -> {
                    startActivityForResult(Intent(this, HandInputSnActivity::class.java), 100)
                }
                R.id.rl_add_sale_emp -> {
                    chooseSaleEmployee()
                }
                // Passes the sale type and the previous customer so the form can prefill; the
                // answer returns under request 111.
                R.id.rl_add_userinfo -> {
                    Intent(this, OrderInputUserInfoActivity::class.java).apply {
                        putExtra("sale_type", saleType)
                        putExtra("intent_data", selectedCustomer)
                        startActivityForResult(this, 111)
                    }
                }
                R.id.btn_submit_order -> {
                    // Submits only after every validateOrder check passes.
                    if (validateOrder()) {
                        submitOrder()
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Asks for confirmation only when the cart has goods; an empty cart closes at once.
        if (viewModel.goods.size > 0) {
            ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                override fun onClickComplete(content: String?, btn: String?) {
                    finish()
                }
            }, "取消", "确定", "确定退出？", "提示").show()
        } else {
            finish()
        }
    }

    /**
     * Shows the list and enables submit only when the cart has goods; otherwise it shows the empty
     * tip.
     */
    private fun updateListVisibility() {
        if (viewModel.goods.size > 0) {
            findViewById<MyRecyclerView>(R.id.rlv_video_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_list_tip).visibility = View.GONE
            findViewById<TextView>(R.id.btn_submit_order).isEnabled = true
        } else {
            findViewById<MyRecyclerView>(R.id.rlv_video_info).visibility = View.GONE
            findViewById<TextView>(R.id.tv_list_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_submit_order).isEnabled = false
        }
    }

    /**
     * Example: 10.00 × 2 plus 5.50 × 1 gives a gross of 25.50; coupon 3.00 on the first line × 2
     * gives a discount of 6.00, so the net is 19.50.
     */
    fun updateTotalPrice() {
        var totalPriceTemp = BigDecimal(0)
        viewModel.goods.forEach {
            totalPriceTemp = totalPriceTemp.add(it.getSalePrice(saleType).multiply(
                BigDecimal(it.buyNum)))
        }

        // Only the gross is rounded to two places; the discount is subtracted afterwards without
        // rounding.
        totalPrice = totalPriceTemp.setScale(2, RoundingMode.HALF_UP)

        var disTotal = BigDecimal.valueOf(0)
        for (goodsInfo in viewModel.goods) {
            val discount = goodsInfo.couponPrice.multiply(BigDecimal(goodsInfo.buyNum))
            disTotal = disTotal.add(discount)
        }

        // Subtracts only a positive discount total, so a zero or negative sum leaves the gross
        // unchanged.
        if(disTotal.compareTo(BigDecimal.ZERO) > 0) {
            totalPrice = totalPrice.subtract(disTotal)
        }

        findViewById<TextView>(R.id.tv_order_total_price).text = java.lang.String.format(getString(R.string.string_rmb), MoneyUtils.formatBigDecimal(totalPrice))

        // Run after each total update so list visibility and the submit button follow the cart
        // size.
        updateListVisibility()
    }

    /**
     * Builds label-value rows for the customer: contact rows for customerType "02" (which include
     * the enterprise name), otherwise name, phone and address, each only when non-empty.
     */
    private fun showBuyerInfo() {
        val list = ArrayList<PairDataBean>()
        if (subOrderInfo.orderAuditbizInfo != null) {
            subOrderInfo.orderAuditbizInfo!!.apply {
                if (customerType == "02") {
                    list.add(PairDataBean("企业名称", enterpriseName))
                    list.add(PairDataBean("联系人", consigneeRealname))
                    list.add(PairDataBean("联系方式", consigneeTelphone))
                } else {
                    if (!consigneeRealname.isNullOrEmpty()) {
                        list.add(PairDataBean("姓名", consigneeRealname))
                    }
                    if (!consigneeTelphone.isNullOrEmpty()) {
                        list.add(PairDataBean("联系方式", consigneeTelphone))
                    }
                    if (!curAddress.isNullOrEmpty()) {
                        list.add(PairDataBean("地址", curAddress))
                    }
                }
            }

        }

        // When there are no rows, the section keeps its previous state.
        if (list.size > 0) {
            findViewById<View>(R.id.layout_buyer_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tip_add_buyer).visibility = View.GONE
            findViewById<View>(R.id.layout_buyer_info).findViewById<TextView>(R.id.tv_item_name).text = "购买人信息"
            val rlvList = findViewById<View>(R.id.layout_buyer_info).findViewById<RecyclerView>(R.id.rlv_list)

            if (buyerInfoAdapter == null) {
                buyerInfoAdapter = PairInfoAdapter(this, list, R.layout.item_order_input_info)
                rlvList.layoutManager = LinearLayoutManager(this)
                rlvList.adapter = buyerInfoAdapter
            } else {
                buyerInfoAdapter!!.data = list
                buyerInfoAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Opens the employee picker with mangerStyle -1; the picked employee returns under request
     * 311.
     */
    private fun chooseSaleEmployee() {
        val storeBean = StoreBean(mangerStyle = -1)
        val intent = Intent(this, PreoutOrganListActivity::class.java)
        intent.putExtra("intent_data", storeBean)
        startActivityForResult(intent, 311)
    }

    /**
     * Applies the chosen coupon, or null when none is chosen, to every cart line with the same
     * skuId, then redraws the list and total.
     */
    private fun showCouponDialog(b: Goods, couponList: ArrayList<CouponBean>) {
        ConfirmDialog().showCouponDialog(this, b.activeInfo, couponList, b.skuName, "${b.inventoryManage}", object :
            ConfirmDialog.OnCouponSelectListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onCouponSelect(data: CouponBean?) {
                for (index in viewModel.goods) {
                    if (index.skuId == b.skuId) {
                        index.activeInfo = data
                    }
                }
                goodsAdapter?.notifyDataSetChanged()
                updateTotalPrice()
            }
        }).show()
    }

    /**
     * Fills the order from cart, store and user data and posts it; with no logged-in user bean it
     * returns before any dialog or request.
     */
    private fun submitOrder() {
        val usBean = MyApplication.getInstance().userBean ?: return

        submitOrderBean.customerNote = ""
        submitOrderBean.hallShopId = deptCode
        submitOrderBean.deptCode = deptCode
        submitOrderBean.deptName = deptName
        // Wholesale sends type "02"; retail sends "01" and gets an empty customer bean when none
        // was chosen, so the payload carries a customer object either way.
        if (saleType == "批发") {
            submitOrderBean.orderType = "02"
            subOrderInfo.subOrderType = "02"
        } else {
            submitOrderBean.orderType = "01"
            subOrderInfo.subOrderType = "01"
            if (subOrderInfo.orderAuditbizInfo == null) {
                subOrderInfo.orderAuditbizInfo = CustomUserInfoBean()
            }
        }

        subOrderInfo.deptCode = deptCode
        subOrderInfo.deptName = deptName
        subOrderInfo.roomStoreId = deptCode
        subOrderInfo.shopId = deptCode
        subOrderInfo.shopName = deptName
        // One sub-order and one item count are sent, whatever the number of grouped items.
        subOrderInfo.subrderItemCount = 1
        subOrderInfo.payeeNo = usBean.code ?: ""
        subOrderInfo.payeeId = usBean.id
        subOrderInfo.payeeName = usBean.realname

        // Groups lines by skuCode, so serial lines of one SKU become one order item. For example,
        // two lines with codes A1 and A2 give number 2 and serialNo "A1,A2".
        val groupedItems = mutableMapOf<String, MutableList<Goods>>()

        for (good in viewModel.goods) {
            val skuKey = good.skuCode
            groupedItems.getOrPut(skuKey) { mutableListOf() }.add(good)
        }

        // Cleared first because subOrderInfo is a field; a retried submit would otherwise send
        // items twice.
        subOrderInfo.orderItems.clear()
        for ((skuCode, groupedGoods) in groupedItems) {
            // 将分组后的数据转换为 OrderItem
            val orderItem = OrderItem().apply {
                var num = 0
                var barCode = ""
                var coupons = ArrayList<CouponBean>()

                // The shared fields are overwritten by each line, so the item keeps the values of
                // the group's last line.
                for (good in groupedGoods) {
                    bundleId = good.offlineGoodsId // 商品Id
                    shopGoodsName = good.goodsName
                    bundleImageSrc = good.goodsImage
                    wishOccupancyType = good.wishOccupancyType
                    spuId = good.spuCode
                    skuModePrarms = ""
                    skuName = good.skuName
                    skuUniqueId = good.skuId // sku id
                    spuSaleCat = "04" // 商品类型

                    spuName = good.spuName
                    spuUniqueId = good.spuId // spu id
                    // Inside apply an unqualified name resolves to OrderItem first, so the
                    // activity's sale type is named explicitly here.
                    skuPrice = good.getSalePrice(this@StoreInputOrderInfoActivity.saleType).toDouble()
                    brandChName = good.brandName // 品牌名称
                    classAllLevelName = good.category // 商品分类名称
                    classAllLevelId = good.categoryId // 商品分类id
                    managerStyle = good.inventoryManage // 库存管理方式,0是sn

                    saleType = good.saleType
                    shopId = deptCode

                    if (good.inventoryManage == 0) {
                        // Only serial-number lines add their code to the comma-joined serial list;
                        // batch lines add nothing.
                        barCode += good.barCode + ","
                    }
                    num += good.buyNum

                    // Keeps only the latest coupon found in the group and sets its multiple to the
                    // quantity counted so far. If the last line has a coupon and all lines have
                    // buyNum 1, multiple equals the group size.
                    if(good.activeInfo != null){
                        coupons.clear()
                        good.activeInfo?.multiple = num
                        coupons.add(good.activeInfo!!)
                    }
                }
                // The coupon list is sent as a JSON string; it is "[]" when no line has a coupon.
                activeInfo = Gson().toJson(coupons)
                skuId = skuCode
                // Drops the trailing comma, turning "A1,A2," into "A1,A2"; an empty string stays
                // empty.
                if (barCode.endsWith(",")) {
                    serialNo = barCode.removeRange(barCode.length - 1, barCode.length)
                } else {
                    serialNo = barCode
                }
                number = num

                // Subtotal is the last line's price × the group quantity, rounded HALF_UP, e.g.
                // 19.9 × 3 = 59.70. Coupons are not deducted here.
                val price: BigDecimal = BigDecimal(skuPrice)
                val amount: BigDecimal = BigDecimal(number)
                val result: BigDecimal = price.multiply(amount).setScale(2, RoundingMode.HALF_UP)
                subtotal = result.toDouble()
            }

            subOrderInfo.orderItems.add(orderItem)
        }

        subOrderInfo.subOrderDeleveryCat = "10"

        // Cleared before adding so repeated submits keep exactly one sub-order.
        submitOrderBean.orderSubInfos.clear()
        submitOrderBean.orderSubInfos.add(subOrderInfo)
        submitOrderBean.subOrderCount = 1

        val body = OrderInfoBean(submitOrderBean)
        val bodyJson = Gson().toJson(body)
        val requestBody = RetrofitManager.stringToRequestBody(bodyJson)

        showLoadingDialog("订单提交中", false)
        // The stored login authorization and the store code go as request headers.
        val authorization = SpUtils.getString("login_user_authorization")
        val hm = mapOf<String, String>("deptCode" to deptCode,
            "authorization" to authorization)
        StoreManager
            .storeApi
            .submitOrder(hm, requestBody)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<SubmitSuccessBean>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                // Builds the payment screen's data from the first returned sub-order, then closes
                // this screen so the finished cart can't be submitted again.
                override fun handleData(data: SubmitSuccessBean) {
                    hideLoadingDialog()
                    val intent = Intent(this@StoreInputOrderInfoActivity, StoreOrderPayActivity::class.java)
                    val infoBean = OrderPayInfoBean()
                    // The company-buyer flag and name are set only for wholesale orders whose
                    // returned customer type is "02".
                    if (saleType == "批发") {
                        if (data.orderSubInfos[0].orderAuditbizInfo.customerType == "02") {
                            infoBean.isCompanyBuy = true
                            infoBean.companyName = data.orderSubInfos[0].orderAuditbizInfo.enterpriseName
                        }
                    }
                    infoBean.saleType = saleType
                    infoBean.cusName = data.orderSubInfos[0].orderAuditbizInfo.consigneeRealname
                    infoBean.cusPhone = data.orderSubInfos[0].orderAuditbizInfo.consigneeTelphone
                    // The address comes from the local customer bean, not from the response, and
                    // defaults to an empty string.
                    infoBean.cusAddress = subOrderInfo.orderAuditbizInfo?.curAddress ?: ""
                    // Shown as "name(number)".
                    infoBean.employeeName = data.orderSubInfos[0].employeeName + "(" + data.orderSubInfos[0].employeeNo + ")"
                    infoBean.orderId = data.orderId
                    infoBean.orderTotalPrice = "${data.orderSubInfos[0].subOrderTotalPrice}"
                    infoBean.paymentDeptCode = data.paymentDeptCode
                    infoBean.realMoney = "${data.orderSubInfos[0].orderTotalPayPrice}"

                    infoBean.payeeName = data.orderSubInfos[0].payeeName
                    infoBean.payeeId = data.orderSubInfos[0].payeeNo

                    // Payment channels are derived from the whole submit response.
                    infoBean.payChannelList = PayChannelExtractor.getPayChannelsFromSubmit(data)
                    intent.putExtra("serializableValue", infoBean)

                    shortImageToast("下单成功\n请扫码支付", R.mipmap.icon_dialog_finish)
                    startActivity(intent)
                    finish()
                }
            })
    }

    override fun layoutId(): Int {
        return R.layout.activity_store_input_order
    }
}
