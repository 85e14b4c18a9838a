/*
 * Shows, creates and edits one small-and-micro-market customer record in a single form. Launch
 * extras set the starting mode and the customer id. An empty id starts a blank
 * SmallMarketUserBean; otherwise loadCustomerInfo fetches the record and fillForm copies it into
 * the views. The header button first switches the form from viewing to editing, then runs
 * saveForm, which validates, copies the views back into marketUser and calls submitCustomer to add
 * or update. The add-or-update choice depends on whether xwUserId is empty. Picker screens, camera
 * or gallery and date dialogs report back through onActivityResult or listeners. marketUser and
 * xwUserId are the shared state that every step reads and writes.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider

import pritania.kotlin.netlibrary.BaseResponse
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils

import com.google.gson.Gson

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.activity.SearchSalePersonActivity
import iot.chinamobile.iotchannel.areaInfoModule.bean.SaleEmployeeBean
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.api.SmallMarketManager
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.ImageBean
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketListBean
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketUserBean
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.DateDetailPickerDialogs
import iot.chinamobile.iotchannel.widget.ShareDialog

import kotlinx.android.synthetic.main.activity_small_and_micro_market_customer_info.*

import java.io.File

/**
 * 小微市场客户相关信息
 */
class SmallAndMicroMarketCustomerInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Content URI given to the camera as its output target; it is set together with capturePath
     * each time the camera source is chosen.
     */
    private var captureUri: Uri? = null
    //客户信息表格
    private var marketUser: SmallMarketUserBean? = null
    //模式  查看  修改
    private var mode: String=TYPE_MODIFY

    //拍照文件路径
    private var capturePath = ""
    /**
     * onActivityResult uses this request code and captureRequestCode to tell a gallery pick from a
     * camera shot. Both should stay different from 100, 101 and 102, which that method reads as
     * result codes from the picker screens.
     */
    private val pickRequestCode = 103
    private val captureRequestCode = 104
    //客户id
    private var xwUserId = ""
    private var extraText = ""

    override fun layoutId(): Int=R.layout.activity_small_and_micro_market_customer_info

    /**
     * Missing extras fall back to "修改" (read-only view) and an empty id, which means a new
     * customer.
     */
    override fun initData() {
        mode = intent.getStringExtra("intent_data") ?: TYPE_MODIFY
        xwUserId = intent.getStringExtra("intent_marketUserId") ?: ""
    }

    /**
     * Needs initData to have filled mode and xwUserId first. The header button label starts equal
     * to mode, and onClick and onBackPressed later read that label.
     */
    override fun initView() {
        iv_apply_for.visibility = View.VISIBLE
        iv_apply_for.text = mode
        // The form is editable unless the mode is "修改". For example, "保存" opens the form for input
        // at once, while the default "修改" keeps it locked until the button is pressed.
        val flagEdit = mode != TYPE_MODIFY
        //客户户id为空  添加   小微市场客户信息传的xwUserId
        if (xwUserId.isEmpty()) {
            marketUser = SmallMarketUserBean()
        }else {
            // The load is asynchronous, so the form stays empty until the response arrives.
            // marketUser stays null until then, and the marketUser?. writes elsewhere are skipped
            // meanwhile.
            loadCustomerInfo()
        }
        bindRetry()
        setFormEditable(flagEdit)
        tv_search.text = "小微市场客户信息"
        tv_search.setOnClickListener{openMarketInfo(this) }

        //Event edit_credit_code
        edit_credit_code.addTextChangedListener(object : TextWatcher{
            // Runs on every keystroke, but only while adding (xwUserId empty) and after a market
            // is chosen, because the query needs marketUser.xwMarketId. If the code is typed
            // before a market is picked, no check happens until the code is edited again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    //统一社会信用代码变化后，要根据统一社会信用代码查询用户存不存在
                    if (xwUserId.isEmpty() && tv_select_small_micro_market.text.toString().isNotEmpty()) {
                        checkCreditCode(s.toString())
                    }
                }
                override fun afterTextChanged(s: Editable) {}
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })
    }

    private fun openMarketInfo(view:SmallAndMicroMarketCustomerInfoActivity){
        view.startActivity(SmallMicroMarketInfoActivity::class.java)
    }

    /**
     * Does nothing when no market id is set yet. Success goes to onCheckUserResponse and failure
     * to onMarketError; this query shows no loading dialog of its own.
     */
    private fun checkCreditCode(s:String){
        marketUser?.xwMarketId?.let {
            SmallMarketManager.smallMarketApi
                .queryUserByCreditCode(it, s)
                .compose(IoMainScheduler())
                .subscribe({
                    onCheckUserResponse(this,it)
                },{onMarketError(this,it)})
        }
    }
    /**
     * @param activity this
     * @param bean 返回的数据
     */
    private fun onCheckUserResponse(activity:SmallAndMicroMarketCustomerInfoActivity,bean:BaseResponse<*>){
        // Offers to load only when a record comes back and it is not the customer already in the
        // form. Confirming replaces marketUser wholesale with the server record, discarding what
        // was typed.
        if (bean.body !=null && (bean.body as SmallMarketUserBean).xwUserId!=xwUserId){
            ConfirmDialog().showDoubleDialog(activity,object : ConfirmDialog.OnCompleteListener{
                override fun onClickComplete(
                    content: String?,
                    btn: String?
                ) {
                    activity.marketUser = bean.body as SmallMarketUserBean
                    // xwUserId must be set before fillForm. fillForm rewrites edit_credit_code,
                    // and with a non-empty id the text watcher stops querying, so loading does not
                    // start the check again. It also turns the later submit into an update instead
                    // of an add.
                    xwUserId = (bean.body as SmallMarketUserBean).xwUserId
                    fillForm()
                }
            },"取消","确定","该用户已存在,是否加载?").show()
        }
        // Runs whether or not the user was offered the dialog, so any loading dialog is closed
        // after each check.
        activity.hideLoadingDialog()
    }
    /**
     * 加载客户进行展示或者编辑
     */
    private fun loadCustomerInfo() {
        // Sends {"xwUserId": id} as the request body. The loading dialog cannot be cancelled by
        // the user and is hidden on both success and error.
        showLoadingDialog("loading...",false)
        var map = mapOf(Pair("xwUserId",xwUserId))
        SmallMarketManager.smallMarketApi
            .queryUserDetail(RetrofitManager.mapToRequestBody(map))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<SmallMarketUserBean>(){
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow(errorMsg)
                }
                override fun handleData(data: SmallMarketUserBean) {
                    // Same order as in onCheckUserResponse: the id is taken from the response
                    // before fillForm touches the credit code field.
                    xwUserId = data.xwUserId
                    marketUser = data
                    fillForm()
                    hideLoadingDialog()
                }
            })
    }

    /**
     * 将数据填入表单
     */
    private fun fillForm() {
        // Writes every view from marketUser. Picker labels use showSelectText, so an empty value
        // shows the "未选择" hint; the three dates go through ViewUtils.setTimeText.
        tv_select_small_micro_market.showSelectText(marketUser?.scName)
        tv_market_classify.setText(getMarketClassName(marketUser?.scClass))
        tv_market_number.setText(marketUser?.scNumber)
        edit_customer_name.setText(marketUser?.xwUserName)
        edit_credit_code.setText(marketUser?.creditCode)
        edit_principal.setText(marketUser?.principal ?: "")
        edit_principal_phone.setText(marketUser?.principalPhone)
        edit_key_person.setText(marketUser?.keyPerson)
        edit_key_person_phone.setText(marketUser?.keyPersonPhone)
        edit_detailed_address.setText(marketUser?.detailedAddress)
        edit_business_name.setText(marketUser?.businessName)
        tv_select_marketer.showSelectText(marketUser?.marketingPersonnel)
        tv_marketer_phone.setText(marketUser?.marketingPersonnelPhone)
        tv_select_loading_and_unloading_person.showSelectText(marketUser?.maintainer)
        edit_loading_and_unloading_person_phone.setText(marketUser?.maintainerPhone)
        edit_number_of_family.setText(marketUser?.familyNumbers.toString())
        ViewUtils.setTimeText(tv_customer_expiration_time, marketUser?.expirationTime)
        edit_broadband_number.setText(marketUser?.broadband)
        ViewUtils.setTimeText(tv_broadband_expiration_time, marketUser?.broadbandExpirationTime)
        edit_special_rates.setText(marketUser?.specialRates.toString())
        ViewUtils.setTimeText(tv_special_expiration_time, marketUser?.specialLineExpirationTime)
        edit_all_monthly_consumption.setText(marketUser?.allMonthlyConsumption.toString())
        edit_monthly_consumption.setText(marketUser?.monthlyConsumption.toString())
        edit_remark.setText(marketUser?.remake)
        // The label only shows whether a license path is stored; the image itself is never
        // displayed here.
        if (marketUser?.businessLicense.isNullOrEmpty()) {
            tv_business_license.text = "未上传"
        } else {
            tv_business_license.text = "已上传"
        }
        // Operator codes map 1 to rb_cmcc, 2 to rb_unicom and 3 to rb_telecom. The same mapping is
        // used in all three groups and in saveForm. Any other value, including null, leaves the
        // radio buttons as they were.
        when (marketUser?.operator) {
            1 -> {
                rb_cmcc.isChecked = true
            }
            3 -> {
                rb_telecom.isChecked = true
            }
            2 -> {
                rb_unicom.isChecked = true
            }

        }
        when (marketUser?.dedicatedLineOperator) {
            1 -> {
                rb_cmcc_line.isChecked = true
            }
            3 -> {
                rb_telecom_line.isChecked = true
            }
            2 -> {
                rb_unicom_line.isChecked = true
            }
        }
        when (marketUser?.broadbandOperator) {
            1 -> {
                rb_cmcc_broadband.isChecked = true
            }
            3 -> {
                rb_telecom_broadband.isChecked = true
            }
            2 -> {
                rb_unicom_broadband.isChecked = true
            }
        }
    }

    /**
     * Validation failures show their own toast. A missing logged-in user bean in MyApplication
     * stops the save silently. Otherwise marketUser is updated in place from the views and then
     * submitted.
     */
    private fun saveForm() {
        if (!validateForm()) {
            return
        }
        MyApplication.getInstance().userBean ?: return
        marketUser?.scName = tv_select_small_micro_market.text.toString()
        // scClass is stored 1-based. indexOf returns -1 when the shown text is not in
        // market_type_select, so 0 is stored then.
        marketUser?.scClass = resources.getStringArray(R.array.market_type_select).indexOf(tv_market_classify.text.toString()) + 1
        marketUser?.scNumber = tv_market_number.text.toString()
        marketUser?.xwUserName = edit_customer_name.text.toString()
        marketUser?.creditCode = edit_credit_code.text.toString()
        marketUser?.detailedAddress = "${edit_detailed_address.text} "
        marketUser?.principal = edit_principal.text.toString()
        marketUser?.principalPhone = edit_principal_phone.text.toString()
        marketUser?.keyPerson = edit_key_person.text.toString()
        marketUser?.keyPersonPhone = edit_key_person_phone.text.toString()
        marketUser?.marketingPersonnel = tv_select_marketer.text.toString()
        marketUser?.marketingPersonnelPhone = tv_marketer_phone.text.toString()
        marketUser?.maintainer = tv_select_loading_and_unloading_person.text.toString()
        marketUser?.maintainerPhone = edit_loading_and_unloading_person_phone.text.toString()
        // The first checked button wins. If none is checked, the previous operator value is kept;
        // for example, rb_telecom checked stores 3.
        when {
            rb_cmcc.isChecked -> marketUser?.operator = 1
            rb_telecom.isChecked -> marketUser?.operator = 3
            rb_unicom.isChecked -> marketUser?.operator = 2
        }
        // A blank family count keeps the previous familyNumbers instead of storing zero.
        if (edit_number_of_family.editableText.toString() != "") {
            marketUser?.familyNumbers = edit_number_of_family.editableText.toString().toInt()
        }
        // Dates are stored as the text shown, whether it came from ViewUtils.setTimeText or a date
        // picker's "year-month-day" string.
        marketUser?.expirationTime = tv_customer_expiration_time.text.toString()
        when {
            rb_cmcc_broadband.isChecked -> marketUser?.broadbandOperator = 1
            rb_telecom_broadband.isChecked -> marketUser?.broadbandOperator = 3
            rb_unicom_broadband.isChecked -> marketUser?.broadbandOperator = 2
        }
        when {
            rb_cmcc_line.isChecked -> marketUser?.dedicatedLineOperator = 1
            rb_telecom_line.isChecked -> marketUser?.dedicatedLineOperator = 3
            rb_unicom_line.isChecked -> marketUser?.dedicatedLineOperator = 2
        }
        marketUser?.broadband = edit_broadband_number.text.toString()
        marketUser?.broadbandExpirationTime = tv_broadband_expiration_time.text.toString()
        marketUser?.specialLineExpirationTime = tv_special_expiration_time.text.toString()
        marketUser?.businessName = edit_business_name.text.toString()
        marketUser?.allMonthlyConsumption = edit_all_monthly_consumption.text.toString()
        marketUser?.monthlyConsumption = edit_monthly_consumption.text.toString()
        marketUser?.remake = edit_remark.text.toString()
        marketUser?.specialRates = edit_special_rates.text.toString()

        submitCustomer()
    }

    /**
     * Text inputs are locked by removing focusability, which keeps their text readable. Picker
     * labels and radio groups are disabled instead, so their clicks no longer reach onClick.
     * Market classification and number are not toggled; they change only through market selection.
     */
    private fun setFormEditable(flag: Boolean) {
        edit_credit_code.isFocusable = flag
        edit_credit_code.isFocusableInTouchMode = flag

        edit_detailed_address.isFocusable = flag
        edit_detailed_address.isFocusableInTouchMode = flag

        edit_principal.isFocusable = flag
        edit_principal.isFocusableInTouchMode = flag

        edit_principal_phone.isFocusable = flag
        edit_principal_phone.isFocusableInTouchMode = flag

        edit_key_person.isFocusable = flag
        edit_key_person.isFocusableInTouchMode = flag

        edit_key_person_phone.isFocusable = flag
        edit_key_person_phone.isFocusableInTouchMode = flag

        edit_number_of_family.isFocusable = flag
        edit_number_of_family.isFocusableInTouchMode = flag

        edit_broadband_number.isFocusable = flag
        edit_broadband_number.isFocusableInTouchMode = flag

        edit_special_rates.isFocusable = flag
        edit_special_rates.isFocusableInTouchMode = flag
        edit_business_name.isFocusable = flag
        edit_business_name.isFocusableInTouchMode = flag
        edit_all_monthly_consumption.isFocusable = flag
        edit_all_monthly_consumption.isFocusableInTouchMode = flag

        edit_monthly_consumption.isFocusable = flag
        edit_monthly_consumption.isFocusableInTouchMode = flag

        edit_remark.isFocusable = flag
        edit_remark.isFocusableInTouchMode = flag

        edit_customer_name.isFocusable = flag
        edit_customer_name.isFocusableInTouchMode = flag

        tv_select_small_micro_market.isFocusable = flag
        tv_select_small_micro_market.isFocusableInTouchMode = flag

        tv_business_license.isEnabled = flag

        tv_select_marketer.isEnabled = flag
        tv_select_loading_and_unloading_person.isEnabled = flag

        tv_customer_expiration_time.isEnabled = flag
        tv_special_expiration_time.isEnabled = flag
        tv_broadband_expiration_time.isEnabled = flag

        edit_loading_and_unloading_person_phone.isEnabled = flag

        ViewUtils.setRadioGroupEnabled(radioGroup, flag)
        ViewUtils.setRadioGroupEnabled(radioGroup1, flag)
        ViewUtils.setRadioGroupEnabled(radioGroup2, flag)

        // When unlocking, the cursor is placed at the end of the customer name so typing starts
        // there.
        if (flag) {
            edit_customer_name.requestFocus()
            edit_customer_name.setSelection(edit_customer_name.text.toString().length)
        }
    }

    /**
     * The dialog's source listener passes a type code to onImageSourceChosen; cancelling does
     * nothing.
     */
    private fun showPickImageDialog() {
        ShareDialog.Builder(this)
            .setSourceListener{
                onImageSourceChosen(this,it)
            }.setCancelListener{
                onImagePickCancelled()
            }.create().show()
    }

    private fun onImagePickCancelled() {
        //do nothing
    }

    /**
     * Type 0 launches the camera and 1 the gallery; any other code is ignored.
     */
    private fun onImageSourceChosen(activity:SmallAndMicroMarketCustomerInfoActivity,type:Int){
        when(type){
            0->{
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                //拍照以后保存图片的路径
                val fileSource= File(activity.externalCacheDir,"capture.jpg")
                // 删除上一次截图的临时文件
                if (fileSource.exists()){
                    fileSource.delete()
                }
                // A fresh empty file is created so the FileProvider URI points at a file the
                // camera app can overwrite.
                fileSource.createNewFile()
                // The write-permission flag lets the camera app write through this content URI.
                // The path is kept because onActivityResult uploads from capturePath rather than
                // reading the camera's result Intent.
                captureUri = FileProvider.getUriForFile(activity, Constact.FILE_PROVIDER_AUTHORITY, fileSource)
                capturePath = fileSource.absolutePath
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                activity.startActivityForResult(intent, captureRequestCode)
            }
            1->{
                val intent = Intent()//调用图库程序
                // The picked image URI comes back in the result Intent and is resolved to a file
                // path in onActivityResult.
                intent.action = Intent.ACTION_PICK
                intent.type = "image/*"
                activity.startActivityForResult(intent, pickRequestCode)
            }
        }
    }

    /**
     * Sends the whole marketUser as JSON. An empty xwUserId means add, otherwise update. Either
     * success closes the screen, while an error keeps the screen open with the form intact.
     */
    private fun submitCustomer() {
        val json = Gson().toJson(marketUser)
        val bodyText = RetrofitManager.stringToRequestBody(json)
        if (xwUserId.isEmpty()) {
            showLoadingDialog("正在添加",false)
            SmallMarketManager.smallMarketApi.addUser(bodyText)
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<String>(){
                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        hideLoadingDialog()
                    }
                    override fun handleData(data: String) {
                        hideLoadingDialog()
                        shortShow("添加成功")
                        finish()
                    }
                })
        } else {
            showLoadingDialog("正在修改",false)
            SmallMarketManager.smallMarketApi.updateUser(bodyText)
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<String>(){
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortShow(errorMsg)
                    }
                    override fun handleData(data: String) {
                        hideLoadingDialog()
                        shortShow("修改成功")
                        finish()
                    }
                })
        }
    }

    /**
     * onClick and onBackPressed compare the button label with the literal strings "修改" and "保存",
     * so changing these constants also needs those comparisons changed.
     */
    companion object{
        //保存
        const val TYPE_LOOK ="保存"
        const val TYPE_MODIFY="修改"
    }

    /**
     * 上传营业执照
     */
    private fun uploadLicense(path: String) {
        // Passes the path and the part name "file" to Constact.uploadImg. The license counts as
        // uploaded only when the returned path is non-empty; an empty path just hides the dialog
        // and leaves the label unchanged.
        showLoadingDialog("上传中",false)
        val imagePart = Constact.uploadImg(path, "file")
        SmallMarketManager.smallMarketApi.uploadImage(imagePart)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ImageBean>(){
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow(errorMsg)
                }
                override fun handleData(data: ImageBean) {
                    if (data.path.isNotEmpty()) {
                        shortShow("上传成功")
                        tv_business_license.text = "已上传"
                        marketUser?.businessLicense = data.path
                    }
                    hideLoadingDialog()
                }
            })
    }

    /**
     * Routes the back arrow, the header button and every picker label to onClick.
     */
    private fun bindRetry() {
        iv_action_back.setOnClickListener(this)
        iv_apply_for.setOnClickListener(this)
        tv_select_small_micro_market.setOnClickListener(this)
        tv_select_marketer.setOnClickListener(this)
        tv_select_loading_and_unloading_person.setOnClickListener(this)
        tv_business_license.setOnClickListener(this)
        tv_customer_expiration_time.setOnClickListener(this)
        tv_special_expiration_time.setOnClickListener(this)
        tv_broadband_expiration_time.setOnClickListener(this)
    }

    /**
     * Inverse of saveForm's indexOf + 1, since scClass is 1-based. With a three-entry array, pos 3
     * returns marketType[2], and pos 0, 4 or null returns "".
     */
    private fun getMarketClassName(pos: Int?): String {
        if (pos==null){
            return ""
        }
        val marketType = resources.getStringArray(R.array.market_type_select)
        return if (pos > marketType.size || pos < 1) {
             ""
        } else {
            marketType[pos - 1]
        }
    }

    /**
     * Checks in order and stops at the first empty field with its toast. Only these five fields
     * are required, and they are checked for emptiness only, not format.
     */
    private fun validateForm(): Boolean {
        if (tv_select_small_micro_market.text.toString().isEmpty()) {
            shortShow("请选择小微市场")
            return false
        }
        if (tv_market_classify.text.toString().isEmpty()) {
            shortShow("小微市场分类不能为空")
            return false
        }
        if (tv_market_number.text.toString().isEmpty()) {
            shortShow("小微市场编号不能为空")
            return false
        }
        if (edit_customer_name.text.toString().isEmpty()) {
            shortShow("客户名称不能为空")
            return false
        }
        if (edit_credit_code.text.toString().isEmpty()) {
            shortShow("统一社会信用代码不能为空")
            return false
        }
        return true
    }

    /**
     * Picker screens are told apart by the result code they return (100 marketer, 101 maintainer,
     * 102 market), not by request code, so those screens must set these codes. The employee ids
     * are set only here; saveForm later re-reads names and phones from the views.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 100) {
            val saleEmployeeBean = data?.getSerializableExtra("selectEmp") as SaleEmployeeBean
            tv_select_marketer.setText(saleEmployeeBean.employeeName)
            tv_marketer_phone.setText(saleEmployeeBean.phone)
            marketUser?.marketingManagerId = saleEmployeeBean.id
            marketUser?.marketingPersonnel = saleEmployeeBean.employeeName
            marketUser?.marketingPersonnelPhone = saleEmployeeBean.phone
        }
        if (resultCode == 101) {
            val saleEmployeeBean = data?.getSerializableExtra("selectEmp") as SaleEmployeeBean
            tv_select_loading_and_unloading_person.setText(saleEmployeeBean.employeeName)
            edit_loading_and_unloading_person_phone.setText(saleEmployeeBean.phone)
            marketUser?.maintainerId = saleEmployeeBean.id
            marketUser?.maintainer = saleEmployeeBean.employeeName
            marketUser?.maintainerPhone = saleEmployeeBean.phone
        }
        if (resultCode == 102) {
            val market = data?.getSerializableExtra("selectMarket") as SmallMarketListBean
            tv_select_small_micro_market.text = market.scName ?: ""
            tv_market_number.text = market.scNumber

            // This market id is what checkCreditCode needs before it can query by credit code.
            marketUser?.xwMarketId = market.xwMarketId
            tv_market_classify.text = getMarketClassName(market.scClass)
        }

        //Event capture
        if (requestCode == captureRequestCode && resultCode == Activity.RESULT_OK) {
            // Reached only when the camera returns RESULT_OK. The path is the file prepared in
            // onImageSourceChosen.
            if (capturePath.isNotEmpty()) {
                uploadLicense(capturePath)
            }
        }
        // The gallery branch checks only the request code and that an Intent came back, not the
        // result code.
        if (requestCode == pickRequestCode && data != null) {
            //如果是直接从相册获取
            val selectedImage = data.data!!
            // Reads the file path from the returned URI's "_data" column. When the query returns
            // no cursor, nothing is uploaded.
            val filePathColumns = arrayOf("_data")
            val c = contentResolver
                .query(selectedImage, filePathColumns, null, null, null)
            if (c != null) {
                c.moveToFirst()
                val columnIndex = c.getColumnIndex(filePathColumns[0])
                val imagePath = c.getString(columnIndex) ?: ""
                c.close()
                uploadLicense(imagePath)
            }
        }

    }

    override fun start() {

    }

    /**
     * A "保存" label means the form is in edit mode, so leaving asks for confirmation first;
     * otherwise the screen closes at once. The back arrow in the header takes the same path.
     */
    override fun onBackPressed() {
        if (iv_apply_for.text=="保存"){
            ConfirmDialog().showDoubleDialog(this,object : ConfirmDialog.OnCompleteListener{
                override fun onClickComplete(
                    content: String?,
                    btn: String?
                ) {
                    finish()
                }
            },"取消","确定","数据未保存，确认退出？").show()
        }else{
            finish()
        }
    }

    /**
     * The header button works in two steps: a press on "修改" switches the label and mode to "保存"
     * and unlocks the form, and the next press saves.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.iv_action_back->{
                    onBackPressed()
                }
                R.id.iv_apply_for->{
                    if (iv_apply_for.text.toString() == "修改"){
                        iv_apply_for.text = "保存"
                        mode ="保存"
                        setFormEditable(true)
                    }else if (iv_apply_for.text.toString() == "保存"){
                        saveForm()
                    }
                }
                R.id.tv_select_small_micro_market->{
                    // Request code 102 matches the result code onActivityResult checks for a
                    // market choice.
                    startActivityForResult(Intent(this, SearchMarketSelectActivity::class.java), 102 )
                }

                //Event 选择营销经理
                R.id.tv_select_marketer->{
                    val intent = Intent(this,SearchSalePersonActivity::class.java)
                    // SearchSalePersonActivity receives 1 for the marketing manager here and 2 for
                    // the maintainer below; their picks come back as result codes 100 and 101.
                    intent.putExtra("intent_data",1)
                    startActivityForResult(intent, 100)
                }

                //Event 选择维护人
                R.id.tv_select_loading_and_unloading_person->{
                    val intent = Intent(this,SearchSalePersonActivity::class.java)
                    intent.putExtra("intent_data",2)
                    startActivityForResult(intent, 101)
                }
                R.id.tv_business_license->{
                    showPickImageDialog()
                }

                R.id.tv_customer_expiration_time->{
                    // The picker opens on the field's current text. The chosen date is written
                    // through setCustomerExpiration as "$year-$month-$day" with no zero padding.
                    DateDetailPickerDialogs.DateDetailPickerBuilder(this,
                        tv_customer_expiration_time.editableText.toString())
                        .setListener{ year, month, day ->
                            setCustomerExpiration(this, year, month, day)
                        }
                        .create()
                        .show()
                }
                R.id.tv_special_expiration_time->{
                    DateDetailPickerDialogs.DateDetailPickerBuilder(this, tv_special_expiration_time.editableText.toString())
                        .setListener{ year, month, day ->
                            setSpecialLineExpiration(this, year, month, day)
                        }
                        .create()
                        .show()
                }
                R.id.tv_broadband_expiration_time->{
                    DateDetailPickerDialogs.DateDetailPickerBuilder(this, tv_broadband_expiration_time.editableText.toString())
                        .setListener{ year, month, day ->
                            setBroadbandExpiration(this, year, month, day)
                        }
                        .create()
                        .show()
                }
            }
        }
    }

    // 为空时显示“未选择”提示
    private fun TextView.showSelectText(text:String?){
            // For empty input only the hint changes. Any text already in the view stays, so an
            // earlier value is not cleared.
            if (text.isNullOrEmpty()) {
                hint = "未选择"
                setHintTextColor(Color.BLACK)
            } else {
                setText(text)
                setTextColor(Color.BLACK)
            }
    }

    fun EditText.setSelectText(text:String?){
            if (text.isNullOrEmpty()) {
                hint = "未选择"
                setTextColor(Color.BLACK)
            } else {
                setText(text)
                setTextColor(Color.BLACK)
            }
    }

    /**
     * These three setters each write one date label in "year-month-day" form without padding;
     * saveForm later copies that label text into marketUser.
     */
    private fun setBroadbandExpiration(activity:SmallAndMicroMarketCustomerInfoActivity,year:Int,month:Int,day:Int){
        activity.tv_broadband_expiration_time.setText("$year-$month-$day")
    }

    private fun setSpecialLineExpiration(activity:SmallAndMicroMarketCustomerInfoActivity,year:Int,month:Int,day:Int){
        activity.tv_special_expiration_time.setText("$year-$month-$day")
    }
    private fun setCustomerExpiration(activity:SmallAndMicroMarketCustomerInfoActivity,year:Int,month:Int,day:Int){
        activity.tv_customer_expiration_time.setText("$year-$month-$day")
    }

    /**
     * Hides the loading dialog only when a throwable is passed; no error message is shown.
     */
    private fun onMarketError(activity:SmallAndMicroMarketCustomerInfoActivity,error:Throwable?){
        error?.let { activity.hideLoadingDialog() }
    }
}
