/*
 * Runs the order confirmation screen for a store sale: it reads the cart for one sale type from
 * SaleSkuCache, splits it into two lists by defaultOccupancyType, and lets the user pick a
 * customer, a sales employee and per-item coupons through child activities and dialogs. Every
 * change updates the cached SkuBeans in place and then calls updatePrice, so the total on screen
 * always comes from the cache. On submit, validateOrder gates submitOrder, which turns the cache
 * into sub orders inside StoreSubmitOrderBean and posts it. On success it opens
 * StoreOrderPayActivity and clears the cache. customerSubInfo holds the customer and employee data
 * that every other sub order copies at submit time.
 */
package iot.chinamobile.iotchannel.storeManager.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.SpUtils
import com.google.gson.Gson
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.helper.PayChannelExtractor
import iot.chinamobile.iotchannel.homeModule.model.StoreBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderInputUserInfoActivity
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager
import iot.chinamobile.iotchannel.saleManagerModule.model.ComsumerBean
import iot.chinamobile.iotchannel.saleManagerModule.model.CustomUserInfoBean
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayInfoBean
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutOrganListActivity
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import iot.chinamobile.iotchannel.storeManager.SaleSkuCache
import iot.chinamobile.iotchannel.storeManager.adapter.CartActionListener
import iot.chinamobile.iotchannel.storeManager.adapter.PairInfoAdapter
import iot.chinamobile.iotchannel.storeManager.adapter.StoreConfirmGoodsAdapter
import iot.chinamobile.iotchannel.storeManager.api.StoreManager
import iot.chinamobile.iotchannel.storeManager.model.CouponBean
import iot.chinamobile.iotchannel.storeManager.model.CouponTempBean
import iot.chinamobile.iotchannel.storeManager.model.OrderInfoBean
import iot.chinamobile.iotchannel.storeManager.model.OrderItem
import iot.chinamobile.iotchannel.storeManager.model.OrderSubInfo
import iot.chinamobile.iotchannel.storeManager.model.PairDataBean
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderSubInfo
import iot.chinamobile.iotchannel.storeManager.model.StoreSubmitOrderBean
import iot.chinamobile.iotchannel.storeManager.model.SubmitSuccessBean
import iot.chinamobile.iotchannel.storeManager.viewModel.StoreInputOrderViewModel
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.MyRecyclerView
import iot.chinamobile.iotchannel.widget.TopMarginDecoration
import java.math.BigDecimal
import java.math.RoundingMode
import typesupport.ViewTypeResolver

/**
 * The activity is also the CartActionListener for both goods adapters, which call back into
 * onCouponClick, updatePrice and getSubmitDataList.
 */
class StoreConfirmOrderActivity : BaseActivity(), View.OnClickListener, CartActionListener {
    /**
     * Holds the last customer returned for request 111; it is sent back to
     * OrderInputUserInfoActivity so the form can be prefilled.
     */
    private var selectedCustomer: ComsumerBean? = null
    private var orderInputInfoAdapter: PairInfoAdapter? = null
    lateinit var viewModel: StoreInputOrderViewModel
    /**
     * Set again on each updatePrice call; it can go below zero when coupons exceed prices, and
     * validateOrder rejects that case.
     */
    private var totalPrice = BigDecimal(0)
    /**
     * One instance is reused across submit attempts; submitOrder clears its sub order list before
     * rebuilding it.
     */
    private val submitData = StoreSubmitOrderBean()
    /**
     * Sub order for non-group items whose defaultOccupancyType is "0"; it also stores the chosen
     * customer and employee, which submitOrder copies into the other sub orders.
     */
    private val customerSubInfo = OrderSubInfo()

    private var normalGoodsAdapter: StoreConfirmGoodsAdapter? = null
    private var otherGoodsAdapter: StoreConfirmGoodsAdapter? = null
    private var deptCode = ""
    private var saleType = ""
    private var deptName = ""
    /**
     * Coupons fetched per offlineGoodsId for the life of this activity, so reopening the coupon
     * dialog for the same goods makes no new request.
     */
    private val couponTempList = arrayListOf<CouponTempBean>()
    override fun layoutId(): Int {
        return R.layout.activity_store_order_fill
    }


    override fun start() {
    }


