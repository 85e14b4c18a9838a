/*
 * Shows one sales order. On each start it posts the order id from the launching intent to the
 * order-detail API, then fills the screen from the first sub-order. bindOrderDetail resets the
 * action views and writes the customer, price and invoice text. It then builds a goods list whose
 * rows take a combo or single-goods layout from OrderItemLayoutResolver. Last, it switches on the
 * sub-order status to set the step bar, the status label and the buttons that lead to payment,
 * serial-number entry, cancellation, after-sale or return details. orderId is the state shared
 * across calls, and the back and cancel buttons are handled in onClick.
 */
package iot.chinamobile.iotchannel.saleManagerModule.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.activity.SnLookActivity
import iot.chinamobile.iotchannel.homeModule.helper.PayChannelExtractor
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.GoodsSnInputActivity
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderDetailNewBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderItem
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderReturnsSimpleList
import iot.chinamobile.iotchannel.returnsModule.activity.OrderAfterSaleActivity
import iot.chinamobile.iotchannel.returnsModule.activity.ReturnsDetailsActivity
import iot.chinamobile.iotchannel.returnsModule.model.ReturnBean
import iot.chinamobile.iotchannel.saleManagerModule.adapter.OrderItemAdapter
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayInfoBean
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import iot.chinamobile.iotchannel.utils.copyToClipboard
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.MyRecyclerView
import iot.chinamobile.iotchannel.widget.StepViewHorizontal
import java.math.RoundingMode
import typesupport.ViewHolder
import iot.chinamobile.iotchannel.utils.StringArrayUtils

class OrderDetailActivity:BaseActivity() ,View.OnClickListener {

    /**
     * Set once in initView; reused by every reload, by the serial-number input screen and by the
     * cancel-reason screen.
     */
    private  var orderId = ""
    /**
     * Replaced with a new adapter on every bind, so it reflects only the most recent response.
     */
    private var goodsAdapter : BaseRecyclerAdapter<OrderItem> ?= null

    override fun layoutId(): Int = R.layout.activity_order_detail
    override fun initView() {
        findViewById<TextView>(R.id.tv_action_label).setText("订单详情")
        // Stays hidden until bindOrderDetail knows the status; only the canceled and finished
        // branches show it.
        findViewById<TextView>(R.id.tv_order_status).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<MyRecyclerView>(R.id.rlv_goods).layoutManager = LinearLayoutManager(this)
        // The `!!` throws if the launching intent carries no "intent_data" string, so callers must
        // always supply the order id.
        orderId = intent.getStringExtra("intent_data")!!
    }

    override fun initData() {

    }

    override fun start() {

    }
    /**
     * Reloading here rather than once in initData means returning from the payment, serial-number,
     * cancel or after-sale screens refreshes the order with its new status.
     */
    override fun onStart() {
        super.onStart()
        loadOrderDetail(orderId);
    }

