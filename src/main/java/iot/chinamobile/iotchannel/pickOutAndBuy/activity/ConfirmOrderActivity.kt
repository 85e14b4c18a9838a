/*
 * Shows the order confirmation screen for cart items passed in the launching intent. It asks the
 * server whether prices may be altered, then lists the items. Customer details come back from a
 * separate activity under request code 111 and are stored in subOrder, which unblocks submission.
 * Coupon picks go through a per-goods cache or a fetch, then a dialog whose callback attaches the
 * coupon to the SKU and recomputes totalPrice. Submitting validates the input, fills
 * submitOrderBean with one sub-order built from submitData, posts it as JSON, clears the saved
 * cart and opens the success screen.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import com.google.gson.Gson
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.pickOutAndBuy.adapter.ConfirmGoodsAdapter
import iot.chinamobile.iotchannel.pickOutAndBuy.api.PickOutAndBuyManager
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderItemInfo
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderSub
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SubmitChooseOrderBean
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderInputUserInfoActivity
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager
import iot.chinamobile.iotchannel.saleManagerModule.model.ComsumerBean
import iot.chinamobile.iotchannel.saleManagerModule.model.CustomUserInfoBean
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderBean
import iot.chinamobile.iotchannel.storeManager.adapter.PairInfoAdapter
import iot.chinamobile.iotchannel.storeManager.model.CouponBean
import iot.chinamobile.iotchannel.storeManager.model.CouponTempBean
import iot.chinamobile.iotchannel.storeManager.model.PairDataBean
import iot.chinamobile.iotchannel.utils.MoneyUtils
import iot.chinamobile.iotchannel.utils.SpUtils
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import typesupport.ViewTypeResolver
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Acts as its own click listener and as the adapter's coupon-click listener, so onClick and
 * onCouponClick both run against this activity's shared state.
 */
class ConfirmOrderActivity : BaseActivity(), View.OnClickListener, ConfirmGoodsAdapter.OnCouponClickListener {

    /**
     * Not private because CouponSelectCallback refreshes it after a coupon pick; it stays null
     * until loadData finishes with either a result or an error.
     */
    var itemAdapter: ConfirmGoodsAdapter? = null
    private var consumerBean: ComsumerBean? = null
    private var userInfoAdapter: PairInfoAdapter? = null
    /**
     * The same list instance is shown by the adapter, changed by the coupon callback, summed by
     * updatePrice and read by submitOrder.
     */
    var submitData = ArrayList<SkuBean>()
    /**
     * Starts as the total from the intent and is replaced by updatePrice after each coupon pick;
     * it can drop below zero, which isFillInfoSucceed rejects.
     */
    private var totalPrice = BigDecimal(0)
    //提交订单的信息
    private val submitOrderBean = SubmitChooseOrderBean()
    /**
     * The single sub-order sent with each submit; its orderAuditbizInfo stays null until customer
     * info returns, and that null blocks submission.
     */
    private val subOrder = OrderSub()
    /**
     * Set only when the server answers; on a request error it keeps ALTER_PRICE_NOT.
     */
    private var alterPriceMode = ALTER_PRICE_NOT
    /**
     * Holds one entry per offlineGoodsId whose coupons were fetched and whose key was in the
     * response, so a second click opens the dialog without a request.
     */
    private val couponCache = arrayListOf<CouponTempBean>()

    companion object {
        const val ALTER_PRICE_NOT = 2//全部不支持改价
        const val ALTER_PRICE_YES = 1//支持改价
        // Both category codes are sent as strings in orderDeleveryCat and subOrderCat.
        const val ORDER_CAT_SERVICE = 60//全服务订单
        const val ORDER_CAT_SELF_PRODUCT = 10//自有产品订单
    }


    override fun initView() {
        findViewById<TextView>(R.id.title_content_tv).text = "填写订单"
        val spannableString = SpannableStringBuilder("*添加客户信息")
        // Colours only index 0, the leading asterisk, red; the end index 1 is exclusive.
        spannableString.setSpan(ForegroundColorSpan(0xFFFF0000.toInt()), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_add_userinfo).text = spannableString
        bindThrottledClick(findViewById<RelativeLayout>(R.id.rl_add_userinfo), this)
        bindThrottledClick(findViewById<TextView>(R.id.btn_buy_now), this)
        bindThrottledClick(findViewById<ImageView>(R.id.iv_action_back), this)
    }

    override fun start() {
    }