    override fun initData() {
        intent?.also {
            // All three extras are required; a missing one throws through the not-null assertion.
            deptCode = it.getStringExtra("store_dept")!!
            saleType = it.getStringExtra("sale_type")!!
            deptName = it.getStringExtra("store_dept_name")!!
        }
        // Resets every cached item to its initial price for this sale type and clears its chosen
        // coupon (activeInfo). For group items (saleType 2) the reset is done per child. This
        // means coupons picked on an earlier visit never carry over into the first total.
        SaleSkuCache.instance.getSkuList(saleType).forEachIndexed { index, it ->
            if (it.saleType == 2) {
                it.childSkuList?.forEachIndexed { subIndex, subSkuBean ->
                    SaleSkuCache.instance.getSkuList(saleType)[index].childSkuList?.let { cachedChildren ->
                        cachedChildren[subIndex].startPrice = subSkuBean.getInitPrice(saleType)
                        subSkuBean.activeInfo = null
                    }
                }
            } else {
                // Writes through the index into the cached list, so the adapters, which share that
                // list, see the reset startPrice.
                SaleSkuCache.instance.getSkuList(saleType)[index].startPrice = it.getInitPrice(saleType)
            }
            it.activeInfo = null
        }
        viewModel = ViewModelProvider(this).get(StoreInputOrderViewModel::class.java)


        // The first total is computed from the freshly reset prices, with no coupons applied.
        updatePrice()
    }


