/*
 * Runs the payment screen for one order: it reads an OrderPayInfoBean from the intent, fills the
 * order summary, loads the payment ways for its department and, once one is picked, asks the
 * server for a QR image and polls the order status until it is paid. The flow is loadPayWays →
 * PayWayAdapter row click → startPayment → showQrCode → pollRunnable → pollOrderStatus →
 * queryOrderState, which either opens OrderPaySucceedActivity or re-posts the runnable. A zero
 * payable total skips all of this and shows a confirm panel that calls confirmPayment instead. The
 * poll handler and runnable live in the companion object, and flag stops a second status query
 * from starting while one is in flight.
 */
package iot.chinamobile.iotchannel.saleManagerModule.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.google.gson.Gson
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayInfoBean
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayUrlBean
import iot.chinamobile.iotchannel.saleManagerModule.model.PayChannelDescription
import iot.chinamobile.iotchannel.saleManagerModule.model.PayWayBean
import iot.chinamobile.iotchannel.saleManagerModule.model.QueryOrderStateBean
import iot.chinamobile.iotchannel.utils.BitmapUtils
import iot.chinamobile.iotchannel.utils.MoneyUtils
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.android.synthetic.main.activity_order_pay.*
import okhttp3.RequestBody
import typesupport.ViewHolder

class OrderPayActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only in initData from the "serializableValue" extra; most methods read it with !!, so
     * they need initData to have run first.
     */
    var orderPayData: OrderPayInfoBean? = null

    companion object {
        private const val POLL_INTERVAL_MS = 2000
        /**
         * Compared with the status of the first sub-order; any other value keeps the polling
         * going.
         */
        private const val STATUS_PAID = "05"

        /**
         * These are companion fields, so one copy is shared by every instance; each initData
         * overwrites them and onDestroy clears them.
         */
        var pollRunnable: Runnable? = null
        var pollHandler: DelayHandler? = null

        const val TYPE_ICBC = "01"
        const val TYPE_WECHAT = "02"
        const val TYPE_CCB = "03"
        /**
         * Has the same value as TYPE_ICBC, so either constant matches the same pay type.
         */
        private const val TYPE_ICBC_ALT = "01"
        const val TYPE_UNION_PAY = "04"

        /**
         * Starts a query only when flag is true and clears it first; queryOrderState sets it back
         * on both success and error, so at most one status request runs at a time.
         */
        private fun pollOrderStatus(activity: OrderPayActivity) {
            if (activity.flag) {
                activity.flag = false
                activity.queryOrderState(activity.orderPayData!!.orderId)
            }
        }

        private fun handleBackClick(activity: OrderPayActivity, view: View) {
            activity.onBackPressed()
        }

        private fun handleConfirmClick(activity: OrderPayActivity, view: View) {
            activity.confirmPayment()
        }
    }

    /**
     * Also bound to tv_switch, so it rebuilds the list after a QR code was shown and hides the
     * switch and QR panel again.
     */
    private fun loadPayWays(deptCode: String) {
        showLoadingDialog("获取支付列表中", false)
        OrderManager.orderApi.getPayWayList(deptCode).compose(IoMainScheduler())
            .subscribe(object :
                ResponseObserver<ArrayList<PayWayBean>>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: ArrayList<PayWayBean>) {
                    hideLoadingDialog()
                    tv_pay_title.text = "选择收款方式"
                    // An empty list only shows a toast; the empty adapter is still installed
                    // below, so the list area stays blank.
                    if (data.size == 0) {
                        shortShow("收款方式未配置，请联系管理员")
                    }
                    tv_switch.visibility = View.GONE
                    rl_pay_code.visibility = View.GONE
                    rv_pay.visibility = View.VISIBLE
                    rv_pay.layoutManager = LinearLayoutManager(this@OrderPayActivity)
                    rv_pay.adapter = PayWayAdapter(this@OrderPayActivity, data)
                }
            })
    }

    /**
     * Indexed by position in bindItem, so the order here must match the type branches of
     * PayWayAdapter.
     */
    private val payTypeNames = listOf("工行支付", "微信支付", "建行支付", "银联支付")
    /**
     * Holds the type of the last chosen pay way and is passed as the "payMethod" extra to
     * OrderPaySucceedActivity.
     */
    var payMethod: String = ""

    /**
     * 根据支付方式，展示二维码
     */
    fun showQrCode(data: OrderPayUrlBean) {
        tv_pay_title.text = "二维码收款"
        tv_switch.visibility = View.VISIBLE


        val gson = Gson()
        val json = gson.toJson(data)

        // The whole OrderPayUrlBean is sent as a JSON body, including payChannelDescription, which
        // is already a JSON string.
        val payDate: RequestBody = RetrofitManager.stringToRequestBody(json)
        OrderManager.orderApi.getPayQrCode(payDate).compose(IoMainScheduler())
            .subscribe(object :
                ResponseObserver<String>() {
                override fun showError(errorMsg: String) {
                    iv_pay_code.setImageResource(R.mipmap.ic_image_error)
                    shortShow(errorMsg)
                }

                // The response string is turned into a bitmap by BitmapUtils; the first status
                // poll is scheduled only after the image arrives, POLL_INTERVAL_MS (2000 ms)
                // later.
                override fun handleData(data: String) {
                    iv_pay_code?.setImageBitmap(BitmapUtils.stringToBitmap(data))
                    // If initData returned early for a zero total, pollHandler is null and nothing
                    // is scheduled.
                    pollHandler?.postDelayed(pollRunnable, POLL_INTERVAL_MS.toLong())
                }
            })

    }

    /**
     * Called from a list row; view is not used.
     */
    private fun startPayment(data: PayWayBean, view: View) {
        this.payMethod = data.type

        val payChannelDescription = PayChannelDescription()
        // This local shadows the activity field of the same name; only orderId is copied from the
        // field.
        val orderPayData = OrderPayUrlBean()
        orderPayData.orderId = this.orderPayData!!.orderId

        // The payable total is sent as the amount, not totalPrice.
        payChannelDescription.amount = this.orderPayData!!.orderTotalPrice
        payChannelDescription.paymentReceiveId = data.paymentReceiveId
        payChannelDescription.paymentReceiveName = data.name
        payChannelDescription.type = data.type

        val payChannelDescriptionList = ArrayList<PayChannelDescription>()
        payChannelDescriptionList.add(payChannelDescription)

        val gson = Gson()
        val json = gson.toJson(payChannelDescriptionList)
        // The channel list is serialized to a JSON array string holding a single entry, e.g.
        // [{"amount":...,"type":...}], and stored as a text field.
        orderPayData.payChannelDescription = json
        rv_pay.visibility = View.GONE
        rl_pay_code.visibility = View.VISIBLE
        showQrCode(orderPayData)

    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates it; initData runs on
     * the main thread, so posted runnables run there.
     */
    class DelayHandler : Handler() {
        /**
         * Posted runnables are run by the Handler without reaching handleMessage, so polling does
         * not depend on this method; no branch here acts on a message.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                }
            }
        }
    }

    /**
     * True when no status query is in flight; see pollOrderStatus.
     */
    var flag = true

    private fun queryOrderState(orderId: String) {
        OrderManager.orderApi.queryOrderState(orderId).compose(IoMainScheduler())
            .subscribe(object :
                ResponseObserver<QueryOrderStateBean>() {
                override fun showError(errorMsg: String) {
                    // A failed query schedules another one, so polling continues through network
                    // errors until the activity is destroyed.
                    pollHandler?.postDelayed(pollRunnable, POLL_INTERVAL_MS.toLong())
                    flag = true
                }

                override fun handleData(data: QueryOrderStateBean) {
                    flag = true
                    hideLoadingDialog()
                    // Only the first sub-order's status is checked, and the list must hold at
                    // least one entry or indexing throws.
                    if (data.subOrderStatusInfoVos[0].subOrderStatus == STATUS_PAID) {
                        val intent = Intent(this@OrderPayActivity, OrderPaySucceedActivity::class.java)
                        intent.putExtra("intent_data", orderPayData)
                        intent.putExtra("payMethod", payMethod)
                        // REORDER_TO_FRONT brings an existing OrderPaySucceedActivity in the task
                        // to the front instead of stacking a new one, and finish removes this
                        // screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        startActivity(intent)
                        finish()
                    } else {
                        pollHandler?.postDelayed(pollRunnable, POLL_INTERVAL_MS.toLong())
                    }

                }
            })

    }

    /**
     * Holds the activity so each row can read payTypeNames and call the private startPayment.
     */
    class PayWayAdapter(
        private val payActivity: OrderPayActivity,
        list: ArrayList<PayWayBean>
    ) :
        BaseRecyclerAdapter<PayWayBean>(payActivity, list, R.layout.item_layout_pay_select) {

        override fun bindItem(holder: ViewHolder, data: PayWayBean, position: Int) {
            when (data.type) {
                // A type outside the four branches sets neither icon nor name, but the row still
                // gets the click listener below.
                TYPE_ICBC_ALT -> {
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_icbc_pay)
                    holder.setText2(R.id.tv_name, payActivity.payTypeNames[0])
                }

                TYPE_WECHAT -> {
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_wechat_pay)
                    holder.setText2(R.id.tv_name, payActivity.payTypeNames[1])
                }

                TYPE_CCB -> {
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_ccb_pay)
                    holder.setText2(R.id.tv_name, payActivity.payTypeNames[2])
                }

                TYPE_UNION_PAY -> {
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_union_pay)
                    holder.setText2(R.id.tv_name, payActivity.payTypeNames[3])
                }
            }

            holder.itemView.setOnClickListener {
                payActivity.startPayment(data, it)
            }
        }
    }

    /**
     * Sets the window's brightness field and reassigns the attributes, which is what makes the
     * window apply the change.
     */
    private fun setScreenBrightness(activity: Activity, brightness: Float) {
        val window = activity.window
        val layoutParams = window.attributes
        layoutParams.screenBrightness = brightness
        window.attributes = layoutParams
    }

    /**
     * 0.8f brightens the window; BRIGHTNESS_OVERRIDE_NONE drops the override so the system
     * brightness applies again.
     */
    private fun updateBrightness(isVisiable: Boolean) {
        if (isVisiable) {
            setScreenBrightness(this, 0.8f)
        } else {
            setScreenBrightness(this, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
        }
    }

    /**
     * Used only from the zero-total confirm panel; it tells the server to confirm the order
     * without a QR payment.
     */
    private fun confirmPayment() {
        showLoadingDialog("提交中...", false)
        // orderPayData is read with ?. here, so a missing order would send a null orderId instead
        // of throwing.
        val params = mapOf("orderId" to orderPayData?.orderId)
        OrderManager.orderApi.confirmPay(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object :
                ResponseObserver<Any>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    // An error replaces the QR image with the error icon as well as showing the
                    // message.
                    iv_pay_code.setImageResource(R.mipmap.ic_image_error)
                    shortShow(errorMsg)
                }

                override fun handleData(data: Any) {
                    hideLoadingDialog()
                    // Skips the navigation if the activity is already finishing when the response
                    // arrives.
                    if (!this@OrderPayActivity.isFinishing) {
                        val intent = Intent(this@OrderPayActivity, OrderPaySucceedActivity::class.java)
                        intent.putExtra("intent_data", orderPayData)
                        intent.putExtra("payMethod", payMethod)
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        startActivity(intent)
                        finish()
                    }
                }
            })
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The cast throws if the extra is missing or of another type.
        orderPayData = intent.getSerializableExtra("serializableValue") as OrderPayInfoBean
        // Returns for a total that parses to zero, e.g. "0.00", leaving the summary fields, pay
        // list and poll handler unset; a non-numeric total gives null, which is not 0.0, so it
        // continues.
        if (orderPayData!!.orderTotalPrice.toDoubleOrNull() == 0.0) return
        loadPayWays(orderPayData!!.paymentDeptCode)
        tv_name.text = "${orderPayData!!.cusName} ${orderPayData!!.cusPhone}"
        tv_order_id.text = orderPayData!!.orderId
        tv_order_total_money.text = "¥" + MoneyUtils.formatAmount(orderPayData!!.totalPrice)
        tv_address.text = orderPayData!!.cusAddress
        tv_employee_name.text = orderPayData!!.employeeName
        tv_order_total_price.text = "¥" + MoneyUtils.formatAmount(orderPayData!!.orderTotalPrice)
        tv_pay_real_money.text = "¥" + MoneyUtils.formatAmount(orderPayData!!.orderTotalPrice)
        // BigDecimal(String) keeps the exact decimal text; e.g. totalPrice "100.00" and
        // orderTotalPrice "98.50" give 1.50, shown as "-¥1.50". Either value not being a number
        // throws here.
        val smallChangeMoney = BigDecimal(orderPayData!!.totalPrice).subtract(BigDecimal(orderPayData!!.orderTotalPrice))
        // setScale(2) rounds half up if the difference has more than two decimal places, e.g.
        // 0.505 is shown as "-¥0.51".
        tv_small_change_money.text = "-¥" + smallChangeMoney.setScale(2, RoundingMode.HALF_UP)
        pollHandler = DelayHandler()
        // The lambda captures this activity, so the companion field keeps it reachable until
        // onDestroy nulls it.
        pollRunnable = Runnable { pollOrderStatus(this) }
    }

    /**
     * Relies on orderPayData already being set by initData, since it is read with !!.
     */
    override fun initView() {
        //如果实付金额为0，展示支付成功的跳转样式
        if (orderPayData!!.orderTotalPrice.toDoubleOrNull() == 0.0) {
            // Hides the pay-way selection and shows the confirm panel, whose buttons route through
            // the companion helpers.
            ll_select.visibility = View.GONE
            rl_confirm.visibility = View.VISIBLE
            tv_back.setOnClickListener {view-> handleBackClick(this, view)}
            tv_confirm.setOnClickListener {view -> handleConfirmClick(this, view)}
        }

        iv_action_back.setOnClickListener(this)
        iv_pay_code.setOnClickListener(this)
        tv_switch.setOnClickListener(this)
        tv_title.text = "订单收款"
    }


    /**
     * iv_pay_code is registered as a click target but matches no branch here, so its clicks do
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.tv_switch -> loadPayWays(orderPayData!!.paymentDeptCode)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending poll before clearing the shared fields, so a queued runnable cannot
        // call into this destroyed activity.
        pollHandler?.removeCallbacks(pollRunnable)
        pollHandler = null
        pollRunnable = null
    }

    override fun layoutId(): Int {
        return R.layout.activity_order_pay
    }

    override fun start() {

    }

}
