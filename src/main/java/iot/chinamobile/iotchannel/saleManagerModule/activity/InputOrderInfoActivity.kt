/*
 * Builds a sales order on one screen and submits it, then hands the result to the payment screen.
 * Scanned or typed codes are checked on the server in checkSnCodes, and accepted rows go into
 * goodsListData. That list feeds the adapter, and updateTotalPrice recomputes payPrice from it.
 * The customer comes back from another screen through onActivityResult and is stored on orderSub,
 * which validateOrder checks and submitOrder fills out. start() fetches alterPriceMode once, and
 * only rows bound after it arrives get the price-edit click. Coupons are fetched per goods id,
 * cached in couponTempList, and applied to every row of the same sku.
 */
package iot.chinamobile.iotchannel.saleManagerModule.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.google.gson.Gson
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.helper.PayChannelExtractor
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SnBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SnBeanSubmit
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnActivity
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager
import iot.chinamobile.iotchannel.saleManagerModule.model.ComsumerBean
import iot.chinamobile.iotchannel.saleManagerModule.model.CustomUserInfoBean
import iot.chinamobile.iotchannel.saleManagerModule.model.GoodsInfoBean
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderBean
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderItemInfo
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayInfoBean
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderSub
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderSubItem
import iot.chinamobile.iotchannel.saleManagerModule.model.SubmitOrderBean
import iot.chinamobile.iotchannel.stationBarterModule.model.InfoData
import iot.chinamobile.iotchannel.storeManager.adapter.PairInfoAdapter
import iot.chinamobile.iotchannel.storeManager.model.CouponBean
import iot.chinamobile.iotchannel.storeManager.model.CouponTempBean
import iot.chinamobile.iotchannel.storeManager.model.PairDataBean
import iot.chinamobile.iotchannel.utils.MoneyUtils
import iot.chinamobile.iotchannel.widget.AddNumView
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.StationBarterDialogs
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_input_order.*
import app.sku.SkuAttrFormatter
import typesupport.ViewHolder
import okhttp3.RequestBody

/**
 * Activity that drives the order form. Its handlers for results, network calls and clicks all
 * mutate the same shared list and order objects.
 */
class InputOrderInfoActivity : BaseActivity(), View.OnClickListener {


    /**
     * Last customer returned by the user-info screen. It is passed back as "intent_data" so that
     * screen can open with these values.
     */
    private var customerBean: ComsumerBean? = null
    /**
     * The adapter is built over this same list instance, so code changes it in place and then
     * calls notifyDataSetChanged rather than replacing it. A serial-coded item gets one row per
     * scanned code, even when several codes share a sku.
     */
    var goodsListData = ArrayList<GoodsInfoBean>()
    private var userInfoAdapter: PairInfoAdapter? = null
    var goodsListAdapter: BaseRecyclerAdapter<GoodsInfoBean>? = null
    /**
     * Sale total minus coupon total over all rows, rewritten only by updateTotalPrice.
     * validateOrder rejects a negative value, and submitOrder sends it rounded to two places.
     */
    private var payPrice = BigDecimal(0)

    override fun layoutId(): Int {
        return R.layout.activity_input_order
    }

