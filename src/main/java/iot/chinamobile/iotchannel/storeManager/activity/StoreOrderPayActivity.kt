/*
 * Collects payment for one order, handed in as a serialized extra, by cash, bank transfer with an
 * uploaded voucher, or a QR code returned by the server. Loading the pay ways from one of two
 * endpoints fills a list; picking a way fills the shared payBean request body and switches the
 * visible form. The confirm buttons validate and submit that body, while QR ways submit it as soon
 * as they are picked. Order completion is found by polling: a handler and runnable kept in the
 * companion repeat a status query every two seconds, with flag keeping queries from overlapping.
 * The success screen opens once the order reports paid.
 */
package iot.chinamobile.iotchannel.storeManager.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.SpUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.google.gson.Gson
import com.qw.soul.permission.SoulPermission
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderPaySucceedActivity
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayInfoBean
import iot.chinamobile.iotchannel.saleManagerModule.model.PayChannelDescription
import iot.chinamobile.iotchannel.saleManagerModule.model.PayVoucherInfo
import iot.chinamobile.iotchannel.saleManagerModule.model.PayWayBean
import iot.chinamobile.iotchannel.saleManagerModule.model.StoreOrderPayBean
import iot.chinamobile.iotchannel.saleManagerModule.model.StorePayWayBean
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.ImageStoreBean
import iot.chinamobile.iotchannel.storeManager.api.StoreManager
import iot.chinamobile.iotchannel.storeManager.model.CheckOrderStatusBean
import iot.chinamobile.iotchannel.utils.BitmapUtils
import iot.chinamobile.iotchannel.utils.MoneyUtils
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.DataChangeListener
import iot.chinamobile.iotchannel.widget.DecimalTextWatcher
import iot.chinamobile.iotchannel.widget.FilterEditText
import iot.chinamobile.iotchannel.widget.MyRecyclerView
import iot.chinamobile.iotchannel.widget.ShareDialog
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import iot.chinamobile.iotchannel.utils.ImageLoader
import typesupport.ViewHolder

class StoreOrderPayActivity : BaseActivity(), View.OnClickListener {
    /**
     * Order being paid, cast from the intent extra in initData; most methods force-unwrap it, so
     * it must be set before any pay way is loaded or clicked.
     */
    var orderPayData: OrderPayInfoBean? = null
    /**
     * Type code of the pay way last picked in the list, empty until a pick; validatePaymentInput
     * and requestPayCode branch on it.
     */
    var payMethod = ""
    /**
     * Polling guard: true while no status query is in flight. retryOrderStatusCheck clears it
     * before querying, and both query callbacks set it back, so a runnable firing during a slow
     * query does nothing.
     */
    var flag: Boolean = true
    /**
     * Content URI of the camera output file, passed to the camera app so it can write there.
     */
    private var outputUri: Uri? = null
    /**
     * Absolute path of the camera output file; onActivityResult uploads it only when this is
     * non-empty.
     */
    private var capturePath: String = ""
    /**
     * Server path returned by the last successful voucher upload; bank transfer validation rejects
     * the payment while it is still empty.
     */
    private var uploadedFilePath: String = ""
    /**
     * Request body built up across steps: a list click sets orderId and the channel list, and bank
     * validation adds the voucher info before it is serialized.
     */
    private val payBean = StoreOrderPayBean()