    override fun initData() {
        // The caller must supply this extra; if it is absent the cast to a non-null list throws.
        submitData = intent.getSerializableExtra("intent_data") as ArrayList<SkuBean>
        // BigDecimal(Double) keeps the exact binary value, so 0.1 becomes 0.1000000000000000055…;
        // rounding to cents happens only in validation and submit.
        totalPrice = BigDecimal(intent.getDoubleExtra("intent_data_total_price", 0.0))
        findViewById<TextView>(R.id.tv_order_prompt).text = String.format(resources.getString(R.string.string_rmb), MoneyUtils.formatBigDecimal(totalPrice))
        loadData()
    }

    private fun loadData() {
        this@ConfirmOrderActivity.showLoadingDialog("加载中...", false)
        OrderManager.getOrderApi().getAlterPriceMode().compose(IoMainScheduler()).subscribe(object : ResponseObserver<Int>() {
            override fun handleData(data: Int) {
                this@ConfirmOrderActivity.hideLoadingDialog()
                // Runs before the adapter is created, so every row is built with startPrice
                // already set to advicePrice.
                if (data == ALTER_PRICE_YES) {//可改价，将商品起始价赋值为advicePrice
                    submitData.forEachIndexed { index, it ->
                        submitData[index].startPrice = it.advicePrice
                    }
                }
                alterPriceMode = data
                initRecyclerView(data)
            }

            override fun showError(errorMsg: String) {
                this@ConfirmOrderActivity.hideLoadingDialog()
                // Falls back to the non-alterable layout so the list still shows when the mode
                // request fails.
                initRecyclerView(ALTER_PRICE_NOT)
            }
        })
    }

    /**
     * Each call builds a new layout manager and adapter over the shared submitData list.
     */
    fun initRecyclerView(alterPrice: Int) {
        findViewById<RecyclerView>(R.id.rlv_list).layoutManager = LinearLayoutManager(this)
        itemAdapter = ConfirmGoodsAdapter(this, submitData, this, OrderItemLayoutResolver(),alterPrice)
        findViewById<RecyclerView>(R.id.rlv_list).adapter = itemAdapter
    }

    internal class OrderItemLayoutResolver : ViewTypeResolver<SkuBean> {
        override fun getItemViewType(item: SkuBean, position: Int): Int {
            // saleType 2 marks a bundle that has childSkuList rows; the layout resource id itself
            // serves as the view type.
            return if (item.saleType == 2) {
                R.layout.layout_order_goods_group_item
            } else {
                R.layout.layout_order_goods_confirm_item
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_order_fill
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.btn_buy_now -> {
                //订单提交
                if (isFillInfoSucceed()) {//输入信息成功，准备提交订单
                    submitOrder()
                }
            }
            // 111 is the request code onActivityResult checks.
            R.id.rl_add_userinfo -> startActivityForResult(Intent(this, OrderInputUserInfoActivity::class.java), 111)
            R.id.rl_edit_info -> {
                val intent = Intent(this, OrderInputUserInfoActivity::class.java)
                // Passes the current customer so the input screen can prefill it.
                intent.putExtra("intent_data", consumerBean)
                startActivityForResult(intent, 111)
            }
        }
    }

    /**
     * 判断输入信息是否成功
     */
    private fun isFillInfoSucceed(): Boolean {
        // Checks run in order: customer info first, then per-item coupon limits, then a
        // non-negative total.
        if (subOrder.orderAuditbizInfo == null) {
            shortShow("请填写客户收获信息后再提交")
            return false
        } else if (checkCouponPrices()){
            // Rounds HALF_UP to cents before comparing. For example, -0.004 becomes 0.00 and
            // passes, while -0.005 becomes -0.01 and is rejected.
            if (totalPrice.setScale(2, RoundingMode.HALF_UP)< BigDecimal.ZERO){
                shortShow("抵扣金额不能大于订单总额,请修改抵扣后提交")
                return false
            }
            return true
        }
        return false
    }