    override fun initView() {
        tvActionTitle.text = "填写订单"
        tvPayPrice.text = "0"
        // The span runs from index 0 to 1, so only the leading "*" turns red.
        val styleString = SpannableStringBuilder("*添加客户信息")
        //获取"*"所在位置
        styleString.setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAddCustomerInfo.text = styleString
        goodsListAdapter = object :
            BaseRecyclerAdapter<GoodsInfoBean>(this, goodsListData, R.layout.layout_order_goods_scan_item) {

            @SuppressLint("NotifyDataSetChanged")
            override fun bindItem(holder: ViewHolder, data: GoodsInfoBean, position: Int) {
                // The price label is kept in a variable because the edit dialog callback rewrites
                // its text directly.
                val tvAlterPrice = holder.getView(R.id.tv_price) as TextView
                val tvName = holder.getView(R.id.tv_name) as TextView
                holder.setText2(R.id.tv_spec_name, SkuAttrFormatter.format(data.skuNameApp))
                holder.setText2(R.id.tv_price, "¥${DecimalFormat("#0.00").format(data.getSalePrice().toDouble())}")
                val addView = holder.getView(R.id.layout_add_num) as AddNumView
                // invTypeApp "0" marks serial-coded goods, where each code is one unit, so the
                // quantity stepper is disabled. Other rows are barcode goods whose count can
                // change.
                if (data.invTypeApp == "0") {//串码
                    tvName.setCompoundDrawablesWithIntrinsicBounds(
                        AppCompatResources.getDrawable(
                            context,
                            R.mipmap.icon_lable_sn
                        ), null, null, null
                    )
                    holder.setText2(R.id.tv_name, data.spuNameApp)
                    addView.setEnable(false)
                    holder.setText2(R.id.tv_sn, "串码：${data.devsno}")
                } else {
                    holder.setText2(R.id.tv_name, data.spuNameApp)
                    holder.setText2(R.id.tv_sn, "条码：${data.devsno}")
                    tvName.setCompoundDrawablesWithIntrinsicBounds(
                        AppCompatResources.getDrawable(
                            context,
                            R.mipmap.icon_lable_batch
                        ), null, null, null
                    )
                    addView.setEnable(true)
                }

                // The stepper never goes below 1. Each change writes the new count into the bean,
                // recomputes the order total, and redraws only this row's discount, e.g. coupon
                // price 5.00 at count 3 shows 15.00.
                addView.setMinValue(1)
                addView.setListener { currentNum ->
                    data.num = currentNum
                    updateTotalPrice()
                    val discountTotalPrice = data.getCouponPrice().multiply(BigDecimal(data.num))
                    val tvMoneyView = holder.getView(R.id.tv_discount_money) as TextView
                    tvMoneyView.text =
                        String.format(
                            getString(
                                R.string
                                    .string_rmb
                            ), MoneyUtils.formatBigDecimal(discountTotalPrice)
                        )
                }
                // A bean whose num is still 0 starts the stepper at 1.
                addView.setCurrentValue(if (data.num == 0) 1 else data.num)
                val deleteBtn = holder.getView(R.id.btn_delete) as Button
                // Deletion needs confirmation. It then removes the index captured when this row
                // was bound, redraws the list, and recomputes the total, which also hides the list
                // and disables submit when the list empties.
                deleteBtn.setOnClickListener {
                    ConfirmDialog().showDoubleDialog(this@InputOrderInfoActivity, object:ConfirmDialog.OnCompleteListener{
                        override fun onClickComplete(content: String?, btn: String?) {
                            goodsListData.removeAt(position)
                            notifyDataSetChanged()
                            updateTotalPrice()
                        }
                    }, "取消","确认", "是否确认删除？", "").show()

                }
                // Price editing is wired only when the server reported ALTER_PRICE_YES. Rows bound
                // before that answer arrives, or after a failed request, keep the default
                // ALTER_PRICE_NOT path.
                if (alterPriceMode == ALTER_PRICE_YES) {
                    tvAlterPrice.setOnClickListener {

                        ConfirmDialog().showPriceEditDialog(this@InputOrderInfoActivity, object:
                        ConfirmDialog.OnCompleteListener{
                            override fun onClickComplete(content: String?, btn: String?) {
                                // The label shows the entered text whatever it is. The model
                                // changes only when the text parses as a double, and then every
                                // row with the same skuID gets the new xsJyprice, so all codes of
                                // one sku share a price.
                                val result = String.format(getString(R.string.string_rmb), content)
                                tvAlterPrice.text = result
                                if (content?.toDoubleOrNull() != null) {
                                    for (i in goodsListData.indices) {
                                        if (goodsListData[i].skuID == data.skuID) {
                                            goodsListData[i].xsJyprice = content
                                        }
                                    }
                                    notifyDataSetChanged()
                                    updateTotalPrice()
                                }
                            }

                        }
                            ,data.proPriceMin,data.saleMaxPrice,data.advicePrice,data.getSalePrice().setScale(2, RoundingMode.HALF_UP)
                                .toDouble()).show()
                    }
                } else {
                    // With the background removed, the label no longer looks tappable in
                    // fixed-price mode.
                    tvAlterPrice.background = null
                }


                holder.loadImage(
                    R.id.iv_thumbnail,
                    "https://manage.marketing.example/image" + data.venderApp,
                    context
                )
                // Initial discount for the row is coupon price times count, formatted like the
                // stepper callback does, so the value matches before any count change.
                val discountTotalPrice = data.getCouponPrice().multiply(BigDecimal(data.num))
                val tvMoneyView = holder.getView(R.id.tv_discount_money) as TextView
                tvMoneyView.text =
                    String.format(
                        getString(
                            R.string
                                .string_rmb
                        ), MoneyUtils.formatBigDecimal(discountTotalPrice)
                    )

                // The coupon button goes through the throttled binding, so a double tap does not
                // start two coupon fetches.
                val tvBtn = holder.getView<View>(R.id.tv_btn)

                bindClick(tvBtn) {
                    selectCoupon(data)
                }
            }

        }
        // A vertical linear layout gives one goods row per line.
        rlvDataList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rlvDataList.adapter = goodsListAdapter
    }

    /**
     * The price mode is loaded when the screen starts, before any code has been added to the list.
     */
    override fun start() {
        loadAlterPriceMode()
    }

    /**
     * Holds the server's price-edit flag, defaulting to not editable, and stays that way if
     * loadAlterPriceMode fails. checkSnCodes also reads it to copy an existing sku price onto new
     * rows.
     */
    private var alterPriceMode: Int = ALTER_PRICE_NOT


    /**
     * Shows a loading dialog, asks the server whether prices may be edited on the phone, and
     * stores the integer result. On error it only shows the message.
     */
    private fun loadAlterPriceMode() {
        showLoadingDialog("加载中...", false)
        OrderManager.getOrderApi().getAlterPriceMode()
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<Int>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: Int) {
                    alterPriceMode = data
                    hideLoadingDialog()
                }
            })
    }

    // Clicks go through the throttled binding, so a quick double tap acts once.
    private fun bindClick(view: View, listener: View.OnClickListener?) {
        bindThrottledClick(view, listener)
    }

    /**
     * All top-level buttons route to onClick through the throttled binding.
     */
    override fun initData() {
        bindClick(btn_scan_add, this)
        bindClick(iv_action_back, this)
        bindClick(rl_add_userinfo, this)
        bindClick(btn_hand_input, this)
        bindClick(btn_submit_order, this)

    }

    /**
     * Request code 111 is the customer-info screen. Code 100 is shared by the scanner and the
     * manual entry screen, since both return codes under "result_qrcode" and are handled the same
     * way.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.rl_add_userinfo -> {//添加客户信息
                val intent = Intent(this, OrderInputUserInfoActivity::class.java)
                intent.putExtra("intent_data", customerBean)
                startActivityForResult(intent, 111)
            }
            R.id.btn_hand_input -> {//手动输入
                startActivityForResult(
                    Intent(this, HandInputSnActivity::class.java),
                    100
                )
            }
            R.id.btn_scan_add -> {//扫一扫添加

                startActivityForResult(
                    Intent(
                        this,
                        QRCodeScanActivity::class.java
                    ).putExtra(
                        "intent_data",
                        QRCodeScanActivity.MODE_AUTO
                    ),
                    100
                )
            }
            R.id.btn_submit_order -> {
                if (validateOrder()) {
                    submitOrder()
                }

            }
            else -> {
            }
        }
    }
    /**
     * Walks every row instead of stopping at the first failure, so each row whose sale price is
     * below its coupon price gets its own message. Equal prices pass.
     */
    private fun checkCouponPrices(): Boolean {
        var canSubmit = true
        for (bean in goodsListData) {
            if (bean.getSalePrice().compareTo(bean.getCouponPrice()) == -1) {
                canSubmit = false
                shortShow(bean.spuNameApp + "的抵扣金额不大于商品单价")
            }
        }
        return canSubmit
    }

    /**
     * Coupon lists already fetched, keyed by offlineGoodsId, kept for the life of the screen so
     * reopening a row's coupons needs no request.
     */
    private val couponTempList = ArrayList<CouponTempBean>()
    /**
     * Request bean reused on every submit attempt. submitOrder clears its sub-order list before
     * adding orderSub again.
     */
    private val submitOrderBean = SubmitOrderBean()
    /**
     * Its orderAuditbizInfo stays null until a customer is chosen, and validateOrder uses that as
     * the "customer filled in" test.
     */
    private val orderSub = OrderSub()
    /**
     * Checks run in order: goods present, customer set, coupons not above prices, then pay total.
     * The first failure shows a message and stops. After HALF_UP rounding, a pay total of -0.004
     * becomes 0.00 and passes, while -0.005 becomes -0.01 and fails.
     */
    private fun validateOrder(): Boolean {
        if (goodsListData.size < 1) {
            shortShow("请添加商品后在提交")
            return false
        }
        if (orderSub.orderAuditbizInfo == null) {
            shortShow("请填写客户收获信息后再提交")
            return false
        }
        if (!checkCouponPrices()) return false

        //检查支付金额是否小于0元
        if (payPrice.setScale(2, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) == -1) {
            shortShow("抵扣金额不能大于订单总额,请修改抵扣后提交")
            return false
        }
        return true
    }

    /**
     * Sums sale price times count and coupon price times count over all rows, then stores the
     * difference. Example: rows of sale 100, coupon 10 at counts 1 and 2 give a total of 300, a
     * discount of 30 and a pay price of 270.
     */
    fun updateTotalPrice() {
        var totalPrice = BigDecimal(0)
        var discountTotalPrice = BigDecimal(0.0)
        for (cartOrderItem in goodsListData) {
            totalPrice = totalPrice.add(cartOrderItem.getSalePrice().multiply(BigDecimal(cartOrderItem.num)))
            discountTotalPrice =
                discountTotalPrice.add(cartOrderItem.getCouponPrice().multiply(BigDecimal(cartOrderItem.num)))
        }

        payPrice = totalPrice.subtract(discountTotalPrice)

        // The label shows the unrounded payPrice through MoneyUtils, while submitOrder rounds its
        // own copies.
        tvPayPrice.text = String.format(getString(R.string.string_rmb), MoneyUtils.formatBigDecimal(payPrice))

        // Every total recompute also refreshes the empty state, which is how deleting the last row
        // disables submit.
        refreshListState()
    }

    /**
     * With no rows, the list is replaced by the empty-state text and the submit button is
     * disabled. Any rows re-enable it.
     */
    private fun refreshListState() {
        if (goodsListData.size > 0) {
            rlvDataList.visibility = View.VISIBLE
            tvListNoData.visibility = View.GONE
            btn_submit_order.isEnabled = true
        } else {
            rlvDataList.visibility = View.GONE
            tvListNoData.visibility = View.VISIBLE
            btn_submit_order.isEnabled = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 100) {
            val content = data?.getStringExtra("result_qrcode")
            // The returned text is split on commas, and each piece is sent as is, so "a,,b" also
            // sends an empty code.
            if (!content.isNullOrEmpty() && content.isNotEmpty()) {
                //多个串码隔开
                val serials = content.split(",")
                val serialCodes = ArrayList<String>()
                for (value in serials) {
                    serialCodes.add(value)
                }
                checkSnCodes(serialCodes)
            }
        }

        if (resultCode == RESULT_OK && requestCode == 111) {

            // Copies the chosen customer field by field into the order's customer record, keeps
            // the raw bean for the next edit, and redraws the buyer block.
            val bean = data?.getSerializableExtra("serializableValue") as ComsumerBean
            val customUserInfoBean = CustomUserInfoBean()
            with(customUserInfoBean) {
                customerCountry = bean.customerCountry
                consigneeRealname = bean.customerName
                consigneeTelphone = bean.cellphone
                customerPrivince = bean.provinceCode
                consigneeAdress = bean.address
                broadbandAccount = bean.broadbandAccount
                customerArea = bean.countyCode
                customerCity = bean.cityCode
                sex = bean.sex
                enterpriseName = bean.enterpriseName
                customerType = bean.customerType
                enterpriseTaxCode = bean.enterpriseTaxCode
            }
            orderSub.orderAuditbizInfo = customUserInfoBean
            customerBean = bean
            refreshBuyerInfo()
        }

    }

    /**
     * Builds name, phone and address pairs, skipping empty values. When none remain, the block is
     * left as it was. The adapter is created on first use and afterwards only gets new data.
     */
    private fun refreshBuyerInfo() {
        val data: ArrayList<PairDataBean> = ArrayList<PairDataBean>()
        val custom = orderSub.orderAuditbizInfo
        // The non-null assertion relies on the only caller setting orderAuditbizInfo just before
        // this call.
        if (custom!!.consigneeRealname.length > 0) {
            data.add(
                PairDataBean(
                    "姓名",
                    custom.consigneeRealname
                )
            )
        }
        if (custom.consigneeTelphone.length > 0) {
            data.add(
                PairDataBean(
                    "联系方式",
                    custom.consigneeTelphone
                )
            )
        }
        if (custom.curAddress.length > 0) {
            data.add(
                PairDataBean(
                    "地址",
                    custom.curAddress
                )
            )
        }
        if (data.size > 0) {
            layoutBuyerInfo.visibility = View.VISIBLE
            tvAddCustomerInfo.visibility = View.GONE
            val tvName =
                layoutBuyerInfo.findViewById<TextView>(R.id.tv_item_name)
            val rlvList =
                layoutBuyerInfo.findViewById<RecyclerView>(R.id.rlv_list)
            tvName.text = "购买人信息"
            if (userInfoAdapter == null) {
                userInfoAdapter = PairInfoAdapter(this, data, R.layout.item_order_input_info)
                rlvList.layoutManager = LinearLayoutManager(this)
                rlvList.adapter = userInfoAdapter
            } else {
                userInfoAdapter?.data = data
                userInfoAdapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * Looks in the cache first by offlineGoodsId and only goes to the network on a miss.
     */
    private fun selectCoupon(goods: GoodsInfoBean) {
        val bean = couponTempList.firstOrNull{it.offlineGoodsId == goods.offlineGoodsId}
        if (bean!=null){//临时保存优惠券避免未提交订单重复请求
            showCouponDialog(goods, bean.couponList)
        }else{
            fetchCoupons(goods)
        }
    }

    /**
     * The chosen coupon, or null, is stored on every row whose sku matches, then the list and
     * totals are refreshed. New rows of that sku copy it later in checkSnCodes.
     */
    private fun showCouponDialog(b: GoodsInfoBean, couponList: ArrayList<CouponBean>) {
        val confirmDialog = ConfirmDialog()
        confirmDialog.showCouponDialog(
            this,
            b.activeInfo,
            couponList,
            b.skuNameApp,
            b.invTypeApp,
            object : ConfirmDialog.OnCouponSelectListener {
                @SuppressLint("NotifyDataSetChanged")
                override fun onCouponSelect(data: CouponBean?) {
                    for (i in goodsListData.indices) {
                        if (goodsListData[i].sku == b.sku) {
                            goodsListData[i].activeInfo = data
                        }
                    }
                    goodsListAdapter?.notifyDataSetChanged()
                    updateTotalPrice()
                }

            }
        ).show()
    }

    /**
     * Posts {"ids": [offlineGoodsId]}, and the response maps each goods id to its coupons. A
     * result is cached only when the id key is present. Otherwise the dialog opens with an empty
     * list and the next tap asks again.
     */
    private fun fetchCoupons(b: GoodsInfoBean) {
        val carGoods = HashMap<String, ArrayList<String>>()
        val goodsList: ArrayList<String> = ArrayList()
        goodsList.add(b.offlineGoodsId)
        carGoods["ids"] = goodsList
        OrderManager.getOrderMangerApi().getCashierInfo(
            RetrofitManager
                .mapToRequestBody(carGoods)
        )
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<Map<String, ArrayList<CouponBean>>>() {
                override fun showError(errorMsg: String) {

                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }

                override fun handleData(data: Map<String, ArrayList<CouponBean>>) {
                    hideLoadingDialog()
                    val coupons = ArrayList<CouponBean>()
                    if (data.containsKey(b.offlineGoodsId)) {
                        if (data[b.offlineGoodsId] != null) coupons.addAll(
                            data[b.offlineGoodsId]!!
                        )
                        couponTempList.add(CouponTempBean(b.offlineGoodsId,coupons))
                    }
                    showCouponDialog(b, coupons)
                }
            })
    }

    /**
     * Returns without any message when there is no logged-in user. Otherwise it fills the employee
     * and shop fields of orderSub from that user.
     */
    private fun submitOrder() {

        val bean = MyApplication.getInstance().userBean


        if (bean==null) return

        submitOrderBean.discountPrice = 0
        submitOrderBean.provinceInfo = bean.provinceInfo
        submitOrderBean.subOrderCount = 1
        orderSub.employeeDeptName = bean.deptName
        orderSub.employeeName = bean.realname
        orderSub.employeeDeptCode = bean.deptCode
        orderSub.employeeNo = if (bean.code != null) bean.code else ""
        orderSub.employeeId = bean.id
        orderSub.employeeTel = bean.username
        orderSub.roomStoreId = bean.deptCode
        orderSub.shopName = bean.deptName
        orderSub.subOrderLogisticsFee = 0
        orderSub.discountPrice = 0
        orderSub.shopName = bean.deptName
        orderSub.subrderItemCount = 1
        // The LinkedHashMap groups rows by skuApp in first-seen order, and each group becomes one
        // order item. Example: serial rows sn1 and sn2 of sku A plus a batch row of sku B at count
        // 3 give item A with number 2 and serialNo "sn1,sn2", then item B with number 3.
        val goodstempList: MutableMap<String, ArrayList<GoodsInfoBean>> = java.util.LinkedHashMap()
        for (orderItemEntity in goodsListData) {
            val gss =
                goodstempList[orderItemEntity.skuApp] ?: ArrayList<GoodsInfoBean>()
            gss.add(orderItemEntity)
            goodstempList[orderItemEntity.skuApp] = gss
        }
        orderSub.orderItems.clear()
        for ((key, value) in goodstempList) {
            //value sku key sku
            val orderGoodsInfo = OrderItemInfo()
            val coupons = ArrayList<CouponBean>()
            var totalCount = 0
            var snArray = ""
            // Every row of a group overwrites the same descriptive fields, so values and
            // managerStyle come from the group's last row.
            for (orderItemEntity in value) {
                orderGoodsInfo.spuId = orderItemEntity.spuApp
                orderGoodsInfo.spuUniqueId = orderItemEntity.spuID
                orderGoodsInfo.skuUniqueId = orderItemEntity.skuID
                orderGoodsInfo.skuPrice = orderItemEntity.getSalePrice().toDouble()
                orderGoodsInfo.brandChName = orderItemEntity.brandApp
                orderGoodsInfo.classAllLevelName = orderItemEntity.spuClass
                orderGoodsInfo.classAllLevelId = orderItemEntity.classId
                orderGoodsInfo.bundleId = orderItemEntity.offlineGoodsId
                orderGoodsInfo.shopGoodsName = orderItemEntity.skuNameApp
                // Only serial-coded rows add their devsno to the group's comma list. managerStyle
                // "0" or "1" follows the same invTypeApp test as the list rows.
                if (orderItemEntity.invTypeApp == "0") {
                    orderGoodsInfo.managerStyle = "0"
                    snArray = snArray + orderItemEntity.devsno + ","
                } else {
                    orderGoodsInfo.managerStyle = "1"
                }
                totalCount += orderItemEntity.num
                // The list is cleared before each add, so an item carries at most one coupon: the
                // last row that has one. Its multiple is the running count up to that row, e.g.
                // three rows of count 1 all holding the coupon end with multiple 3.
                val activeInfo = orderItemEntity.activeInfo
                if (activeInfo != null) {
                    coupons.clear()
                    activeInfo.multiple =totalCount
                    coupons.add(activeInfo)
                }
            }
            // The coupon list goes into the item as a JSON string, "[]" when no row had a coupon.
            val json = Gson().toJson(coupons)
            orderGoodsInfo.activeInfo = json
            orderGoodsInfo.skuId = key
            // Drops the trailing comma left by the loop. Barcode groups keep an empty serialNo.
            orderGoodsInfo.serialNo = if (snArray.endsWith(",")) snArray.removeRange(snArray.length-1,snArray.length) else snArray
            orderGoodsInfo.number = totalCount
            orderGoodsInfo.discountAmount = 0
            orderSub.orderItems.add(orderGoodsInfo)
        }
        // All four price fields carry the same rounded payPrice.
        orderSub.orderTotalPayPrice = payPrice.setScale(2, RoundingMode.HALF_UP).toDouble()
        orderSub.subOrderTotalPrice = payPrice.setScale(2, RoundingMode.HALF_UP).toDouble()
        submitOrderBean.orderTotalPrice = payPrice.setScale(2, RoundingMode.HALF_UP).toDouble()
        submitOrderBean.orderTotalPayPrice = payPrice.setScale(2, RoundingMode.HALF_UP).toDouble()
        submitOrderBean.orderSubInfos.clear()
        submitOrderBean.orderSubInfos.add(orderSub)
        // The whole request bean, with its single sub-order, is serialized to JSON and sent as the
        // request body.
        val orderParams = Gson().toJson(submitOrderBean)
        val orderToken =
            RetrofitManager.stringToRequestBody(orderParams)
        showLoadingDialog("订单提交中", false)
        OrderManager.getOrderApi()
            .submitOrder(orderToken)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<OrderBean>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                // Only the first sub-order of the response is read. Customer, employee, prices and
                // pay channels go to the payment screen, and this screen finishes so back does not
                // return to the filled form.
                override fun handleData(data: OrderBean) {
                    hideLoadingDialog()
                    val intent = Intent(this@InputOrderInfoActivity, OrderPayActivity::class.java)
                    val orderItem = data.orderSubInfos[0] as OrderSubItem
                    val orderPayInfo = OrderPayInfoBean()
                    orderPayInfo.cusName = orderItem.orderAuditbizInfo.consigneeRealname
                    orderPayInfo.cusPhone = orderItem.orderAuditbizInfo.consigneeTelphone
                    orderPayInfo.cusAddress = orderItem.orderAuditbizInfo.curAddress
                    orderPayInfo.employeeName = orderItem.employeeName + "(" + orderItem.actEmployeeNo + ")"
                    orderPayInfo.orderId = data.orderId
                    orderPayInfo.totalPrice = data.originalPrice.toString()
                    orderPayInfo.orderTotalPrice = data.payPrice.toString()
                    orderPayInfo.paymentDeptCode = data.paymentDeptCode
                    orderPayInfo.payChannelList = PayChannelExtractor.getPayChannelsFromOrder(data)
                    intent.putExtra("serializableValue", orderPayInfo)
                    shortImageToast("下单成功\n请扫码支付", R.mipmap.icon_dialog_finish)
                    startActivity(intent)
                    finish()
                }
            })
    }

    /**
     * Wraps each code in SnBean and sends them together in one SnBeanSubmit request.
     */
    private fun checkSnCodes(data: ArrayList<String>) {
        showLoadingDialog("校验串码中....", false)
        val snCodeArray: ArrayList<SnBean> = ArrayList()
        for (sn in data) {
            snCodeArray.add(SnBean(sn))
        }
        val orderParams = Gson().toJson(SnBeanSubmit(snCodeArray, 1))
        val orderToken: RequestBody =
            RetrofitManager.stringToRequestBody(orderParams)

        OrderManager.getOrderApi()
            .checkSnCodes(orderToken)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ArrayList<GoodsInfoBean>>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow(errorMsg)
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun handleData(list: ArrayList<GoodsInfoBean>) {
                    val emptys = ArrayList<InfoData>()
                    for (snBean in snCodeArray) {
                        if (list.filter { it.devsno.equals(snBean.id) }.isNullOrEmpty()) emptys.add(InfoData("", "", snBean.id, "不可用"))
                    }
                    val tempList = ArrayList<GoodsInfoBean>()
                    for (goodsInfoBean in list) {
                        if (goodsInfoBean.reaonType == 0) {
                            if (!goodsListData.filter { it.devsno == goodsInfoBean.devsno }.isNullOrEmpty()) emptys.add(
                                InfoData("", "", goodsInfoBean.devsno, "已添加")
                            )
                            if (goodsInfoBean.reaonType == 0 && goodsListData.filter { it.devsno == goodsInfoBean.devsno }
                                    .isNullOrEmpty()) {
                                // When price editing is on, a new row takes the edited price of an
                                // existing row with the same skuApp, so one sku keeps one price.
                                if( alterPriceMode == ALTER_PRICE_YES) {
                                    val goodsMatchBean =
                                        goodsListData.filter { it.skuApp.equals(goodsInfoBean.skuApp)}
                                    if (!goodsMatchBean.isNullOrEmpty()
                                    ) {
                                        goodsInfoBean.xsJyprice = goodsMatchBean[0].xsJyprice
                                    }
                                }
                                tempList.add(goodsInfoBean)
                            }
                        } else {
                            emptys.add(
                                InfoData(
                                    "",
                                    "",
                                    goodsInfoBean.devsno,
                                    goodsInfoBean.emptyReason
                                )
                            )
                            tempList.remove(goodsInfoBean)
                        }
                    }
                    hideLoadingDialog()
                    // The rejected codes dialog appears alongside the add, so valid codes from the
                    // same batch are still added.
                    if (emptys.size > 0) {
                        val dialog = StationBarterDialogs.Builder(this@InputOrderInfoActivity, emptys).create()
                        dialog.show()
                    }
                    if (tempList.size == 0) return

                    //保存活动信息
                    for (goodsInfoBean in tempList){
                        val activeData = goodsListData.filter { it.sku == goodsInfoBean.sku }
                        goodsInfoBean.activeInfo = activeData.firstOrNull()?.activeInfo
                    }
                    goodsListData.addAll(tempList)
                    goodsListAdapter?.notifyDataSetChanged()
                    updateTotalPrice()
                }
            })

    }

    /**
     * Possible values of the server's price-edit flag: 1 allows editing prices on the phone, 2
     * forbids it.
     */
    companion object {
        const val ALTER_PRICE_YES = 1 //手机可修改
        const val ALTER_PRICE_NOT = 2 //手机不可修改
    }


    /**
     * Leaving with goods in the list asks for confirmation first, and an empty form closes at
     * once.
     */
    override fun onBackPressed() {
        if (goodsListData.size>0){
            ConfirmDialog().showDoubleDialog(this@InputOrderInfoActivity, object:ConfirmDialog.OnCompleteListener{
                override fun onClickComplete(content: String?, btn: String?) {
                    finish()
                }
            }, "取消", "确定", "确定退出？", "提示").show()
        }else{
            finish()
        }
    }


}