    companion object {
        // Handler and runnable live in the companion, so all instances share them; initData
        // creates them, start posts the first check, and onDestroy clears both to null.
        var checkHandler: CheckHandler? = null
        var checkRunnable: Runnable? = null
        // Pay way type codes as returned in PayWayBean.type; they choose the icon, the form shown
        // and the submit flow.
        const val TYPE_ICBC = "01"
        const val TYPE_WECHAT = "02"
        const val TYPE_CCB = "03"
        const val TYPE_UNION_PAY = "04"
        const val TYPE_CASH_PAY = "05"
        const val TYPE_BANK_PAY = "06"
        // Same value as TYPE_CASH_PAY; the zero-amount filter, validation and submit flow compare
        // against this name.
        private const val cashPayCode = "05"
        private const val wechatPayCode = "02"
        private const val icbcPayCode = "01"
        // Delay in milliseconds between order status checks, used for the first post and every
        // repost.
        private const val checkDelayMs = 2000

        private fun doNothing() {
            // 操作取消时不执行任何操作
        }

        // Handles the choice from the image source dialog: 0 takes a photo, 1 picks from the
        // gallery, and any other value does nothing.
        private fun onImageSourceSelected(activity: StoreOrderPayActivity, source: Int) {
            when (source) {
                0 -> {
                    // Without camera permission nothing is launched; the dialog's confirm button
                    // only opens the app settings page.
                    if (!activity.hasCameraPermission()) {
                        ConfirmDialog().showDoubleDialog(activity, object : ConfirmDialog.OnCompleteListener {
                            override fun onClickComplete(content: String?, btn: String?) {
                                SoulPermission.getInstance().goApplicationSettings()
                            }
                        }, "取消", "确定", "请设置允许摄像头权限,否则将无法使用该功能").show()
                    } else {
                        // The capture file is deleted and recreated each time, so the camera
                        // always writes into an empty capture.jpg in the external cache dir, and
                        // its path is kept for the upload.
                        val intent = Intent("android.media.action.IMAGE_CAPTURE")
                        val out = File(activity.externalCacheDir, "capture.jpg")
                        if (out.exists()) {
                            out.delete()
                        }
                        out.createNewFile()
                        // The file is shared through the FileProvider authority, and the write
                        // grant lets the camera app write into it.
                        activity.outputUri = FileProvider.getUriForFile(activity, Constact.FILE_PROVIDER_AUTHORITY, out)
                        activity.capturePath = out.absolutePath
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.outputUri)
                            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        // Result code 104 is what onActivityResult checks to upload the photo; 103
                        // below marks a gallery pick.
                        activity.startActivityForResult(intent, 104)
                    }
                }

                1 -> {
                    val intent = Intent("android.intent.action.PICK")
                    intent.type = "image/*"
                    activity.startActivityForResult(intent, 103)
                }
            }
        }