    private fun submitOrder() {
        // With no logged-in user bean, submission silently does nothing.
        val userBean = MyApplication.getInstance().userBean ?: return
        //省城订单信息
        submitOrderBean.discountPrice = 0
        submitOrderBean.provinceInfo = userBean.provinceInfo
        submitOrderBean.subOrderCount = 1

        //子订单信息
        subOrder.employeeDeptName = userBean.deptName
        subOrder.employeeName = userBean.realname
        subOrder.employeeDeptCode = userBean.deptCode
        subOrder.employeeNo =  userBean.code ?: ""
        subOrder.employeeId = userBean.id
        subOrder.employeeTel = userBean.username
        subOrder.roomStoreId = userBean.deptCode
        subOrder.shopName = userBean.deptName

        subOrder.subOrderLogisticsFee = 0
        subOrder.discountPrice = 0
        subOrder.shopName = userBean.deptName
        subOrder.subrderItemCount = 1
        // If any item has an inventoryManage other than 3, the whole order is category 10. Only
        // when every item is 3, or the list is empty, is it 60.
        val find = submitData.find { it.inventoryManage != 3 }
        if (find!=null){
            subOrder.orderDeleveryCat = "$ORDER_CAT_SELF_PRODUCT"
            subOrder.subOrderCat = "$ORDER_CAT_SELF_PRODUCT"
        }else{
            subOrder.orderDeleveryCat = "$ORDER_CAT_SERVICE"
            subOrder.subOrderCat = "$ORDER_CAT_SERVICE"
        }

//////////////////////////////////////////构建orderItem////////////////////
        subOrder.orderItems.clear()
        submitData.forEach {
            // A bundle is flattened into its children. For example, 3 bundles of a child with num
            // 2 give number 6, suitNumber 3 and proportion 2.
            if (it.saleType == 2) {
                it.childSkuList?.forEach { bean ->
                    val info = buildOrderItem(bean)
                    info.proportion = bean.num
                    info.suitNumber = it.selectedNum
                    info.number = it.selectedNum * bean.num
                    info.bundleImageSrc = it.image ?: ""
                    info.shopGoodsName = it.brandName
                    subOrder.orderItems.add(info)
                }
            } else {
                subOrder.orderItems.add(buildOrderItem(it))
            }
        }
        // All four totals get the same value rounded HALF_UP to cents; for example, 12.345 is sent
        // as 12.35.
        subOrder.orderTotalPayPrice = totalPrice.setScale(2, RoundingMode.HALF_UP).toDouble()
        subOrder.subOrderTotalPrice = totalPrice.setScale(2, RoundingMode.HALF_UP).toDouble()

        submitOrderBean.orderTotalPrice = totalPrice.setScale(2, RoundingMode.HALF_UP).toDouble()
        submitOrderBean.orderTotalPayPrice = totalPrice.setScale(2, RoundingMode.HALF_UP).toDouble()
        // Keeps exactly one sub-order, which matches subOrderCount = 1.
        submitOrderBean.orderSubInfos.clear()
        submitOrderBean.orderSubInfos.add(subOrder)

        val json = Gson().toJson(submitOrderBean)
        val body = json.toRequestBody("application/json;charset=utf-8".toMediaType())

        showLoadingDialog("订单提交中", false)
        PickOutAndBuyManager.getPickOutAndBuyApi().submitChooseOrder(body).compose(IoMainScheduler()).subscribe(object : ResponseObserver<OrderBean>() {
            override fun handleData(data: OrderBean) {
                hideLoadingDialog()
                val intent = Intent(this@ConfirmOrderActivity, OrderSucceedActivity::class.java)
                intent.putExtra("intent_data", data.orderId)
                // The saved cart is removed only after the server accepts the order.
                SpUtils.remove("key_product_cart")
                startActivity(intent)
                // Finishing stops the user from navigating back to an order that was already
                // submitted.
                finish()
            }

            // The built state is kept, so the user can tap submit again.
            override fun showError(errorMsg: String) {
                shortShow(errorMsg)
                hideLoadingDialog()
            }
        })

    }