    override fun initView() {
        findViewById<TextView>(R.id.nav_bar_tv_title).text = "填写订单"
        findViewById<TextView>(R.id.btn_buy_now).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_add_userinfo).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_add_product).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_add_sale_emp).setOnClickListener(this)
        setupRecyclerViews()
    }

    private fun setupRecyclerViews() {
        val primaryData = ArrayList<SkuBean>()
        val secondaryData = ArrayList<SkuBean>()
        // True when at least one item is not of occupancy type "0", which means the secondary list
        // is non-empty and customer info may be required.
        val needConfirmCustomer = SaleSkuCache.instance.getSkuList(saleType).any { it.defaultOccupancyType != "0" }
        SaleSkuCache.instance.getSkuList(saleType).forEach { skuBean ->
            skuBean.childSkuList?.forEach {
                // Children inherit their group's occupancy type, so buildOrderItem gives each
                // child the group's wishOccupancyType.
                it.defaultOccupancyType = skuBean.defaultOccupancyType
            }
            if (skuBean.defaultOccupancyType == "0") {
                primaryData.add(skuBean)
            } else {
                secondaryData.add(skuBean)
            }
        }
        updateCustomerInfoVisibility(needConfirmCustomer)

        findViewById<MyRecyclerView>(R.id.rlv_primary_goods).layoutManager = LinearLayoutManager(this)
        // Both adapters get this activity as listener, plus a resolver that picks the group or
        // single item layout per row.
        normalGoodsAdapter = StoreConfirmGoodsAdapter(this, primaryData, PrimaryLayoutResolver(), saleType, this)
        findViewById<MyRecyclerView>(R.id.rlv_primary_goods).addItemDecoration(TopMarginDecoration(1f))
        findViewById<MyRecyclerView>(R.id.rlv_primary_goods).adapter = normalGoodsAdapter

        findViewById<MyRecyclerView>(R.id.rlv_secondary_goods).layoutManager = LinearLayoutManager(this)
        otherGoodsAdapter = StoreConfirmGoodsAdapter(this, secondaryData, SecondaryLayoutResolver(), saleType, this)
        findViewById<MyRecyclerView>(R.id.rlv_secondary_goods).addItemDecoration(TopMarginDecoration(1f))
        findViewById<MyRecyclerView>(R.id.rlv_secondary_goods).adapter = otherGoodsAdapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_add_userinfo -> {
                val intent = Intent(this, OrderInputUserInfoActivity::class.java).also {
                    it.putExtra("sale_type", saleType)
                    it.putExtra("intent_data", selectedCustomer)
                }
                // The result comes back in onActivityResult under request code 111.
                startActivityForResult(intent, 111)
            }
            R.id.rl_add_sale_emp -> {

                openEmployeeSelector()
            }
            R.id.btn_buy_now -> {
                // validateOrder shows its own toast for the first failed check, so nothing more is
                // needed here.
                if (validateOrder()) {
                    submitOrder()
                }
            }
            R.id.iv_action_back -> {
                confirmExit()
            }
            else -> {}
        }
    }

    private fun openEmployeeSelector() {
        Intent(this, PreoutOrganListActivity::class.java).also {
            it.putExtra("intent_data", StoreBean(mangerStyle = -1))
            // Its result is handled in onActivityResult under request code 311.
            startActivityForResult(it, 311)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles three request codes: 111 returns a customer, 311 returns a sales employee, and
        // 99 returns scanned codes for one item or group child. Each needs RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            val tmpCustomerData = data?.getSerializableExtra("serializableValue") as ComsumerBean
            // Copies the ComsumerBean fields onto the CustomUserInfoBean that becomes the order's
            // orderAuditbizInfo; for example customerName becomes consigneeRealname and cellphone
            // becomes consigneeTelphone.
            val realCustomerInfo = CustomUserInfoBean()
            realCustomerInfo.apply {
                this.customerCountry = tmpCustomerData.customerCountry
                this.consigneeRealname = tmpCustomerData.customerName
                this.consigneeTelphone = tmpCustomerData.cellphone
                this.customerPrivince = tmpCustomerData.provinceCode
                this.consigneeAdress = tmpCustomerData.address
                this.broadbandAccount = tmpCustomerData.broadbandAccount
                this.customerArea = tmpCustomerData.countyCode
                this.customerCity = tmpCustomerData.cityCode
                this.sex = tmpCustomerData.sex
                this.enterpriseName = tmpCustomerData.enterpriseName
                this.customerType = tmpCustomerData.customerType
                this.enterpriseTaxCode = tmpCustomerData.enterpriseTaxCode
            }
            customerSubInfo.subCustomerNote = tmpCustomerData.customerNote
            customerSubInfo.orderAuditbizInfo = realCustomerInfo
            selectedCustomer = tmpCustomerData
            // Rebuilds the customer rows from the orderAuditbizInfo that was just set.
            refreshCustomerInfo()
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 311) {
            val tmpEmployeeData = data?.getSerializableExtra("intent_data") as EmployeeBean
            // Shows the chosen employee's name in place of the placeholder; validateOrder later
            // checks employeeId and employeeDeptCode.
            findViewById<LinearLayout>(R.id.ll_user_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_user_placeholder).visibility = View.GONE
            findViewById<TextView>(R.id.tv_user_name_value).text = tmpEmployeeData.employeeName
            customerSubInfo.employeeId = tmpEmployeeData.userId
            customerSubInfo.employeeName = tmpEmployeeData.employeeName
            // A null employee number is stored as an empty string.
            customerSubInfo.employeeNo = tmpEmployeeData.employeeNo ?: ""
            customerSubInfo.employeeTel = tmpEmployeeData.phone
            customerSubInfo.employeeDeptName = tmpEmployeeData.deptName
            customerSubInfo.employeeDeptCode = tmpEmployeeData.deptCode
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 99) {
            val list = data?.getStringArrayListExtra("result_qrcode")
            // Joins the scanned codes with commas, with no trailing comma; for example ["A1",
            // "B2"] becomes "A1,B2".
            val builder = StringBuffer()
            list?.forEachIndexed { index, s ->
                builder.let {
                    it.append(s)
                    if (list.lastIndex != index) {
                        it.append(",")
                    }
                }
            }
            if (!list.isNullOrEmpty()) {
                // A position of -1 means no target item. A subPosition of -1 targets the top-level
                // item; any other value targets that child of a group.
                val position = data!!.getIntExtra("intent_data_position", -1)
                val subPosition = data.getIntExtra("intent_data_position_sub", -1)
                if (position != -1) {
                    if (subPosition == -1) {
                        SaleSkuCache.instance.getSkuList(saleType)[position].serialNo = builder.toString()
                    } else {
                        SaleSkuCache.instance.getSkuList(saleType)[position].childSkuList?.get(subPosition)?.serialNo = builder.toString()
                    }
                    // Redraws both lists so the new serial numbers appear.
                    refreshRecycler()
                }
            }

        }
    }

    private fun confirmExit() {
        ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
            override fun onClickComplete(content: String?, btn: String?) {
                // Runs only when the dialog's confirm button is pressed; onBackPressed is called
                // directly, so onKeyDown does not show the dialog again.
                onBackPressed()
            }
        }, "取消", "退出", "是否确认退出当前界面").show()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshRecycler() {
        val primaryData = ArrayList<SkuBean>()
        val secondaryData = ArrayList<SkuBean>()
        var needConfirmCustomer = false
        SaleSkuCache.instance.getSkuList(saleType).forEach { skuBean ->
            if (skuBean.defaultOccupancyType == "0") {
                primaryData.add(skuBean)
            } else {
                needConfirmCustomer = true
                secondaryData.add(skuBean)
            }
        }
        updateCustomerInfoVisibility(needConfirmCustomer)
        normalGoodsAdapter?.data = primaryData
        otherGoodsAdapter?.data = secondaryData
        normalGoodsAdapter?.notifyDataSetChanged()
        otherGoodsAdapter?.notifyDataSetChanged()
    }

    private fun updateCustomerInfoVisibility(needCustomInfo: Boolean) {
        // For "批发" the customer title always shows. Otherwise it shows only when some item is not
        // of type "0". INVISIBLE keeps the layout space. validateOrder reads this visibility to
        // decide whether customer info is required.
        if (saleType == "批发") {
            findViewById<TextView>(R.id.tv_user_title).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_user_title).visibility = if (needCustomInfo) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key opens the exit confirmation instead of leaving at once; returning true
        // consumes the event.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            confirmExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    @SuppressLint("NotifyDataSetChanged")
    private fun refreshCustomerInfo() {
        val customerInfoData = ArrayList<PairDataBean>()
        // Builds label/value rows. Customer type "02" always gets enterprise name, contact and
        // phone rows. Any other type gets only its non-empty name, phone and address rows.
        if (customerSubInfo.orderAuditbizInfo != null) {
            if (customerSubInfo.orderAuditbizInfo!!.customerType == "02") {
                customerInfoData.add(PairDataBean("企业名称", customerSubInfo.orderAuditbizInfo!!.enterpriseName))
                customerInfoData.add(PairDataBean("联系人", customerSubInfo.orderAuditbizInfo!!.consigneeRealname))
                customerInfoData.add(PairDataBean("联系方式", customerSubInfo.orderAuditbizInfo!!.consigneeTelphone))
            } else {
                if (customerSubInfo.orderAuditbizInfo!!.consigneeRealname.isNotEmpty()) {
                    customerInfoData.add(PairDataBean("姓名", customerSubInfo.orderAuditbizInfo!!.consigneeRealname))
                }
                if (customerSubInfo.orderAuditbizInfo!!.consigneeTelphone.isNotEmpty()) {
                    customerInfoData.add(PairDataBean("联系方式", customerSubInfo.orderAuditbizInfo!!.consigneeTelphone))
                }
                if (customerSubInfo.orderAuditbizInfo!!.curAddress.isNotEmpty()) {
                    customerInfoData.add(PairDataBean("地址", customerSubInfo.orderAuditbizInfo!!.curAddress))
                }
            }
        }
        // If no rows were built, the placeholder and any earlier rows are left as they were.
        if (customerInfoData.size > 0) {
            findViewById<View>(R.id.ll_sub_user_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_customer_placeholder).visibility = View.GONE
            val customerTitleView = findViewById<View>(R.id.ll_sub_user_info).findViewById<TextView>(R.id.tv_item_name)
            val customerCollectors = findViewById<View>(R.id.ll_sub_user_info).findViewById<RecyclerView>(R.id.rlv_list)
            customerTitleView.text = "购买人信息"
            // The adapter is created with the first rows and reused after that, so the layout
            // manager is set only once.
            if (orderInputInfoAdapter == null) {
                orderInputInfoAdapter = PairInfoAdapter(this, customerInfoData, R.layout.item_order_input_info)
                customerCollectors.layoutManager = LinearLayoutManager(this)
                customerCollectors.adapter = orderInputInfoAdapter
            } else {
                orderInputInfoAdapter?.data = customerInfoData
                orderInputInfoAdapter?.notifyDataSetChanged()
            }
        }


    }

    override fun onCouponClick(data: SkuBean) {
        // Called by either goods adapter when a row's coupon entry is tapped.
        showCouponDialog(data)
    }

    private fun showCouponDialog(goodsInfoBean: SkuBean) {
        // Coupons already fetched for this goods are reused instead of requested again
        val couponBean = couponTempList.find { item -> item.offlineGoodsId == goodsInfoBean.offlineGoodsId }
        if (couponBean != null) {
            showCouponSelector(goodsInfoBean, couponBean.couponList)
        } else {
            fetchCouponsAndShow(goodsInfoBean)
        }
    }

    /**
     * Asks for cashier info for one goods id; the response maps each goods id to its coupon list.
     */
    private fun fetchCouponsAndShow(b: SkuBean) {
        val list = ArrayList<String>()
        list.add(b.offlineGoodsId)
        val params = hashMapOf<String, Any>("ids" to list)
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
                    val couponData = arrayListOf<CouponBean>()
                    // Coupons are cached only when the goods id is in the response. Otherwise an
                    // empty selector is shown and the next tap asks the server again.
                    if (data.containsKey(b.offlineGoodsId)) {
                        data[b.offlineGoodsId]?.let {
                            couponData.addAll(it)
                        }
                        couponTempList.add(CouponTempBean(b.offlineGoodsId, couponData))
                    }
                    showCouponSelector(b, couponData)
                }
            })
    }

    private fun showCouponSelector(goodsInfoBean: SkuBean, couponList: ArrayList<CouponBean>) {
        // Opens the coupon picker with the current coupon, the fetched list, and the item name and
        // inventoryManage value.
        val dialog = ConfirmDialog().showCouponDialog(this, goodsInfoBean.activeInfo, couponList, goodsInfoBean.skuName, goodsInfoBean.inventoryManage.toString(), object : ConfirmDialog.OnCouponSelectListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onCouponSelect(data: CouponBean?) {
                // The coupon's multiple is the number of units it covers. For a group it is groups
                // × units per group; for example, selectedNum 2 and num 3 give 6. Otherwise it is
                // selectedNum. A null selection clears the item's coupon.
                if (goodsInfoBean.saleType == 2) {
                    data?.multiple = BigDecimal(goodsInfoBean.selectedNum).multiply(BigDecimal(goodsInfoBean.num)).toInt()
                } else {
                    data?.multiple = goodsInfoBean.selectedNum
                }
                goodsInfoBean.activeInfo = data
                otherGoodsAdapter?.notifyDataSetChanged()
                normalGoodsAdapter?.notifyDataSetChanged()
                // Both lists are redrawn before the total is recomputed from the newly stored
                // activeInfo.
                updatePrice()
            }
        })
        dialog.show()
    }


    /**
     * Checks run in this order: the cart is non-empty, the total is not negative, every coupon
     * fits its price, customer info is present when needed, and a sales employee is chosen. The
     * first failure shows a toast and returns false.
     */
    private fun validateOrder(): Boolean {
        if (SaleSkuCache.instance.countSkus() < 1) {
            shortShow("请添加商品后在提交")
            return false
        }
        // compareTo returns -1 only when the total is below zero, which happens when coupon
        // amounts exceed line prices.
        if (totalPrice.compareTo(BigDecimal.ZERO) == -1) {
            shortShow("抵扣金额不能大于订单总额,请修改抵扣后提交")
            return false
        }
        if (!checkCouponPrices()) {
            return false
        }

        if (saleType == "批发") {
            if (customerSubInfo.orderAuditbizInfo == null) {
                shortShow("请填写客户收货信息")
                return false
            }
        } else {
            // Outside "批发", customer rows are needed only when updateCustomerInfoVisibility made
            // the title visible.
            if (findViewById<TextView>(R.id.tv_user_title).visibility == View.VISIBLE) {
                val size = orderInputInfoAdapter?.data?.size ?: 0
                if (size <= 0) {
                    shortShow("请填写客户收货信息")
                    return false
                }
            }
        }
        // Both fields are set only by the employee picker result (request 311).
        if (customerSubInfo.employeeId.isEmpty() || customerSubInfo.employeeDeptCode.isNullOrEmpty()) {
            shortShow("请选择销售人员")
            return false
        }
        return true
    }

    /**
     * Fails if any item's price is below its couponPrice. A group child's price is changePrice ×
     * num, or batchGroupDisplayPrice when changePrice is null. For example, changePrice 10 and num
     * 2 give 20, so a couponPrice of 25 fails. Every item is checked, but only the first failing
     * child in each group shows a toast.
     */
    private fun checkCouponPrices(): Boolean {
        var deliver = true
        SaleSkuCache.instance.getSkuList(saleType).forEach { item ->
            if (item.saleType == 2) {
                // Only the first child of a group whose coupon exceeds its price is reported
                for (child in item.childSkuList!!) {
                    val decimal = if (child.changePrice != null) {
                        BigDecimal(child.changePrice!!.toDouble()).multiply(BigDecimal(child.num))
                    } else {
                        null
                    } ?: child.batchGroupDisplayPrice
                    if (decimal.compareTo(child.couponPrice) == -1) {
                        deliver = false
                        shortShow("${child.skuName}的抵扣金额不大于商品单价")
                        break
                    }
                }
            } else {
                if (item.salePrice.compareTo(item.couponPrice) == -1) {
                    deliver = false
                    shortShow("${item.skuName}的抵扣金额不大于商品单价")
                }
            }
        }
        return deliver
    }

    private fun submitOrder() {
        // Without a logged-in user bean, the method returns without submitting or showing a
        // message.
        val nowUserbean = MyApplication.getInstance().userBean ?: return
        // Resets the reused request so a retry does not append duplicate sub orders.
        submitData.apply {
            this.customerNote = ""

            this.hallShopId = this@StoreConfirmOrderActivity.deptCode
            this.deptCode = this@StoreConfirmOrderActivity.deptCode
            this.deptName = this@StoreConfirmOrderActivity.deptName
            this.orderSubInfos.clear()
        }
        customerSubInfo.apply {
            // Only the items are cleared; the customer and employee data on customerSubInfo are
            // kept for the rebuild.
            this.orderItems.clear()
        }
        if (saleType == "批发") {
            submitData.orderType = "02"
        } else {
            submitData.orderType = "01"
        }
        // Collects non-group items with an occupancy type other than "0". Each group becomes its
        // own sub order, which addGroupOrderItem appends at once. The final order is therefore the
        // groups in cart order, then customerSubInfo, then this one.
        val tieTongInfo = OrderSubInfo()
        SaleSkuCache.instance.getSkuList(saleType).forEach {
            if (it.saleType == 2) {
                addGroupOrderItem(it)
            } else {
                if (it.defaultOccupancyType == "0") {
                    customerSubInfo.orderItems.add(buildOrderItem(it))
                } else {
                    tieTongInfo.orderItems.add(buildOrderItem(it))
                }
            }
        }
        submitData.orderSubInfos.add(customerSubInfo)
        submitData.orderSubInfos.add(tieTongInfo)
        // Sub orders without items are not submitted
        submitData.orderSubInfos.toList().forEach { subInfo ->
            if (subInfo.orderItems.size < 1) {
                submitData.orderSubInfos.remove(subInfo)
            }
        }
        submitData.orderSubInfos.forEach {
            if (it.orderItems.size > 0) {
                it.apply {
                    this.deptCode = this@StoreConfirmOrderActivity.deptCode
                    this.deptName = this@StoreConfirmOrderActivity.deptName

                    this.roomStoreId = this@StoreConfirmOrderActivity.deptCode
                    this.shopId = this@StoreConfirmOrderActivity.deptCode
                    this.shopName = this@StoreConfirmOrderActivity.deptName
                    // Every sub order reports an item count of 1, whatever its real number of
                    // items.
                    this.subrderItemCount = 1
                    this.payeeNo = nowUserbean.code ?: ""
                    this.payeeId = nowUserbean.id
                    this.payeeName = nowUserbean.realname
                    // The delivery category comes from the first item's wishOccupancyType: "0"
                    // gives DELIVERY_CAT_TIE_TONG, and anything else gives DELIVERY_CAT_OTHER.
                    // Both are sent as strings.
                    if (it.orderItems[0].wishOccupancyType == "0") {
                        it.subOrderDeleveryCat = "$DELIVERY_CAT_TIE_TONG"
                    } else {
                        it.subOrderDeleveryCat = "$DELIVERY_CAT_OTHER"
                    }
                    // Sub orders other than the customer one copy its sales and customer data
                    if (it != customerSubInfo) {
                        it.employeeId = customerSubInfo.employeeId
                        it.employeeName = customerSubInfo.employeeName
                        it.employeeNo = customerSubInfo.employeeNo
                        it.employeeTel = customerSubInfo.employeeTel
                        it.employeeDeptName = customerSubInfo.employeeDeptName
                        it.employeeDeptCode = customerSubInfo.employeeDeptCode
                        it.subCustomerNote = customerSubInfo.subCustomerNote
                        it.orderAuditbizInfo = customerSubInfo.orderAuditbizInfo
                    }


                    // Sub order type matches orderType. Outside "批发", a missing customer is
                    // replaced by an empty CustomUserInfoBean so the field is never null.
                    if (this@StoreConfirmOrderActivity.saleType == "批发") {
                        it.subOrderType = "02"
                    } else {
                        it.subOrderType = "01"
                        if (it.orderAuditbizInfo == null) {
                            it.orderAuditbizInfo = CustomUserInfoBean()
                        }
                    }
                }

            }


        }
        // The count is taken after empty sub orders were removed.
        submitData.subOrderCount = submitData.orderSubInfos.size
        val orderInfoBean = OrderInfoBean(submitData)
        val jsonString = Gson().toJson(orderInfoBean)
        val requestBody = RetrofitManager.stringToRequestBody(jsonString)
        showLoadingDialog("订单提交中", false)
        // Sent with the body as a map holding the store's dept code and the stored login
        // authorization value.
        val map = mapOf(
            "deptCode" to deptCode,
            "authorization" to SpUtils.getValue("login_user_authorization")
        )
        StoreManager.storeApi
            .submitOrder(map, requestBody)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<SubmitSuccessBean>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: SubmitSuccessBean) {
                    hideLoadingDialog()
                    val intent = Intent(this@StoreConfirmOrderActivity, StoreOrderPayActivity::class.java)
                    val orderPayInfoBean = OrderPayInfoBean()
                    // Pay screen data comes from the first returned sub order. It is marked as a
                    // company purchase only for "批发" with customer type "02".
                    if (saleType == "批发" && (data.orderSubInfos[0] as StoreOrderSubInfo).orderAuditbizInfo.customerType == "02") {
                        orderPayInfoBean.isCompanyBuy = true
                        orderPayInfoBean.companyName = (data.orderSubInfos[0] as StoreOrderSubInfo).orderAuditbizInfo.enterpriseName
                    }
                    orderPayInfoBean.saleType = saleType
                    orderPayInfoBean.cusName = (data.orderSubInfos[0] as StoreOrderSubInfo).orderAuditbizInfo.consigneeRealname
                    orderPayInfoBean.cusPhone = (data.orderSubInfos[0] as StoreOrderSubInfo).orderAuditbizInfo.consigneeTelphone
                    // The address comes from the local customer info, not the response, and is
                    // empty when no customer was chosen.
                    orderPayInfoBean.cusAddress = customerSubInfo.orderAuditbizInfo?.curAddress ?: ""
                    // Formatted as "name(number)"; for example "Wang(1001)".
                    orderPayInfoBean.employeeName = (data.orderSubInfos[0] as StoreOrderSubInfo).employeeName + "(" + (data.orderSubInfos[0] as StoreOrderSubInfo).employeeNo + ")"
                    orderPayInfoBean.orderId = data.orderId
                    orderPayInfoBean.orderTotalPrice = data.orderOriginalPrice.toString()
                    orderPayInfoBean.paymentDeptCode = data.paymentDeptCode
                    orderPayInfoBean.realMoney = data.orderTotalPayPrice.toString()
                    orderPayInfoBean.payeeName = data.orderSubInfos[0].payeeName
                    orderPayInfoBean.payeeId = data.orderSubInfos[0].payeeNo
                    orderPayInfoBean.payChannelList = PayChannelExtractor.getPayChannelsFromSubmit(data)
                    intent.putExtra("serializableValue", orderPayInfoBean)
                    shortImageToast("下单成功\n请扫码支付", R.mipmap.icon_dialog_finish)
                    // The cache for this sale type is removed and cleared once the pay screen is
                    // started, so the cart starts empty on the next visit.
                    val skuCache = SaleSkuCache.instance
                    skuCache.removeSaleCache(saleType)
                    startActivity(intent)
                    skuCache.clearSkus()
                    finish()
                }
            })
    }

    /**
     * Maps one cached SkuBean to an OrderItem. The chosen coupon is sent as JSON, or as "" when
     * there is none. Prices come from the bean's submit helpers for the current sale type.
     */
    private fun buildOrderItem(it: SkuBean): OrderItem {
        val orderItem = OrderItem()
        orderItem.apply {
            this.activeInfo = if (it.activeInfo == null) "" else Gson().toJson(it.activeInfo)
            this.bundleId = it.offlineGoodsId
            this.shopGoodsName = it.goodsName
            this.bundleImageSrc = it.image
            this.wishOccupancyType = it.defaultOccupancyType
            this.spuId = it.spuCode
            this.skuModePrarms = ""
            this.skuName = it.skuName
            this.skuUniqueId = it.skuId
            this.spuSaleCat = "04"
            this.spuName = it.spuName
            this.spuUniqueId = it.spuId
            this.skuPrice = it.getSubmitSkuPrice(this@StoreConfirmOrderActivity.saleType)
            this.brandChName = it.brandName
            this.classAllLevelName = it.category
            this.classAllLevelId= it.categoryId
            this.managerStyle = it.inventoryManage
            // Adds a leading zero to the numeric sale type; for example 2 becomes "02".
            this.saleType = "0${it.saleType}"
            this.shopId = this@StoreConfirmOrderActivity.deptCode
            this.number = it.selectedNum
            // Only items with inventoryManage 0 carry the comma-joined serial numbers stored by
            // the request 99 result.
            if (it.inventoryManage == 0) {
                it.serialNo?.let { serial ->
                    this.serialNo = if (serial.isEmpty()) {
                        ""
                    } else {
                        serial
                    }
                }
            }
            this.skuId = it.skuCode
            // Uses the number set above, which at this point is the item's own selectedNum.
            this.subtotal = it.getSubmitSubTotal(this@StoreConfirmOrderActivity.saleType, this.number)
        }
        return orderItem
    }

    /**
     * Recomputes the total as the sum of line prices minus the sum of coupon amounts. A non-group
     * line is salePrice × selectedNum, and its coupon is couponPrice × selectedNum. For example,
     * salePrice 50, qty 2 and couponPrice 5 give 100 − 10 = 90. Group lines add each child's
     * coupon as couponPrice × child selectedNum × num.
     */
    override fun updatePrice() {
        val isWhole = saleType == "批发"
        var targetIntValue = BigDecimal(0.0)
        totalPrice = BigDecimal.ZERO
        SaleSkuCache.instance.getSkuList(saleType).forEach {
            if (isWhole) {
                if (it.saleType == 2) {
                    // For "批发" groups, one group's price is the sum of each child's changePrice ×
                    // num, or batchGroupDisplayPrice when changePrice is null. That sum is then
                    // multiplied by the number of groups.
                    var onceOriValue = BigDecimal.ZERO
                    it.childSkuList?.forEach { item ->
                        val tmpChangePrice = item.changePrice
                        targetIntValue = targetIntValue.add(item.couponPrice.multiply(BigDecimal(item.selectedNum)).multiply(BigDecimal(item.num)))
                        val decimalPrice = tmpChangePrice?.let { p ->
                            return@let BigDecimal(p.toDouble()).multiply(BigDecimal(item.num))
                        } ?: run {
                            item.batchGroupDisplayPrice
                        }
                        onceOriValue = onceOriValue.add(decimalPrice)
                    }
                    totalPrice = totalPrice.add(onceOriValue.multiply(BigDecimal(it.selectedNum)))
                } else {
                    totalPrice = totalPrice.add(it.salePrice.multiply(BigDecimal(it.selectedNum)))
                    targetIntValue = targetIntValue.add(it.couponPrice.multiply(BigDecimal(it.selectedNum)))
                }
            } else {
                if (it.saleType == 2) {
                    it.childSkuList?.forEach { item ->
                        targetIntValue = targetIntValue.add(item.couponPrice.multiply(BigDecimal(item.selectedNum)).multiply(BigDecimal(item.num)))
                        // For other groups, each child adds (changePrice, or advicePrice when
                        // changePrice is null) × groups × units per group, rounded HALF_UP to two
                        // decimals per child.
                        val sourcePrice = item.changePrice ?: item.advicePrice
                        val priceVar = BigDecimal(sourcePrice).multiply(BigDecimal(it.selectedNum)).multiply(BigDecimal(item.num)).setScale(2, RoundingMode.HALF_UP)
                        totalPrice = totalPrice.add(priceVar)
                    }
                } else {
                    totalPrice = totalPrice.add(it.salePrice.multiply(BigDecimal(it.selectedNum)))
                    targetIntValue = targetIntValue.add(it.couponPrice.multiply(BigDecimal(it.selectedNum)))
                }
            }

        }

        // The coupon discount is taken off the total only when it is positive
        if (targetIntValue.setScale(2, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0) {
            totalPrice = if (totalPrice.subtract(targetIntValue).compareTo(BigDecimal.ZERO) > -1) {
                totalPrice.subtract(targetIntValue)
            } else {
                totalPrice.subtract(targetIntValue)
            }
        }
        // The total is shown rounded HALF_UP to two decimals through the string_rmb format.
        findViewById<TextView>(R.id.tv_total_price).text = String.format(getString(R.string.string_rmb), totalPrice.setScale(2, RoundingMode.HALF_UP))
    }

    /**
     * Each group becomes its own sub order with one OrderItem per child. It is appended straight
     * to submitData, ahead of the customer and other sub orders.
     */
    private fun addGroupOrderItem(groupSkuBean: SkuBean) {
        val orderSubInfo = OrderSubInfo()
        groupSkuBean.childSkuList?.forEach {
            val orderItem = buildOrderItem(it)
            // Replaces buildOrderItem's quantity with groups × units per group; for example 2 × 3
            // = 6. The subtotal set in buildOrderItem is left as it was.
            orderItem.number = groupSkuBean.selectedNum * it.num
            // A child with no image is sent with an empty image source.
            it.image?.also { src ->
                orderItem.bundleImageSrc = src
            } ?: run {
                orderItem.bundleImageSrc = ""
            }
            orderItem.shopGoodsName = it.brandName
            orderSubInfo.orderItems.add(orderItem)
        }
        submitData.orderSubInfos.add(orderSubInfo)
    }

    override fun getSubmitDataList(): ArrayList<SkuBean> {
        // Gives the adapters the same cached list that this screen edits and prices.
        return SaleSkuCache.instance.getSkuList(saleType)
    }


    /**
     * Uses the layout id as the view type, so group items (saleType 2) get the group row and all
     * others get the single item row.
     */
    class PrimaryLayoutResolver : ViewTypeResolver<SkuBean> {
        override fun getItemViewType(item: SkuBean, position: Int): Int {
            return if (item.saleType == 2) {
                R.layout.layout_store_goods_group_item
            } else {
                R.layout.layout_store_goods_confirm_item
            }
        }
    }

    /**
     * Picks layouts with the same rule as PrimaryLayoutResolver, for the secondary list.
     */
    class SecondaryLayoutResolver : ViewTypeResolver<SkuBean> {
        override fun getItemViewType(item: SkuBean, position: Int): Int {
            return if (item.saleType == 2) {
                R.layout.layout_store_goods_group_item
            } else {
                R.layout.layout_store_goods_confirm_item
            }
        }
    }

    /**
     * Delivery category codes, converted to strings when submitOrder sets subOrderDeleveryCat.
     */
    companion object {
        const val DELIVERY_CAT_OTHER = 41
        const val DELIVERY_CAT_TIE_TONG = 10
    }
}