    private fun loadOrderDetail(orderId:String) {
        var parma: MutableMap<String, String> = HashMap()
        parma["orderId"] = orderId
        // The dialog is hidden on both the error and success paths, so one of the two observer
        // callbacks must always run.
        showLoadingDialog("加载中", false)
        OrderManager.getOrderApi().getOrderDetail(RetrofitManager.mapToRequestBody(parma))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<OrderDetailNewBean>(){
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()

                }

                override fun handleData(data: OrderDetailNewBean) {
                    // Copies the order-level activePrice onto each sub-order before binding, so
                    // per-sub-order views can read it.
                    for (item in data.data.orderSubInfos){
                        item.activePrice= data.data.activePrice
                    }
                    bindOrderDetail(data)
                    hideLoadingDialog()
                }
            })
    }
    /**
     * Builds a fresh adapter on every call; each row shows a return number and opens that return's
     * detail screen.
     */
    private fun showReturnList(orderReturnsSimpleList: ArrayList<OrderReturnsSimpleList>) {
        findViewById<RecyclerView>(R.id.rl_refundList).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.rl_refundList).setAdapter(object :
            BaseRecyclerAdapter<OrderReturnsSimpleList>(this, orderReturnsSimpleList,
                R.layout.item_aftetr_sale_service
            ) {
            override fun bindItem(
                holder: ViewHolder,
                data: OrderReturnsSimpleList,
                position: Int
            ) {
                holder.setText2(R.id.tv_serviceNo, data.returnsNo)
                holder.getView<TextView>(R.id.tv_look_order).setOnClickListener {
                    // 跳转到 售后详情
                    var bean = ReturnBean("","","","",data.orderId,data.subOrderId,data.returnsNo,"","",
                        "","",0,"","","","")


                    val intent = Intent(this@OrderDetailActivity, ReturnsDetailsActivity::class.java)
                    intent.putExtra("intent_data",bean)
                    this@OrderDetailActivity.startActivity(intent)
                }

            }
        })

    }


    @SuppressLint("SetTextI18n")
    private fun bindOrderDetail(data: OrderDetailNewBean) {
        // Every bind first hides the action buttons and cancel info, because this runs again on
        // each onStart and a status change must not leave stale buttons from the previous state.
        findViewById<TextView>(R.id.tv_order_cancel).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_order_pay).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_fuhuo).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.ll_order_cancelInfo).setVisibility(View.GONE)
        // Requires orderSubInfos to hold at least one entry; get(0) throws on an empty list, and
        // the same holds everywhere below.
        findViewById<TextView>(R.id.tv_order_username).setText("姓名："+data.data.orderSubInfos.get(0).orderAuditbizInfo.consigneeRealname+" ("+data.data.orderSubInfos.get(0).orderAuditbizInfo.consigneeTelphone+")");
        findViewById<TextView>(R.id.tv_order_address).setText("地址："+data.data.orderSubInfos.get(0).orderAuditbizInfo.customerCountry+data.data.orderSubInfos.get(0).orderAuditbizInfo.customerPrivince+data.data.orderSubInfos.get(0).orderAuditbizInfo.customerCity+data.data.orderSubInfos.get(0).orderAuditbizInfo.customerArea+data.data.orderSubInfos.get(0).orderAuditbizInfo.consigneeAdress);
        findViewById<TextView>(R.id.tv_order_create_time).setText(data.data.createTime)
        findViewById<TextView>(R.id.tv_order_pay_time).setText(data.data.payTime)
        // "%.2f" pads or rounds to two decimals, so an originalPrice of 12.5 shows as "¥12.50".
        findViewById<TextView>(R.id.Item_order_totalPrice).setText("¥"+String.format("%.2f",data.data.originalPrice))
        findViewById<TextView>(R.id.tv_order_discount).setText("¥"+String.format("%.2f",data.data.disCount))
        findViewById<TextView>(R.id.tv_order_realPrice).setText("¥"+String.format("%.2f",data.data.payPrice))
        findViewById<TextView>(R.id.tv_order_orderId).setText(data.data.orderId)
        findViewById<TextView>(R.id.tv_order_orderChannel).setText(data.data.getOrderChannelLabel())

        val subOrderStatus = data.data.orderSubInfos.get(0).subOrderStatus
        // Maps invoice codes to labels: "31" no invoice, "32" awaiting invoice, "33" invoiced. Any
        // other value, null included, shows "-".
        when (data.data.isInvoices) {
            "31"->{
                findViewById<TextView>(R.id.tv_order_isInvoices).setText("不开票")
            }
            "32"->{
                findViewById<TextView>(R.id.tv_order_isInvoices).setText("待开票")
            }
            "33"->{
                findViewById<TextView>(R.id.tv_order_isInvoices).setText("已开票")
            }
            else->{
                findViewById<TextView>(R.id.tv_order_isInvoices).setText("-")
            }
        }
        findViewById<TextView>(R.id.tv_employee).setText(data.data.orderSubInfos.get(0).employeeName+"("+
                data.data.orderSubInfos.get(0).employeeNo+")")
        findViewById<TextView>(R.id.tv_totalPrice).setText("¥"+String.format("%.2f", data.data.payPrice))
        // 长按复制订单号
        findViewById<TextView>(R.id.tv_order_orderId).setOnLongClickListener { v: View? ->
            findViewById<TextView>(R.id.tv_order_orderId).text.toString().copyToClipboard()
            // Returning true consumes the long press, so no click is also delivered to the view.
            return@setOnLongClickListener true
        }
        findViewById<TextView>(R.id.tv_order_pay_channel).setText(data.data.payChannel)
        // Default payment label; only the finished-status branch below changes it to paid.
        findViewById<TextView>(R.id.tv_payStatus).setText("待支付")
        // Replaces the layout manager set in initView with an explicit vertical, non-reversed one.
        findViewById<MyRecyclerView>(R.id.rlv_goods).layoutManager = LinearLayoutManager(this@OrderDetailActivity,LinearLayoutManager.VERTICAL,false)
        val allGoodsItem = data.data.orderSubInfos.get(0).allGoodsItem
        // OrderItemLayoutResolver returns a layout resource id as the view type, which is why
        // bindItem compares getItemViewType with a layout id.
        goodsAdapter=object : BaseRecyclerAdapter<OrderItem>(this, allGoodsItem,
            OrderItemLayoutResolver()
            ){
            override fun bindItem(holder: ViewHolder, item: OrderItem, position: Int) {
                val mTname = holder.getView<TextView>(R.id.tv_name)
                // A combo row gets its own nested list of child goods, and its price is the combo
                // subtotal, not a unit price.
                if(getItemViewType(position)==R.layout.layout_order_detail_group_item){
                    // 组合套餐
                    holder.setText2(R.id.tv_name,"【组合套餐】" +item.spuName)
                    val mGroupRlv = holder.getView<RecyclerView>(R.id.rlv_group)
                    mGroupRlv.layoutManager = LinearLayoutManager(context)
                    // HALF_UP at scale 2 turns a subtotal of 9.995 into "¥10.00" and 3.124 into
                    // "¥3.12".
                    holder.setText2(R.id.tv_price, "¥"+item.subtotal.setScale(2, RoundingMode.HALF_UP))

                    // The sub-order status is passed down so the child rows can vary by order
                    // state too.
                    mGroupRlv.setAdapter(OrderItemAdapter(context, item.groupChildGoods,R.layout.layout_order_goods_group_child_detail,subOrderStatus))
                    findViewById<TextView>(R.id.Item_order_totalPrice).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)

                }else{
                    //普通
                    holder.setText2(R.id.tv_name,item.spuName)
                holder.setText2(R.id.tv_spec_name,JsonApkUtils.joinSpecificValues(item.skuModeDesc))
                val image = item.skuModePrarms
                    // The base URL, the literal "image" and skuModePrarms are joined with no
                    // separator added, so the separator must already be in one of them.
                    holder.loadImage(R.id.iv_thumbnail, Constact.getBaseUrl()+"image"+image, context)
                // parseInt throws NumberFormatException if managerStyle is not a number. Values
                // other than 0, 1 and 3 leave the label without an icon.
                when(Integer.parseInt(item.managerStyle)){
                    0->{
                        //0 表示商品为串码管理
                        run {
                            mTname.setCompoundDrawablesWithIntrinsicBounds(
                                AppCompatResources.getDrawable(context, R.mipmap.icon_lable_sn),
                                null, null,null)
                            // A canceled order ("09") hides the serial list, and one awaiting
                            // entry ("12") shows a waiting message. Any other status attaches a
                            // click that opens the serial list.
                            if (subOrderStatus == "09") {
                                holder.getView<View>(R.id.tv_look_sn_list).setVisibility(View.GONE)
                                holder.getView<TextView>(R.id.tv_look_sn_list).setTextColor(Color.GRAY)
                            } else if (subOrderStatus == "12") {
                                holder.getView<TextView>(R.id.tv_look_sn_list).setText(("等待录入串码"))
                            } else {
                                holder.getView<View>(R.id.tv_look_sn_list).setOnClickListener {
                                    val intentSn = Intent(context, SnLookActivity::class.java)
                                    intentSn.putStringArrayListExtra(
                                        "intent_data",
                                        item.listSn
                                    )
                                    context.startActivity(intentSn)
                                }
                            }
                        }
                    }
                    1->{
                        run {
                            //1大码
                            holder.getView<TextView>(R.id.tv_look_sn_list).setTextColor(Color.GRAY)
                            holder.getView<TextView>(R.id.tv_look_sn_list).setText(("非串码管理"))
                            mTname.setCompoundDrawablesWithIntrinsicBounds(
                                AppCompatResources.getDrawable(context,R.mipmap.icon_lable_batch),
                                null, null, null)
                        }
                    }
                    3->{
                        run {
                            //3虚拟码
                            holder.getView<TextView>(R.id.tv_look_sn_list).setTextColor(Color.GRAY)
                            holder.getView<TextView>(R.id.tv_look_sn_list).setText(("非串码管理"))
                            mTname.setCompoundDrawablesWithIntrinsicBounds(
                                AppCompatResources.getDrawable(context, R.mipmap.icon_lable_virtual),
                                null, null, null)
                        }
                    }
                    else->{

                    }

                }
                // Single-goods rows show the unit price rounded the same way as combo subtotals.
                holder.setText2(R.id.tv_price, "¥"+item.priceBigNum.setScale(2, RoundingMode.HALF_UP))

            }
            // Runs for both layouts, so each layout must contain tv_product_count; 3 items show as
            // "X3".
            holder.setText2(R.id.tv_product_count,"X"+ item.number)
            }
        }
        findViewById<MyRecyclerView>(R.id.rlv_goods).setAdapter(goodsAdapter)
        // Status "01" is awaiting payment, "09" canceled and "12" awaiting serial-number entry;
        // the listed finished codes share one branch. Any unlisted status keeps the reset state
        // from the top of this method.
        when (subOrderStatus) {
            "01"->{
                val stepView = findViewById<StepViewHorizontal>(R.id.stepview)
                if (stepView != null) {
                    stepView.visibility = View.VISIBLE
                    // Both the "01" and "12" branches fill the step bar from the same string
                    // array, passing 2 here and 1 for "12" to pick.
                    stepView.setSteps(StringArrayUtils.pick(resources.getStringArray(R.array.pb_order_sn), 2))
                }
                findViewById<LinearLayout>(R.id.tv_order_noInvoice).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_order_pay).setText("立即收款")

                findViewById<TextView>(R.id.tv_order_pay).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_order_cancel).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_order_cancel).setOnClickListener(this)
                // Packs the customer, employee, order id, both prices, payment department and pay
                // channels into a serializable bean for the payment screen.
                findViewById<TextView>(R.id.tv_order_pay).setOnClickListener {
                    val bean = OrderPayInfoBean()
                    bean.cusName = data.data.orderSubInfos.get(0).orderAuditbizInfo.consigneeRealname
                    bean.cusPhone = data.data.orderSubInfos.get(0).orderAuditbizInfo.consigneeTelphone
                    // Reuses the already concatenated address text from the screen rather than
                    // rebuilding it from the fields.
                    bean.cusAddress = findViewById<TextView>(R.id.tv_order_address).getText().toString()
                    bean.employeeName = data.data.orderSubInfos.get(0).employeeName+"("+data.data.orderSubInfos.get(0).employeeNo+")"
                    bean.orderId = data.data.orderSubInfos.get(0).orderId
                    // totalPrice carries the original price and orderTotalPrice the amount to pay,
                    // both as their default toString text.
                    bean.totalPrice = data.data.originalPrice.toString()
                    bean.orderTotalPrice = data.data.payPrice.toString()
                    bean.paymentDeptCode = data.data.paymentDeptCode
                    bean.payChannelList = PayChannelExtractor.getPayChannelsFromData(data.data) //支付通道


                    val intent = Intent(this@OrderDetailActivity, OrderPayActivity::class.java)
                    intent.putExtra("serializableValue", bean);
                    startActivity(intent)
                }
            }
            "09"->{
                // The canceled branch hides the payment, refund and reason sections and shows the
                // cancel info with the close time instead.
                findViewById<StepViewHorizontal>(R.id.stepview).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_order_status).setText("已取消")
                findViewById<LinearLayout>(R.id.ll_order_cancelInfo).setVisibility(View.VISIBLE)//显示
                findViewById<TextView>(R.id.tv_order_status).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_order_cancelInfo_2).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_order_cancelTime).setText(data.data.orderSubInfos.get(0).closeTime)
                // ARGB hex with full alpha, giving an opaque grey status label.
                findViewById<TextView>(R.id.tv_order_status).setTextColor(Color.parseColor("#FF999999"))
                findViewById<CardView>(R.id.order_bottom).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_order_pay).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_order_cancel).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_fuhuo).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.tv_order_noInvoice).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ll_refundList).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ll_order_payInfo).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ll_order_reason).setVisibility(View.GONE)
                // An empty cancelReasonString shows " - "; otherwise the text shown comes from
                // cancelReason.
                if (data.data.orderSubInfos.get(0).cancelReasonString.length==0) {
                    findViewById<TextView>(R.id.tv_order_fail_reason).setText(" - ")
                }else{
                    findViewById<TextView>(R.id.tv_order_fail_reason).setText(data.data.orderSubInfos.get(0).cancelReason)
                }
            }
            "12"->{
                val stepView = findViewById<StepViewHorizontal>(R.id.stepview)
                stepView.visibility = View.VISIBLE
                stepView.setSteps(StringArrayUtils.pick(resources.getStringArray(R.array.pb_order_sn), 1))
                findViewById<LinearLayout>(R.id.tv_order_noInvoice).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_order_pay).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_order_cancel).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_order_pay).setText("串码录入")
                findViewById<TextView>(R.id.tv_order_cancel).setOnClickListener(this)
                // Opens serial-number entry for this order; onStart reloads the detail when the
                // user comes back.
                findViewById<TextView>(R.id.tv_order_pay).setOnClickListener {
                    val intent = Intent(this@OrderDetailActivity,
                        GoodsSnInputActivity::class.java)
                    intent.putExtra("intent_data", orderId)
                    startActivity(intent)
                }
            }
            "05", "06", "07", "08", "11", "15", "17", "98"-> {
                findViewById<StepViewHorizontal>(R.id.stepview).setVisibility(View.GONE)
                findViewById<CardView>(R.id.order_bottom).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_order_status).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_order_status).setText("已完成")
                findViewById<TextView>(R.id.tv_payStatus).setText("已支付")
                findViewById<TextView>(R.id.tv_fuhuo).visibility = View.VISIBLE
                // The return list is shown only when the sub-order has at least one return record;
                // null or empty keeps it hidden.
                if (data.data.orderSubInfos.get(0).orderReturnsSimpleList != null && data.data.orderSubInfos.get(0).orderReturnsSimpleList!!.size > 0) {
                    findViewById<RecyclerView>(R.id.rl_refundList).setVisibility(View.VISIBLE)
                    data.data.orderSubInfos.get(0).orderReturnsSimpleList?.let { showReturnList(it) }

                }

                when {
                    subOrderStatus == "08" -> {
                        findViewById<TextView>(R.id.tv_order_status).setText("已关闭")
                        findViewById<TextView>(R.id.tv_fuhuo).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_order_status).setTextColor(Color.parseColor("#FF9A9A9A"))
                    }
                    subOrderStatus == "98" -> {
                        findViewById<TextView>(R.id.tv_order_status).setText("已结单")
                        findViewById<TextView>(R.id.tv_fuhuo).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_order_status).setTextColor(Color.parseColor("#FF9A9A9A"))
                    }
                    subOrderStatus == "11" -> {
                        findViewById<TextView>(R.id.tv_order_status).setText("已退款")
                        findViewById<TextView>(R.id.tv_fuhuo).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_order_status).setTextColor(Color.parseColor("#FF9A9A9A"))
                    }
                    subOrderStatus == "15" -> {
                        findViewById<TextView>(R.id.tv_order_status).setText("拒收")
                        findViewById<TextView>(R.id.tv_fuhuo).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_order_status).setTextColor(Color.parseColor("#FF9A9A9A"))
                    }
                    subOrderStatus == "17" -> {
                        findViewById<TextView>(R.id.tv_order_status).setText("已退货")
                        findViewById<TextView>(R.id.tv_fuhuo).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_order_status).setTextColor(Color.parseColor("#FF9A9A9A"))
                    }
                    // "06" and "07" both show as after-sale in progress in plain grey and offer no
                    // new after-sale request.
                    subOrderStatus == "07" || subOrderStatus == "06"-> {
                        findViewById<TextView>(R.id.tv_fuhuo).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_order_status).setTextColor(Color.GRAY)
                        findViewById<TextView>(R.id.tv_order_status).setText(("售后中"))
                    }
                    else ->{
                        // Only "05" reaches here, so it is the one finished status where the
                        // after-sale button stays visible and opens the request screen with the
                        // order and sub-order ids.
                        findViewById<TextView>(R.id.tv_fuhuo).setOnClickListener {
                            val intent = Intent(this@OrderDetailActivity, OrderAfterSaleActivity::class.java)
                            // 可以传递需要的数据
                            intent.putExtra("orderid", data.data.orderSubInfos.get(0).orderId);
                            intent.putExtra("ordersubid", data.data.orderSubInfos.get(0).subOrderId);

                            startActivity(intent)
                        }
                    }
                }
            }

        }

    }

    /**
     * The back arrow is registered in initView. The cancel button gets this listener only in the
     * "01" and "12" branches, so elsewhere it is hidden and unwired.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_action_back ->{
                onBackPressed()
            }
            R.id.tv_order_cancel ->{
                // The cancel-reason screen opens only after the user answers the confirm dialog,
                // through its completion callback.
                ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        val intentCancelOrder = Intent(this@OrderDetailActivity, CancelOrderReasonActivity::class.java)
                        intentCancelOrder.putExtra("intent_data", orderId)
                        startActivity(intentCancelOrder)
                    }
                }, "取消", "确认", "确认取消订单?").show()
            }
        }
    }
}