    /**
     * Copies SKU fields into an order line one to one; the unit price is advicePrice, and no
     * coupon deduction is applied here.
     */
    private fun buildOrderItem(it: SkuBean): OrderItemInfo {
        val info = OrderItemInfo()
        info.spuId = it.spuCode
        info.spuUniqueId = it.spuId
        info.skuId = it.skuCode
        info.skuUniqueId = it.skuId
        //单价
        info.skuPrice = it.advicePrice
        info.classAllLevelName = it.category
        info.classAllLevelId = it.categoryId
        info.number = it.selectedNum
        info.brandChName = it.brandName
        info.brandId = it.brandId
        info.discountAmount = 0
        // Prefixes a zero, so 2 becomes "02"; a two-digit value such as 12 becomes "012".
        info.saleType = "0${it.saleType}"
        info.managerStyle = "${it.inventoryManage}"
        info.bundleId = it.offlineGoodsId
        info.shopGoodsName = it.skuName
        info.brandChName = it.brandName
        // The chosen coupon travels as a JSON string, or as an empty string when none is set.
        info.activeInfo = if (it.activeInfo == null) "" else Gson().toJson(it.activeInfo)
        return info
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results for request 111 are handled. If data or its extra is missing, the cast
        // to a non-null ComsumerBean throws.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 111) {
                val user = data?.getSerializableExtra("serializableValue") as ComsumerBean
                val info = CustomUserInfoBean()
                info.customerCountry = user.customerCountry
                info.consigneeRealname = user.customerName
                info.consigneeTelphone = user.cellphone
                info.customerPrivince = user.provinceCode
                info.consigneeAdress = user.address
                //宽带账号
                info.broadbandAccount = user.broadbandAccount
                //区县
                info.customerArea = user.countyCode
                //市行政
                info.customerCity = user.cityCode
                info.sex = user.sex
                info.enterpriseName = user.enterpriseName
                info.customerType = user.customerType
                info.enterpriseTaxCode = user.enterpriseTaxCode
                // Assigning this is what lets isFillInfoSucceed pass its first check.
                subOrder.orderAuditbizInfo = info
                consumerBean = user
                refreshUserInfo()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshUserInfo() {
        val dataList = arrayListOf<PairDataBean>()
        // Depends on onActivityResult having set orderAuditbizInfo just before this call.
        val info = subOrder.orderAuditbizInfo!!
        if (info.consigneeRealname.isNotEmpty()) {
            dataList.add(PairDataBean("姓名", info.consigneeRealname))
        }
        if (info.consigneeTelphone.isNotEmpty()) {
            dataList.add(PairDataBean("联系方式", info.consigneeTelphone))
        }
        if (info.curAddress.isNotEmpty()) {
            dataList.add(PairDataBean("地址", info.curAddress))
        }
        //填充客户信息，如果大于0说明等于信息不为空
        if (dataList.size > 0) {
            findViewById<TextView>(R.id.tv_add_userinfo).visibility = View.GONE
            findViewById<View>(R.id.rl_edit_info).visibility = View.VISIBLE

            val tvTitle = findViewById<View>(R.id.rl_edit_info).findViewById<TextView>(R.id.tv_item_name)
            val rlvList = findViewById<View>(R.id.rl_edit_info).findViewById<RecyclerView>(R.id.rlv_list)
            tvTitle.text = "购买人信息"
            // The adapter is created once; later edits swap in the new list and redraw it.
            if (userInfoAdapter == null) {
                userInfoAdapter = PairInfoAdapter(this, dataList, R.layout.item_order_input_info)
                rlvList.layoutManager = LinearLayoutManager(this)
                rlvList.adapter = userInfoAdapter
            } else {
                userInfoAdapter!!.data = dataList
                userInfoAdapter!!.notifyDataSetChanged()
            }
        }
    }


    override fun onCouponClick(skuBean: SkuBean) {
        selectCoupon(skuBean)
    }

    /**
     * 选择或删除优惠券
     */
    private fun selectCoupon(goodsInfoBean: SkuBean) {
        // Looks up the cache by offlineGoodsId, so SKUs that share that id share one coupon list.
        val find = couponCache.find {
            it.offlineGoodsId == goodsInfoBean.offlineGoodsId
        }
        if (find != null) {
            showCouponDialog(goodsInfoBean, find.couponList)
        } else {
            //查询优惠券
            fetchCoupons(goodsInfoBean)
        }
    }

    /**
     * Requests coupons for one goods id. If the response lacks that key, an empty dialog is shown
     * and nothing is cached, so the next click fetches again.
     */
    private fun fetchCoupons(b: SkuBean) {
        val requestMap = hashMapOf<String, Any>()
        requestMap["ids"] = arrayListOf(b.offlineGoodsId)
        OrderManager.getOrderMangerApi().getCashierInfo(RetrofitManager.mapToRequestBody(requestMap))
            .compose(IoMainScheduler())
            .subscribe(object :ResponseObserver<Map<String,ArrayList<CouponBean>>>(){
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }

                override fun handleData(data: Map<String, ArrayList<CouponBean>>) {
                    hideLoadingDialog()
                    val arrayList = arrayListOf<CouponBean>()
                    val find = data.containsKey(b.offlineGoodsId)
                    if(find){
                        val dataList = data[b.offlineGoodsId]
                        if(dataList!=null){
                            arrayList.addAll(dataList)
                        }
                        couponCache.add(CouponTempBean(b.offlineGoodsId,arrayList))
                    }
                    showCouponDialog(b,arrayList)
                }

            })
    }