        // Runs on each poll tick and starts a status query only when none is in flight, clearing
        // flag first so overlapping ticks are skipped.
        private fun retryOrderStatusCheck(
            activity: StoreOrderPayActivity,
            paymentData: OrderPayInfoBean,
        ) {
            if (activity.flag) {
                activity.flag = false
                activity.queryOrderStatus(paymentData.orderId)
            }
        }
    }

    /**
     * Handler built on the thread that constructs it (the main thread in initData); handleMessage
     * adds nothing, and it is only used to post and remove the poll runnable.
     */
    class CheckHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    /**
     * Opens the image source picker for the payment voucher; picks go to onImageSourceSelected and
     * cancel does nothing.
     */
    private fun showImageSourceDialog() {
        val imageSourceDialog = ShareDialog.Builder(this)
            .setSourceListener { which -> onImageSourceSelected(this, which) }
            .setCancelListener { doNothing() }
            .create()

        imageSourceDialog.show()
    }

    override fun layoutId(): Int = R.layout.activity_store_order_pay

    /**
     * Reads the order from the intent, stamps the logged-in user as payee, loads the pay ways,
     * fills the header views and creates the poll handler and runnable.
     */
    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The cast throws if the activity is started without an OrderPayInfoBean under this key.
        val serializableExtra = intent.getSerializableExtra("serializableValue")
        orderPayData = serializableExtra as OrderPayInfoBean
        val user: UserInfoBean = MyApplication.getInstance().getUserBean()
        // Payee id falls back to empty when the user has no code, so the label below shows as
        // name() in that case.
        orderPayData?.payeeId = user.code ?: ""
        orderPayData?.payeeName = user.realname
        orderPayData?.run {
            if (isShowUserInfo)
                findViewById<RelativeLayout>(R.id.layout_user_add_info).visibility = View.GONE
            // A sale type of 批发 uses the wholesale pay way endpoint; every other value uses the
            // retail one.
            if (saleType == "批发") {
                loadWholesalePayWays(paymentDeptCode)

            } else {
                loadPayWays(paymentDeptCode)
            }

            if (isCompanyBuy) {
                findViewById<TextView>(R.id.tv_custom).text = companyName
                findViewById<TextView>(R.id.tv_phone).text = "${cusName ?: ""}  ${cusPhone ?: ""}"
            } else {
                findViewById<TextView>(R.id.tv_custom).text = "${cusName ?: "--"} ${cusPhone ?: "--"}"
                findViewById<TextView>(R.id.tv_phone).text = cusAddress ?: "--"
            }
            findViewById<TextView>(R.id.tv_order_number).text = orderId
            findViewById<TextView>(R.id.tv_order_total_price).text =
                "¥" + MoneyUtils.roundAmountString(orderTotalPrice)
            findViewById<TextView>(R.id.tv_owner).text = employeeName
            findViewById<TextView>(R.id.tv_pay_money).text = "¥$payPrice"
            findViewById<TextView>(R.id.tv_need_paid).text = "¥$payPrice"
            // compareTo ignores scale, so a discount of 0.00 also shows as "-" rather than -¥0.00.
            if (discountPrice.compareTo(BigDecimal.ZERO) == 0) {
                findViewById<TextView>(R.id.tv_promo_discount).text = "-"
            } else {
                findViewById<TextView>(R.id.tv_promo_discount).text = "-¥$discountPrice"
            }
            findViewById<TextView>(R.id.tv_replenishment_persion).text = "$payeeName($payeeId)"
            // The runnable captures this activity and its order data; it is only posted when start
            // runs, which needs these two to be set first.
            checkHandler = CheckHandler()
            checkRunnable = Runnable {
                retryOrderStatusCheck(this@StoreOrderPayActivity, this)
            }
        }
    }

    /**
     * Routes every clickable view to onClick and sets the title.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_pay_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_switch_pay_way).setOnClickListener(this)
        findViewById<ImageView>(R.id.edt_pay_image).setOnClickListener(this)
        findViewById<Button>(R.id.btn_confirm_bank_pay).setOnClickListener(this)
        findViewById<Button>(R.id.btn_confirm_cash_pay).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_action_title).text = "订单收款"
    }

    /**
     * Handles both voucher sources: 104 is the camera, 103 a gallery pick. Each path that succeeds
     * ends in uploadPayVoucher.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera writes to the file given in the intent and returns no data, so the remembered
        // capturePath is uploaded.
        if (requestCode == 104 && resultCode == RESULT_OK && capturePath.isNotEmpty()) {
            uploadPayVoucher(capturePath)
        }
        // The gallery result's URI is resolved to a file path through the MediaStore DATA column;
        // a missing column or an empty cursor gives null and nothing is uploaded.
        if (requestCode == 103 && data != null) {
            val selectedImageUri = data.data
            val projection = arrayOf(MediaStore.MediaColumns.DATA)
            contentResolver.query(selectedImageUri!!, projection, null, null, null)?.let {
                val colIdx = it.getColumnIndex(projection[0])
                val filePath = if (it.moveToFirst() && colIdx >= 0) it.getString(colIdx) else null
                it.close()
                if (filePath != null) {
                    uploadPayVoucher(filePath)
                }
            }
        }
    }

    /**
     * Dispatches clicks: the confirm buttons, the voucher image, switching pay way, back, and
     * tapping the QR image.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_confirm_cash_pay, R.id.btn_confirm_bank_pay -> {

                // Only the cash and bank forms show these buttons, and validation returns false
                // for any other payMethod.
                if (validatePaymentInput()) {
                    requestPayCode(payBean)
                }
            }

            R.id.edt_pay_image -> {
                showImageSourceDialog()
            }

            // Hides the amount and both forms and reloads the pay ways, which shows the list again
            // so a new way can be picked; payBean and payMethod keep their old values until the
            // next pick.
            R.id.tv_switch_pay_way -> {
                findViewById<TextView>(R.id.tv_need_paid).visibility = View.GONE
                findViewById<View>(R.id.cl_bank_info).visibility = View.GONE
                findViewById<View>(R.id.cl_cash_info).visibility = View.GONE
                if (orderPayData!!.saleType == "批发") {
                    loadWholesalePayWays(orderPayData!!.paymentDeptCode)
                } else {
                    loadPayWays(orderPayData!!.paymentDeptCode)
                }
            }

            R.id.iv_action_back -> {
                onBackPressed()
            }

            // Tapping the QR image submits payBean again and shows the freshly returned code.
            R.id.iv_pay_code -> {
                orderPayData?.run {
                    requestPayCode(payBean)
                }
            }

            else -> {}
        }
    }

    /**
     * Stops pending poll ticks and drops the shared handler and runnable; with the runnable null,
     * later query callbacks no longer repost.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (checkHandler != null) {
            checkHandler?.removeCallbacks(checkRunnable!!)
        }
        checkHandler = null
        checkRunnable = null
    }

    /**
     * Opens the success screen with the order, method and a sale type, then finishes this screen;
     * REORDER_TO_FRONT reuses an existing success activity already in the task.
     */
    fun startPaySuccessActivity() {
        val intent = Intent(this, OrderPaySucceedActivity::class.java)
        orderPayData?.apply {
            // The total price is overwritten with the amount actually paid, so the success screen
            // shows payPrice.
            orderTotalPrice = payPrice.toString()
        }
        intent.putExtra("intent_data", orderPayData)
        intent.putExtra("payMethod", payMethod)
        intent.putExtra("sale_type", "零售")
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

        startActivity(intent)
        finish()
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Posts the first status check after checkDelayMs; both companion values come from initData,
     * and the force unwraps throw if it has not run.
     */
    override fun start() {
        checkHandler!!.postDelayed(checkRunnable!!, checkDelayMs.toLong())
    }

    /**
     * Fetches the retail pay ways for the dept code and shows them; on error the loading dialog is
     * hidden and the list stays as it was.
     */
    private fun loadPayWays(deptCode: String?) {
        showLoadingDialog("获取支付列表中", false)
        val headers = mapOf(
            "deptCode" to deptCode,
            "authorization" to SpUtils.getString("login_user_authorization")
        )
        StoreManager.storeApi.getPayType(headers).compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<StorePayWayBean>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: StorePayWayBean) {
                    hideLoadingDialog()
                    // A null payPrice makes this comparison false, so the full list is shown.
                    if (orderPayData?.payPrice?.compareTo(BigDecimal.ZERO) == 0) {
                        // 应付金额为零时仅保留现金收款方式
                        val list = ArrayList<PayWayBean>()
                        // When the amount due is zero only the cash way is kept; if the response
                        // has no cash way the list is empty and showPayWays reports that no ways
                        // are configured.
                        val cashPayWay = data.list.find { it.type == cashPayCode}
                        cashPayWay?.let {
                            list.add(it)
                        }
                        showPayWays(list)
                    } else {
                        showPayWays(data.list)
                    }
                }
            })
    }

    /**
     * Same flow as loadPayWays against the wholesale endpoint, including the zero-amount cash-only
     * rule.
     */
    private fun loadWholesalePayWays(deptCode: String?) {
        showLoadingDialog("获取支付列表中", false)
        val headers = mapOf(
            "deptCode" to deptCode,
            "authorization" to SpUtils.getString("login_user_authorization")
        )
        StoreManager.storeApi.getPayTypes(headers).compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<StorePayWayBean>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: StorePayWayBean) {
                    hideLoadingDialog()
                    if (orderPayData?.payPrice?.compareTo(BigDecimal.ZERO) == 0) {
                        // 应付金额为零时仅保留现金收款方式
                        val list = ArrayList<PayWayBean>()
                        val cashPayWay = data.list.find { it.type == cashPayCode}
                        cashPayWay?.let {
                            list.add(it)
                        }
                        showPayWays(list)
                    } else {
                        showPayWays(data.list)
                    }
                }
            })
    }

    /**
     * 提交收款请求，二维码收款时显示返回的二维码
     */
    private fun requestPayCode(payBean: StoreOrderPayBean) {

        // Makes the switch link visible again, then posts payBean as JSON with the order's dept
        // code and the stored authorization header.
        showLoadingDialog("加载中", false)
        findViewById<TextView>(R.id.tv_switch_pay_way).visibility = View.VISIBLE
        val json = Gson().toJson(payBean)
        val body = RetrofitManager.stringToRequestBody(json)
        val headers = mapOf(
            "deptCode" to orderPayData!!.paymentDeptCode,
            "authorization" to SpUtils.getString("login_user_authorization")
        )

        val obs = StoreManager.storeApi.requestPay(headers, body)

        obs.compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<String>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: String) {
                    hideLoadingDialog()

                    // Cash and bank submissions get only a toast; completion is picked up by the
                    // status poll. Every other way treats the response string as QR content and
                    // renders it into the code image.
                    if (payMethod == cashPayCode || payMethod == TYPE_BANK_PAY) {
                        shortImageToast(
                            "支付成功\n等待后台返回结果",
                            R.mipmap.icon_dialog_finish
                        )
                    } else {
                        findViewById<ImageView>(R.id.iv_pay_code).setImageBitmap(
                            BitmapUtils.createQrCodeBitmap(data)
                        )
                    }
                }
            })
    }

    /**
     * 校验收款输入
     * @return 输入有效时为 true
     */
    private fun validatePaymentInput(): Boolean {
        // Cash: the input must parse and, after rounding to two places HALF_UP, be at least
        // payPrice. With payPrice 10.00, "9.995" rounds to 10.00 and passes, while "9.99" fails.
        if (payMethod == cashPayCode) {
            if (findViewById<FilterEditText>(R.id.edt_price).text.toString().isEmpty()) {
                shortShow("未输入现金金额")
                return false
            }
            var view = findViewById<FilterEditText>(R.id.edt_price).text.toString().toBigDecimalOrNull()?.setScale(
                2,
                RoundingMode.HALF_UP)
            val cashMoney = orderPayData?.payPrice
            if (view == null || cashMoney == null) {
                shortShow("输入金额异常")
                return false
            }
            if (view.compareTo(cashMoney) <= -1) {
                shortShow("现金收款金额应大于等于应收金额")
                return false
            }
            return true
        } else if (payMethod == TYPE_BANK_PAY) {
            // Bank transfer: the voucher is built from the form and stored on payBean before the
            // checks run, so payBean keeps it even when validation fails.
            val payVoucherInfo = PayVoucherInfo()
            payVoucherInfo.amount = orderPayData?.payPrice.toString()
            payVoucherInfo.payAccount = findViewById<FilterEditText>(R.id.edt_pay_account).text.toString()
            payVoucherInfo.payerName = findViewById<FilterEditText>(R.id.edt_pay_man).text.toString()
            payVoucherInfo.bankSerialNo = findViewById<FilterEditText>(R.id.edt_bank_pay_num).text.toString()

            payVoucherInfo.filePath = uploadedFilePath
            payBean.payVoucherInfo = payVoucherInfo

            // The fields come from toString() and the voucher was just assigned, so these force
            // unwraps do not throw; the checks run in order account, payer, serial number,
            // voucher.
            if (payBean.payVoucherInfo?.payAccount?.isEmpty()!!) {
                shortShow("未输入付款账号")
                return false
            }
            if (payBean.payVoucherInfo?.payerName?.isEmpty()!!) {
                shortShow("未输入付款人信息")
                return false
            }
            if (payBean.payVoucherInfo?.bankSerialNo?.isEmpty()!!) {
                shortShow("未输入银行流水")
                return false
            }
            if (payVoucherInfo.filePath.isEmpty()) {
                shortShow("请上传付款凭证")
                return false
            }
            return true
        }
        // Any other payMethod, including an empty one before any pick, is not valid for a confirm
        // button submit.
        return false
    }


    /**
     * Asks the server whether the order is paid, then either opens the success screen or schedules
     * the next check; this is the only place polling continues.
     */
    private fun queryOrderStatus(orderId: String) {
        //根据订单id查询订单是否支付完成
        OrderManager.getOrderMangerApi().queryOrderStatus(orderId)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<CheckOrderStatusBean>() {
                override fun showError(errorMsg: String) {
                    // On error the next check is posted and the guard is released, but only while
                    // the runnable still exists, so polling stops after onDestroy.
                    checkRunnable?.let {
                        checkHandler?.postDelayed(it, checkDelayMs.toLong())
                        flag = true
                    }
                }

                @SuppressLint("BinaryOperationInTimber")
                override fun handleData(data: CheckOrderStatusBean) {
                    hideLoadingDialog()
                    // Paid: pending ticks are removed before leaving. Not paid: flag is reset and
                    // a new check is queued checkDelayMs later.
                    if (data.orderStatus) {
                        checkHandler?.removeCallbacks(checkRunnable!!)
                        startPaySuccessActivity()
                    } else {
                        flag = true
                        checkRunnable?.let {
                            checkHandler?.postDelayed(it, checkDelayMs.toLong())
                        }

                    }
                }
            })
    }

    /**
     * Shows the pay way list, hides the amount, switch link and QR image, and binds each item's
     * icon, name and click handling.
     */
    private fun showPayWays(data: ArrayList<PayWayBean>) {
        findViewById<TextView>(R.id.tv_pay_method_lable).text = "选择收款方式"
        // An empty list only adds a toast; the empty recycler is still shown.
        if (data.size == 0) {
            shortShow("收款方式未配置，请联系管理员")

        }

        findViewById<TextView>(R.id.tv_switch_pay_way).visibility = View.GONE
        findViewById<TextView>(R.id.tv_need_paid).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_pay_code).visibility = View.GONE
        findViewById<MyRecyclerView>(R.id.rvPayWay).visibility = View.VISIBLE
        findViewById<MyRecyclerView>(R.id.rvPayWay).layoutManager = LinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.rvPayWay).adapter = object :
            BaseRecyclerAdapter<PayWayBean>(this, data, R.layout.item_layout_pay_select) {

            override fun bindItem(holder: ViewHolder, bean: PayWayBean, position: Int) {
                // Each type code picks its icon; bank transfer and unknown types reuse the union
                // pay icon.
                when (bean.type) {
                    TYPE_ICBC -> {
                        holder.setImageResource(R.id.iv_icon, R.mipmap.icon_icbc_pay)
                        holder.setText2(R.id.tv_name, bean.name)
                    }

                    TYPE_WECHAT -> {
                        holder.setImageResource(R.id.iv_icon, R.mipmap.icon_wechat_pay)
                        holder.setText2(R.id.tv_name, bean.name)
                    }

                    TYPE_CCB -> {
                        holder.setImageResource(R.id.iv_icon, R.mipmap.icon_ccb_pay)
                        holder.setText2(R.id.tv_name, bean.name)
                    }

                    TYPE_UNION_PAY -> {
                        holder.setImageResource(R.id.iv_icon, R.mipmap.icon_union_pay)
                        holder.setText2(R.id.tv_name, bean.name)
                    }

                    TYPE_CASH_PAY -> {
                        holder.setImageResource(R.id.iv_icon, R.mipmap.icon_cash_pay)
                        holder.setText2(R.id.tv_name, bean.name)
                    }

                    TYPE_BANK_PAY -> {
                        holder.setImageResource(R.id.iv_icon, R.mipmap.icon_union_pay)
                        holder.setText2(R.id.tv_name, bean.name)
                    }

                    else -> {
                        holder.setImageResource(R.id.iv_icon, R.mipmap.icon_union_pay)
                        holder.setText2(R.id.tv_name, bean.name)
                    }
                }
                // Picking a way records its type and rebuilds the request channels, then shows the
                // form for that way.
                holder.itemView.setOnClickListener { payWay ->
                    val payChannelDescription = PayChannelDescription()
                    payMethod = bean.type
                    payBean.orderId = orderPayData!!.orderId
                    payChannelDescription.amount = orderPayData!!.payPrice.toString()
                    payChannelDescription.paymentReceiveId = bean.paymentReceiveId
                    payChannelDescription.paymentReceiveName = bean.name
                    payChannelDescription.type = bean.type
                    payChannelDescription.deptCode = orderPayData!!.paymentDeptCode
                    // The picked channel comes first in the list, followed by the order's existing
                    // payChannelList; its amount is payPrice as a string.
                    val payChannelDescriptionList: ArrayList<PayChannelDescription> = ArrayList()
                    payChannelDescriptionList.add(payChannelDescription)
                    payChannelDescriptionList.addAll(orderPayData!!.payChannelList)
                    payBean.payChannelDescription = payChannelDescriptionList

                    findViewById<MyRecyclerView>(R.id.rvPayWay).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_switch_pay_way).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_need_paid).visibility = View.VISIBLE
                    when (bean.type) {
                        TYPE_BANK_PAY -> {
                            findViewById<TextView>(R.id.tv_pay_method_lable).text = "银行转账"
                            findViewById<ImageView>(R.id.iv_pay_code).visibility = View.GONE
                            findViewById<View>(R.id.cl_bank_info).visibility = View.VISIBLE
                            findViewById<View>(R.id.cl_cash_info).visibility = View.GONE
                            // Shows the amount due through a format string resource.
                            findViewById<TextView>(R.id.tv_pay_money1).text =
                                getString(R.string.string_rmb).format(orderPayData!!.payPrice)
                        }

                        // Cash shows the input form and a live change display driven by a
                        // DecimalTextWatcher on the price field.
                        cashPayCode -> {
                            findViewById<TextView>(R.id.tv_pay_method_lable).text = "现金收款"
                            findViewById<View>(R.id.cl_cash_info).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.iv_pay_code).visibility = View.GONE
                            findViewById<View>(R.id.cl_bank_info).visibility = View.GONE
                            val editText = findViewById<FilterEditText>(R.id.edt_price)
                            val decimalTextWatcher = DecimalTextWatcher(editText)
                            findViewById<FilterEditText>(R.id.edt_price).addTextChangedListener(
                                decimalTextWatcher
                            )
                            decimalTextWatcher.setListener(object : DataChangeListener {
                                @SuppressLint("SetTextI18n")
                                override fun onDataChanged(content: String) {
                                    if (findViewById<FilterEditText>(R.id.edt_price).text.toString().isNullOrEmpty()) {
                                        findViewById<TextView>(R.id.tv_exchange_amount).text =
                                            "¥0.00"
                                        return
                                    }
                                    // Change is the input rounded to two places HALF_UP minus
                                    // payPrice, shown only when it is at least zero; with payPrice
                                    // 37.50, typing 50 shows ¥12.50 and typing 20 shows ¥0.00. An
                                    // unparsable input leaves the label as it was.
                                    var view =
                                        findViewById<FilterEditText>(R.id.edt_price).text.toString().toBigDecimalOrNull()
                                            ?.setScale(
                                                2,
                                                RoundingMode.HALF_UP
                                            )
                                    val cashMoney = orderPayData?.payPrice
                                    if (view != null && cashMoney != null) {
                                        if (view.subtract(cashMoney)
                                                .compareTo(BigDecimal.ZERO) > -1
                                        ) {
                                            findViewById<TextView>(R.id.tv_exchange_amount).text =
                                                "¥${view.subtract(cashMoney).setScale(
                                                    2,
                                                    RoundingMode.HALF_UP
                                                )}"
                                        } else {
                                            findViewById<TextView>(R.id.tv_exchange_amount).text =
                                                "¥0.00"
                                        }
                                    }

                                }
                            })
                        }

                        else -> {
                            // Any other type is a QR way: the code image is shown and the payment
                            // is submitted at once, without a confirm button.
                            findViewById<TextView>(R.id.tv_pay_method_lable).text = "二维码收款"
                            findViewById<ImageView>(R.id.iv_pay_code).visibility = View.VISIBLE
                            findViewById<View>(R.id.cl_bank_info).visibility = View.GONE
                            findViewById<View>(R.id.cl_cash_info).visibility = View.GONE

                            requestPayCode(payBean)
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads the voucher file as multipart field "file"; on success it keeps the server path and
     * previews the uploaded image in the voucher ImageView.
     */
    @Suppress("DEPRECATION")
    private fun uploadPayVoucher(path: String) {
        showLoadingDialog("上传中", false)
        StoreManager.storeApi
            .uploadFile(Constact.uploadImg(path, "file"))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ImageStoreBean>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow(errorMsg)
                }

                override fun handleData(data: ImageStoreBean) {
                    // An empty filePath in the response leaves uploadedFilePath unchanged and
                    // shows no message, so bank validation keeps asking for a voucher.
                    if (data.filePath.isNotEmpty()) {
                        shortShow("上传成功")
                        uploadedFilePath = data.filePath
                        // The preview URL is the base URL, then "image", then the returned path;
                        // image_add is the placeholder.
                        ImageLoader.loadImage(
                            this@StoreOrderPayActivity,
                            "${Constact.getBaseUrl()}image${data.filePath}",
                            findViewById<ImageView>(R.id.edt_pay_image),
                            R.mipmap.image_add
                        )

                    }
                    // The loading dialog is hidden whether or not a path came back.
                    hideLoadingDialog()
                }
            })
    }

}
