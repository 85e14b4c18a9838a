/*
 * Shows one order's goods, lets the user enter serial numbers for items that need them, submits
 * those entries and then opens the payment screen. initView sets up the list first, and initData
 * then loads the order detail. That load chains into a stock query, which fills stock numbers into
 * the same item list the adapter shows. Tapping a serial-number row records selectedIndex and
 * starts the input screen with request code 99; onActivityResult writes the scanned codes back
 * both to the item and to enterSnBean. btn_ok checks stock and completeness before calling
 * submitOrder, which on success calls startPayActivity.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.google.gson.Gson
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.helper.PayChannelExtractor
import iot.chinamobile.iotchannel.pickOutAndBuy.api.PickOutAndBuyManager
import iot.chinamobile.iotchannel.pickOutAndBuy.model.EnterSerialBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderDetailNewBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderItem
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderItemEnter
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderSubInfoBean
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.KuCunInfo
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderPayActivity
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayInfoBean
import iot.chinamobile.iotchannel.utils.ActivityLauncher
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import iot.chinamobile.iotchannel.widget.StepViewHorizontal
import okhttp3.RequestBody
import iot.chinamobile.iotchannel.utils.StringArrayUtils
import typesupport.ViewHolder

class GoodsSnInputActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in setupRecycler over orderItems, so refreshing it after orderItems changes redraws
     * the rows.
     */
    private var adapter: BaseRecyclerAdapter<OrderItem>? = null
    /**
     * Null until the detail request succeeds; onActivityResult and startPayActivity read the first
     * sub-order through it.
     */
    private var orderDetail: OrderDetailNewBean? = null
    /**
     * Holds the same OrderItem objects as orderDetail's first sub-order, so a change made through
     * orderDetail is also visible to the adapter.
     */
    private val orderItems = ArrayList<OrderItem>()
    private var orderId = ""
    /**
     * Row position of the last tapped serial-number item; stays -1 until a row with managerStyle
     * "0" is tapped.
     */
    private var selectedIndex = -1
    /**
     * Request payload for submitOrder; its first sub-order collects one OrderItemEnter per item
     * that has entered serials or needs none.
     */
    private val enterSnBean = EnterSerialBean()
    /**
     * List handed to the sub-order bean created in loadOrderDetail.
     */
    private val enterItems = ArrayList<OrderItemEnter>()
    override fun start() {

    }


    private fun submitOrder() {
        // The whole collected entry bean is sent as one JSON body.
        val enterSnBeanStr = Gson().toJson(enterSnBean)

        val requestBody: RequestBody =
            RetrofitManager.stringToRequestBody(enterSnBeanStr)
        showLoadingDialog("订单提交中", false)
        PickOutAndBuyManager.getPickOutAndBuyApi().enterSerial(requestBody)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<String>() {
                override fun showError(msg: String) {
                    hideLoadingDialog()
                    shortShow(msg)
                }

                // Only a successful submit leads on to the payment screen; on error the user stays
                // here and can retry.
                override fun handleData(data: String) {
                    hideLoadingDialog()
                    startPayActivity()
                }
            })
    }

    private fun loadOrderDetail(id: String) {
        val map = mapOf(
            "orderId" to id
        )
        val requestBody: RequestBody =
            RetrofitManager.mapToRequestBody(map)
        // The dialog is not hidden on success here; it stays open until loadStockInfo finishes,
        // because that call is chained below.
        showLoadingDialog("加载中", false)
        PickOutAndBuyManager.getPickOutAndBuyApi().queryOrderDetail(requestBody)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<OrderDetailNewBean>() {
                override fun showError(msg: String) {
                    shortShow(msg)
                    hideLoadingDialog()
                }

                override fun handleData(data: OrderDetailNewBean) {
                    orderItems.clear()
                    // Only the first sub-order is used; an empty orderSubInfos makes [0] throw.
                    orderItems.addAll(data.data.orderSubInfos[0].orderItems)
                    enterSnBean.orderId = id
                    // Creates the single sub-order entry that every later [0] access on
                    // enterSnBean relies on.
                    enterSnBean.orderSubInfos.add(OrderSubInfoBean(enterItems, data.data.orderSubInfos[0].subOrderId))
                    // Items with managerStyle "1" need no serials, so each gets an entry with an
                    // empty serial up front and counts as complete.
                    orderItems.filter { it.managerStyle == "1" }.forEach {
                        enterSnBean.orderSubInfos[0].orderItems.add(OrderItemEnter(it.orderItemId, ""))
                    }

                    orderDetail = data
                    // Stock is queried only after the items are known, because the query is built
                    // from their skuIds.
                    loadStockInfo()
                }
            })
    }

    private fun setupRecycler() {
        // Rows are configured by managerStyle: "0" needs serial entry and is clickable, "1" needs
        // none but shows stock, and "3" needs neither entry nor stock display.
        adapter = object : BaseRecyclerAdapter<OrderItem>(this, orderItems,R.layout.item_input_goods_sn) {

            override fun bindItem(holder: ViewHolder, data: OrderItem, position: Int) {


                val managerStyleView = holder.getView(R.id.tv_look_sn_list) as TextView
                val skuNameView = holder.getView(R.id.tv_name) as TextView
                holder.loadImage(R.id.iv_thumbnail,
                    "${Constact.getBaseUrl()}image${data.skuModePrarms}", context)
                holder.setText2(R.id.tv_name, data.skuName)
                // Entered versus required count, e.g. 2 scanned of 5 ordered shows "2/5".
                holder.setText2(R.id.tv_sn_total, "${data.enterSnNum}/${data.number}")
                holder.setText2(R.id.tv_spec_name, JsonApkUtils.joinSpecificValues(data.skuModeDesc))
                holder.setText2(R.id.tv_product_count, "x${data.number}")
                val managerStyle = holder.getView(R.id.tv_look_sn_list) as TextView
                when (data.managerStyle) {
                    "0" -> {
                        holder.setText2(R.id.tv_look_sn_list, "录入串码")
                        (holder.getView(R.id.tv_look_sn_list) as TextView).setTextColor(Color.parseColor("#FF2C68FF"))
                        holder.setVisibility(R.id.tv_usable_num, View.VISIBLE)       //可用库存
                        holder.setVisibility(R.id.tv_sn_total, View.VISIBLE)         //可录入数量

                        managerStyle.isEnabled = true
                        holder.setText2(R.id.tv_usable_num, "可用库存 ${data.usableNum}")//给可用库存赋值
                        managerStyleView.setOnClickListener {
                            // Remembered so onActivityResult can tell which item the returned
                            // codes belong to.
                            selectedIndex = position

                            // Request code 99 must match the branch in onActivityResult that reads
                            // the scanned codes.
                            ActivityLauncher.launchOrderInput(
                                this@GoodsSnInputActivity,
                                data.number, data.serialNo, data.skuUniqueId, 99
                            )
                        }
                        skuNameView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.mipmap.icon_lable_sn),
                            null,
                            null,
                            null)

                    }
                    "1" -> {
                        holder.setText2(R.id.tv_look_sn_list, "无需录入")
                        (holder.getView(R.id.tv_look_sn_list) as TextView).setTextColor(Color.parseColor("#8D8D8D"))
                        holder.setVisibility(R.id.tv_sn_total, View.INVISIBLE)         //可录入数量
                        holder.setVisibility(R.id.tv_usable_num, View.VISIBLE)         //可用库存
                        holder.setText2(R.id.tv_usable_num, "可用库存 ${data.usableNum}") //可用库存
                        managerStyle.isEnabled = false
                        /**
                         * 如果是无需录入sn，则首次创建一个空字符
                         */
                        val find = enterSnBean.orderSubInfos[0].orderItems.find { it.orderItemId == data.orderItemId }
                        if (find == null) {
                            enterSnBean.orderSubInfos[0].orderItems.add(OrderItemEnter(data.orderItemId, ""))
                        }
                        skuNameView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.mipmap.icon_lable_batch), null, null, null)
                    }
                    "3" -> {
                        holder.setText2(R.id.tv_look_sn_list, "无需录入")
                        (holder.getView(R.id.tv_look_sn_list) as TextView).setTextColor(Color.parseColor("#FF8D8D8D"))
                        holder.setVisibility(R.id.tv_sn_total, View.INVISIBLE)         //可录入数量
                        managerStyle.isEnabled = false
                        holder.setVisibility(R.id.tv_usable_num, View.GONE)            //可用库存
                        skuNameView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.mipmap.icon_lable_virtual),
                            null,
                            null,
                            null)

                    }
                }


            }

        }
        // The adapter is attached before any data arrives; the list fills when the detail and
        // stock calls finish.
        findViewById<RecyclerView>(R.id.rv_sn).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_sn).layoutManager = LinearLayoutManager(this)
    }

    /**
     * 加载库存
     */
    private fun loadStockInfo() {
        // Each skuId is prefixed with a comma, so ids A and B give ",A,B", with a leading comma.
        var skuIds = ""
        for (item in orderItems) {
            skuIds += ("," + item.skuId)
        }
        /*
        库存查询
         */
        val map = mapOf(
            "skuCode" to skuIds
        )
        val requestBody: RequestBody =
            RetrofitManager.mapToRequestBody(map)
        ReturnManager.getReturnManagerApi()
            .queryStockInfo(requestBody)
            .compose(IoMainScheduler())
            .subscribe(object : ListResponseObserver<KuCunInfo>() {
                // Hides the dialog left open by loadOrderDetail.
                override fun showError(msg: String) {
                    shortShow(msg)
                    hideLoadingDialog()
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun handleData(data: ArrayList<KuCunInfo>) {
                    for (bean in data) {
                        for ((index, item) in orderItems.withIndex()) {
                            if (bean.skuCode == item.skuId) {
                                // Shows available over total; e.g. num "3" and allNum "10" give
                                // "3/10" and curUsableNum 3. An empty num leaves curUsableNum
                                // unchanged.
                                orderItems[index].usableNum = "${bean.num}/${bean.allNum}"
                                if (bean.num.isNotEmpty()) {
                                    orderItems[index].curUsableNum = bean.num.toInt()
                                }

                            }
                        }
                    }
                    // Redraws every row, because several items may have been updated.
                    adapter?.notifyDataSetChanged()
                    hideLoadingDialog()
                }
            })

    }


    override fun initData() {
        if (intent.getStringExtra("intent_data") == null) {
            shortShow("数据异常，请联系管理员！")
        } else {
            // getStringExtra is read a second time; the elvis keeps the current orderId if it is
            // somehow null.
            orderId = intent.getStringExtra("intent_data") ?: orderId
            loadOrderDetail(orderId)
        }


    }


    override fun initView() {
        val btnOk = findViewById<TextView>(R.id.btn_ok)
        bindThrottledClick(btnOk,this)
        val tvAction = findViewById<ImageView>(R.id.iv_action_back)
        bindThrottledClick(tvAction,this)
        // This sets the title text; the step bar below is built from the pb_order_sn array with 1
        // passed as the step argument.
        findViewById<TextView>(R.id.tv_title_text_center).text = "录入串码"
        findViewById<StepViewHorizontal>(R.id.stepview_horizontal)
            .setSteps(
                StringArrayUtils.toStepList(resources.getStringArray(R.array.pb_order_sn), 1)
            )
        // Must run after the layout is set so the RecyclerView exists.
        setupRecycler()
    }

    override fun layoutId(): Int {
        return R.layout.activity_input_goods_sn
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, which leaves earlier entries intact.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                99 -> {
                    var bundleData = data?.getStringArrayListExtra("result_qrcode")
                    if (bundleData.isNullOrEmpty()) {
                        return
                    }
                    var str = ""
                    // Joins the codes with commas, e.g. ["a","b"] becomes "a,b".
                    for ((index, item) in bundleData.withIndex()) {
                        if (index == 0) {
                            str = item
                        } else {
                            str += ("," + item)
                        }
                    }

                    //更新UI
                    orderDetail?.data?.orderSubInfos?.get(0)?.orderItems?.get(selectedIndex)?.serialNo = str
                    orderDetail?.data?.orderSubInfos?.get(0)?.orderItems?.get(selectedIndex)?.enterSnNum = bundleData.size
                    //准备录入数据
                    var index = enterSnBean.orderSubInfos[0].orderItems.size

                    // An empty id is used if the detail has not loaded.
                    var findId = orderDetail?.data?.orderSubInfos?.get(0)?.orderItems?.get(selectedIndex)?.orderItemId ?: ""
                    val find = enterSnBean.orderSubInfos[0].orderItems.find {
                        findId == it.orderItemId
                    }
                    // There is at most one entry per orderItemId. A rescan removes the old entry
                    // and appends a new one, so the count used in onClick does not grow.
                    if (find == null) {
                        enterSnBean.orderSubInfos[0].orderItems.add(OrderItemEnter(findId, str))
                    } else {
                        enterSnBean.orderSubInfos[0].orderItems.remove(find)
                        enterSnBean.orderSubInfos[0].orderItems.add(OrderItemEnter(findId, str))
                    }

                    // All rows are redrawn so the updated count shows.
                    adapter?.notifyDataSetChanged()

                }

                else -> {}

            }
        }
    }

    override fun onClick(v: View) {


        when (v.id) {
            // The back arrow behaves like the system back button.
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.btn_ok -> {
                /**
                 * 校验库存是否充足
                 */
                for (bean in orderItems) {
                    // Items with managerStyle "3" have no stock shown, so they are left out of the
                    // stock check.
                    if (bean.managerStyle == "3") {
                        continue
                    }
                    // A zero count and a count below the ordered number both block the submit;
                    // e.g. 3 in stock for 5 ordered gives the shortage message.
                    if (bean.curUsableNum == 0) {
                        shortShow(bean.skuName + " 库存不足")
                        return
                    }

                    if (bean.curUsableNum < bean.number) {
                        shortShow(bean.skuName + " 库存不足")
                        return
                    }

                }
                /***
                 * 如果都是虚拟商品，则不需要录入串码，直接展示支付信息
                 */
                val managerCount = orderItems.count {
                    it.managerStyle == "3"
                }
                // When every item has managerStyle "3", the serial submit is skipped and the
                // payment screen opens directly. An empty list also satisfies this, since both
                // counts are 0.
                if (managerCount == orderItems.size) {
                    startPayActivity()
                    return
                }

                /**
                 * 根据条件判断串码是否录入完整
                 * 如果数量对称则提交订单
                 */
                val enterCount = enterSnBean.orderSubInfos[0].orderItems.size

                // Counts the items that need an entry; e.g. two "0" items and one "1" item need 3,
                // so both "0" items must be scanned before submitting.
                val snCount = orderItems.count {
                    it.managerStyle == "0" || it.managerStyle == "1"
                }
                if (enterCount == snCount) {
                    submitOrder()
                } else {
                    shortShow("请录入完后成后提交")
                }


            }
        }

    }

    /**
     * Builds the payment summary from the first sub-order's consignee, employee and price data. It
     * also builds the pay channel list, then hands everything to OrderPayActivity as a
     * serializable extra.
     */
    fun startPayActivity() {
        /**
         * 展示支付信息
         */
        var info = OrderPayInfoBean()

        // Falls back to empty strings when the detail or audit info is null.
        info.cusName = orderDetail?.data?.orderSubInfos?.get(0)?.orderAuditbizInfo?.consigneeRealname ?: ""
        info.cusPhone = orderDetail?.data?.orderSubInfos?.get(0)?.orderAuditbizInfo?.consigneeTelphone ?: ""
        // The address parts are concatenated with no separator.
        info.cusAddress =
            "${orderDetail?.data?.orderSubInfos?.get(0)?.orderAuditbizInfo?.customerCountry}${orderDetail?.data?.orderSubInfos?.get(0)?.orderAuditbizInfo?.customerPrivince}${orderDetail?.data?.orderSubInfos?.get(0)?.orderAuditbizInfo?.customerCity}${orderDetail?.data?.orderSubInfos?.get(0)?.orderAuditbizInfo?.customerArea}${orderDetail?.data?.orderSubInfos?.get(0)?.orderAuditbizInfo?.consigneeAdress}"

        /**
         * 设置员工基础信息
         */
        info.employeeName = "${orderDetail?.data?.orderSubInfos?.get(0)?.employeeName}(${orderDetail?.data?.orderSubInfos?.get(0)?.employeeNo})"
        /**
         * 设置支付基础信息
         */
        info.orderId = orderId

        /**
         * 设置总价格
         */
        info.totalPrice = "${orderDetail?.data?.originalPrice}"

        /**
         * 设置应付价格
         */
        info.orderTotalPrice = "${orderDetail?.data?.payPrice}"

        info.paymentDeptCode = orderDetail?.data?.paymentDeptCode ?: ""

        // Pay channels are taken from the loaded order data, which may be null if the detail never
        // loaded.
        info.payChannelList = PayChannelExtractor.getPayChannelsFromData(orderDetail?.data)
        val intent = Intent(this, OrderPayActivity::class.java)
        intent.putExtra("serializableValue", info)
        shortImageToast("录入成功\n请扫码支付", R.mipmap.icon_dialog_finish)
        startActivity(intent)
        // Closes this screen so going back from payment does not return to serial entry.
        finish()
    }
}