    private fun showCouponDialog(goodsInfoBean: SkuBean, list: ArrayList<CouponBean>) {
        ConfirmDialog().showCouponDialog(this,
            goodsInfoBean.activeInfo,
            list,
            goodsInfoBean.skuName,
            goodsInfoBean.inventoryManage.toString(),
            CouponSelectCallback(goodsInfoBean, this)
        ).show()
    }

    /**
     * Holds the clicked SKU so the dialog result can be written back to it. A null selection
     * clears the SKU's coupon.
     */
    class CouponSelectCallback(private val goodsInfoBean: SkuBean, private val activity: ConfirmOrderActivity) :
        ConfirmDialog.OnCouponSelectListener {
        @SuppressLint("NotifyDataSetChanged")
        override fun onCouponSelect(data: CouponBean?) {
            goodsInfoBean.activeInfo = data
            if (goodsInfoBean.saleType == 2) {
                // For a bundle, multiple is the bundle count times the per-bundle num; for
                // example, 2 × 3 gives 6.
                data?.multiple = BigDecimal(goodsInfoBean.selectedNum).multiply(BigDecimal(goodsInfoBean.num)).toInt()
            } else {
                data?.multiple = goodsInfoBean.selectedNum
            }
            // Redraws the rows first, then recomputes the payable total from the updated SKUs.
            activity.itemAdapter?.notifyDataSetChanged()
            activity.updatePrice()
        }

    }

    /**
     * totalPrice is Σ salePrice×selectedNum minus the coupon deductions. For example, salePrice
     * 50, selectedNum 2 and couponPrice 10 give 100 − 20 = 80.
     */
    fun updatePrice() {
        //拿到抵扣掉的总价
        var totalSubPrice = BigDecimal(0.0)
        submitData.forEach {
            // For inventoryManage 4, each child's couponPrice × child num × selectedNum is
            // deducted; any other item deducts couponPrice × selectedNum.
            totalSubPrice = if (it.inventoryManage == 4) {
                var suiteBundlePrice = BigDecimal.valueOf(0)
                // Requires childSkuList to be non-null on every item with inventoryManage 4; a
                // null list throws here.
                it.childSkuList!!.forEach { sku ->
                    val bundlePrice = sku.couponPrice.multiply(BigDecimal(sku.num)).multiply(BigDecimal(it.selectedNum))
                    suiteBundlePrice = suiteBundlePrice.add(bundlePrice)
                }
                totalSubPrice.add(suiteBundlePrice)
            } else {
                totalSubPrice.add(it.couponPrice.multiply(BigDecimal(it.selectedNum)))
            }
        }

        var totalCalPrice = BigDecimal.valueOf(0)
        submitData.forEach {
            // The gross uses each top-level salePrice, even for bundles, while bundle deductions
            // come from the children.
            val skuPrice = it.salePrice.multiply(BigDecimal(it.selectedNum))
            totalCalPrice = totalCalPrice.add(skuPrice)
        }

        // The result can be negative when the deductions exceed the gross; isFillInfoSucceed
        // rejects that at submit.
        totalPrice = totalCalPrice.subtract(totalSubPrice)
        findViewById<TextView>(R.id.tv_order_prompt).text = String.format(resources.getString(R.string.string_rmb), MoneyUtils.formatBigDecimal(totalPrice))
    }


    /**
     * Does not stop at the first failure. It shows a message for every line whose couponPrice is
     * above its salePrice and returns false if any line fails; an equal price passes.
     */
    private fun checkCouponPrices():Boolean {
        var upTheStandard = true
         submitData.forEach {
            // Splits on inventoryManage 4, the same test updatePrice uses, rather than on saleType
            // 2.
            if(it.inventoryManage == 4){
                it.childSkuList?.forEach {bean->
                    if (bean.salePrice.compareTo(bean.couponPrice) == -1){
                        shortShow(bean.skuName + "的抵扣金额不大于商品单价")
                        upTheStandard = false
                    }
                }
            }else{
                if (it.salePrice.compareTo(it.couponPrice) == -1){
                    shortShow(it.skuName + "的抵扣金额不大于商品单价")
                    upTheStandard = false
                }
            }
        }
        return upTheStandard
    }

}
