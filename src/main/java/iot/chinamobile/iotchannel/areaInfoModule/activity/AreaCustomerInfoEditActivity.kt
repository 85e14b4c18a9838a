/*
 * Shows, creates and edits one community customer record, which is held in customerBean and read
 * from or written to the screen's input fields. initData reads the mode and the customer id from
 * the intent. initView then either starts a blank bean or fetches one through loadCustomer, which
 * fills the fields via showCustomer. The header button tv_removeAll acts as a two-state switch:
 * one tap unlocks the fields, and the next runs collectAndSave, then validateInput, then
 * saveCustomer. Picker screens report back through onActivityResult, and the load, the pickers,
 * the phone lookup and the save all write to the same customerBean.
 */
package iot.chinamobile.iotchannel.areaInfoModule.activity

import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils
import com.google.gson.Gson
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.api.AreaManager
import iot.chinamobile.iotchannel.areaInfoModule.bean.CustomerUserBean
import iot.chinamobile.iotchannel.areaInfoModule.bean.SaleEmployeeBean
import iot.chinamobile.iotchannel.areaInfoModule.bean.SelectAreaData
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.DateDetailPickerDialogs
import iot.chinamobile.iotchannel.widget.FilterEditText
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

//提交修改用户信息
class AreaCustomerInfoEditActivity : BaseActivity(),View.OnClickListener {


    /**
     * Null when the intent carries no id extra. initView loads a record only when this is
     * non-empty, saveCustomer adds a record only when this is null, and
     * queryUserByPhoneAndDeptCode can overwrite it.
     */
    var customerId: String?="";
    /**
     * The same label is also written onto the header button. onClick and onBackPressed compare the
     * button's text, not this field.
     */
    private var editType:String ="修改";
    companion object{
        /**
         * Button labels that double as mode markers. While the button reads TYPE_LOOK the fields
         * are editable and a tap saves; while it reads TYPE_MODIFY the fields are read-only and a
         * tap unlocks them.
         */
        public const val TYPE_LOOK ="保存";
        public const val TYPE_MODIFY ="修改";

        /**
         * These codes map both ways to the three radio buttons, in showCustomer and in
         * collectAndSave.
         */
        public const val OPERATORS_CHINA_MOBILE =1;//中国移动
        public const val OPERATORS_CHINA_TELECOM =2;//中国电信
        public const val OPERATORS_CHINA_UNICOM =3;//中国联通
    }

    /**
     * Stays null until initView creates a blank bean or loadCustomer's response arrives. Until
     * then, picker ids are dropped by the ?. calls and collectAndSave returns without saving.
     */
    private var customerBean: CustomerUserBean?=null;



    override fun initData() {
        // A missing mode extra falls back to TYPE_MODIFY, so the screen opens read-only until the
        // button is tapped.
        editType = intent.getStringExtra("intent_data")?:TYPE_MODIFY
        customerId = intent.getStringExtra("intent_customerId")
    }

    override fun initView() {
        // The button label set here is the state that later click and back handling read.
        findViewById<TextView>(R.id.tv_removeAll).text = editType

        // Fields are editable from the start only when the screen is launched in TYPE_LOOK mode.
        val canEdit = editType == TYPE_LOOK ;
        bindRetry()
        findViewById<TextView>(R.id.tv_title).text= "小区客户信息"
        findViewById<TextView>(R.id.tv_removeAll).visibility = View.VISIBLE
        // With no id, a blank bean backs a new record. Otherwise the fields stay empty until
        // loadCustomer answers asynchronously, which happens after setFieldsEditable below has
        // already run.
        if (customerId.isNullOrEmpty()){
            customerBean = CustomerUserBean()
        }else{
            loadCustomer();
        }


        //界面是否可以编辑
        setFieldsEditable(canEdit)
        // The lookup runs only while creating (customerId empty) with a community already chosen,
        // and only when the text reaches exactly 11 characters. Typing the 11th digit triggers it;
        // pasting 12 characters does not.
        findViewById<EditText>(R.id.edt_input_phone)!!.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().length ==11){
                    if (customerId.isNullOrEmpty() && findViewById<EditText>(R.id.edt_select_area).text.toString().length > 0){
                        queryUserByPhoneAndDeptCode(s.toString());
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
            }

        });

    }

    /**
     * Focusability is toggled on the typed fields. The picker fields use setEnabled instead, so a
     * disabled picker receives no clicks. The area field gets TYPE_NULL and so never takes typed
     * input; only the area picker fills it, and its focusable-in-touch-mode flag gates that picker
     * in onClick.
     */
    private fun setFieldsEditable(canEdit: Boolean) {
        findViewById<EditText>(R.id.edt_select_area).setInputType(InputType.TYPE_NULL)
        findViewById<EditText>(R.id.edt_select_area).setFocusable(canEdit)
        findViewById<EditText>(R.id.edt_select_area).setFocusableInTouchMode(canEdit)
        findViewById<FilterEditText>(R.id.edt_customer_name).setFocusableInTouchMode(canEdit)
        findViewById<EditText>(R.id.edt_input_phone).setFocusable(canEdit)
        findViewById<FilterEditText>(R.id.edt_house_number).setFocusableInTouchMode(canEdit)
        findViewById<EditText>(R.id.edt_select_sale_emp).setEnabled(canEdit)
        findViewById<EditText>(R.id.edt_select_service_manager).setEnabled(canEdit)
        findViewById<FilterEditText>(R.id.edt_business_name).setFocusable(canEdit)
        findViewById<FilterEditText>(R.id.edt_business_name).setFocusableInTouchMode(canEdit)
        findViewById<FilterEditText>(R.id.edt_deposit).setFocusable(canEdit)
        findViewById<FilterEditText>(R.id.edt_deposit).setFocusableInTouchMode(canEdit)
        findViewById<FilterEditText>(R.id.edt_telephone_bill).setFocusableInTouchMode(canEdit)
        findViewById<FilterEditText>(R.id.edt_telephone_bill).setFocusable(canEdit)
        findViewById<FilterEditText>(R.id.edt_remarks).setFocusable(canEdit)
        findViewById<FilterEditText>(R.id.edt_remarks).setFocusableInTouchMode(canEdit)
        findViewById<EditText>(R.id.edt_input_phone).setFocusable(canEdit)
        findViewById<EditText>(R.id.edt_input_phone).setFocusableInTouchMode(canEdit)
        findViewById<FilterEditText>(R.id.edt_select_end_time).setEnabled(canEdit)
        findViewById<EditText>(R.id.edt_select_sale_emp).setEnabled(canEdit)
        findViewById<EditText>(R.id.edt_select_service_manager).setEnabled(canEdit)
        ViewUtils.setRadioGroupEnabled(findViewById<RadioGroup>(R.id.radioGroup),canEdit)
        // When unlocking, focus moves to the customer name with the cursor placed after its last
        // character.
        if (canEdit){
            findViewById<FilterEditText>(R.id.edt_customer_name).requestFocus();
            findViewById<FilterEditText>(R.id.edt_customer_name).setSelection(findViewById<FilterEditText>(R.id.edt_customer_name).text.toString().length);
        }
    }

    /**
     * Copies the bean into the fields. The employee and end-time fields go through
     * ViewUtils.setEditTextValue. telephoneBill is numeric and is shown through toString, so a
     * stored 0.0 appears as the text 0.0.
     */
    private fun showCustomer(mCustomerBean:CustomerUserBean){
            //小区名称
                findViewById<EditText>(R.id.edt_select_area).setText(mCustomerBean.communityName)
                findViewById<EditText>(R.id.edt_household_id).setText(mCustomerBean.communityCode)
                findViewById<FilterEditText>(R.id.edt_customer_name).setText(mCustomerBean.customName)
                findViewById<EditText>(R.id.edt_input_phone).setText(mCustomerBean.phone)
                findViewById<FilterEditText>(R.id.edt_house_number).setText(mCustomerBean.houseNumber)
        ViewUtils.setEditTextValue(findViewById<EditText>(R.id.edt_select_sale_emp), mCustomerBean.saleName)
        ViewUtils.setEditTextValue(findViewById<EditText>(R.id.edt_sale_phone), mCustomerBean.salePhone)
        ViewUtils.setEditTextValue(findViewById<EditText>(R.id.edt_select_service_manager), mCustomerBean.mainName)
        ViewUtils.setEditTextValue(findViewById<EditText>(R.id.edt_service_num), mCustomerBean.mainPhone)
        ViewUtils.setEditTextValue(findViewById<FilterEditText>(R.id.edt_select_end_time), mCustomerBean.broadEndTime)
        // An operators value other than the three codes leaves the radio buttons as they were.
        when (mCustomerBean.operators) {
            OPERATORS_CHINA_MOBILE -> findViewById<RadioButton>(R.id.rb_china_mobile).isChecked = true;
            OPERATORS_CHINA_TELECOM -> findViewById<RadioButton>(R.id.rb_china_telecom).isChecked = true;
            OPERATORS_CHINA_UNICOM -> findViewById<RadioButton>(R.id.rb_china_unicom).isChecked = true;
        }
        findViewById<FilterEditText>(R.id.edt_business_name).setText(mCustomerBean.businessName)
        findViewById<FilterEditText>(R.id.edt_deposit).setText(mCustomerBean.charges)
        findViewById<FilterEditText>(R.id.edt_telephone_bill).setText(mCustomerBean.telephoneBill.toString())
                findViewById<FilterEditText>(R.id.edt_remarks).setText(mCustomerBean.remarks)
    }
    /**
     * Routes the header button, the back icon and the three picker fields to onClick. initView
     * calls this before loading, so the listeners are in place from the start.
     */
    private fun bindRetry() {
        findViewById<EditText>(R.id.edt_select_sale_emp).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_removeAll).setOnClickListener(this)
        findViewById<EditText>(R.id.edt_select_area).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<EditText>(R.id.edt_select_service_manager).setOnClickListener(this)
        findViewById<FilterEditText>(R.id.edt_select_end_time).setOnClickListener(this)
    }

    override fun start() {
    }


    override fun layoutId() =R.layout.activity_customer_info_edit





    /**
     * Branches on resultCode, the value each picker screen reports back, rather than on
     * requestCode: 100 for the sale employee, 101 for the service manager, 102 for the community.
     * Names and phones go into visible fields, while ids and codes go only into customerBean.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            100 -> {
                // collectAndSave later reads the name and phone back from the fields, but saleId
                // and saleCode exist only in the bean, so they persist only because they are set
                // here.
                val saleEmp = data?.getSerializableExtra("selectEmp") as SaleEmployeeBean;
                findViewById<EditText>(R.id.edt_select_sale_emp).setText(saleEmp.employeeName);
                findViewById<EditText>(R.id.edt_sale_phone).setText(saleEmp.phone)
                customerBean?.saleId = saleEmp.id
                customerBean?.saleCode = (saleEmp.employeeNo)

            }
            101 -> {
                val mainEmployeeBean = data?.getSerializableExtra("selectEmp") as SaleEmployeeBean;
                findViewById<EditText>(R.id.edt_select_service_manager).setText(mainEmployeeBean.employeeName);
                findViewById<EditText>(R.id.edt_service_num).setText(mainEmployeeBean.phone)
                customerBean?.mainId = mainEmployeeBean.id
                customerBean?.mainCode = mainEmployeeBean.employeeNo
            }
            102 -> {
                val mSelectAreaData = data?.getSerializableExtra("selectArea") as SelectAreaData;
                findViewById<EditText>(R.id.edt_household_id).setText(mSelectAreaData.communityCode);
                findViewById<EditText>(R.id.edt_select_area).setText(mSelectAreaData.communityName);
                // communityId is the key queryUserByPhoneAndDeptCode uses for its lookup. The
                // community name and code are read back from the fields at save time.
                customerBean?.communityId = mSelectAreaData.communityId
            }
        }
    }




    override fun onBackPressed() {
        // When the label is TYPE_LOOK (edits possibly pending), leaving requires going through the
        // confirmation dialog, whose completion callback finishes the activity. In every other
        // state the activity finishes at once.
        if (findViewById<TextView>(R.id.tv_removeAll).text == TYPE_LOOK){
            ConfirmDialog().showDoubleDialog(
                this,
                object : ConfirmDialog.OnCompleteListener{
                    override fun onClickComplete(content: String?, btn: String?) {
                        finish()
                    }
                },
                "取消",
                "确定",
                "数据未保存，确认退出？"
            ).show()
        }else{
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.tv_removeAll -> {
                //处理修改  保存   修改数据操作
                val editText = findViewById<TextView>(R.id.tv_removeAll).text.toString();
                // The first tap makes the form editable and relabels the button, so the next tap
                // saves. The code never switches the form back to read-only.
                if (editText == TYPE_MODIFY){
                    findViewById<TextView>(R.id.tv_removeAll).text = TYPE_LOOK
                    editType = TYPE_LOOK
                    setFieldsEditable(true);
                }else if (editText == TYPE_LOOK){
                    collectAndSave();
                }
            }
            R.id.edt_select_sale_emp -> {
                val intent = Intent(this, SearchSalePersonActivity::class.java)
                // intent_data 1 or 2 tells the search screen which role is being picked. The
                // answer comes back through the matching resultCode branch in onActivityResult.
                intent.putExtra("intent_data",1);
                this.startActivityForResult(intent,100)
            }
            //维护经理
            R.id.edt_select_service_manager -> {
                val intent = Intent(this, SearchSalePersonActivity::class.java)
                intent.putExtra("intent_data",2);
                this.startActivityForResult(intent,101)
            }
            //到期时间选择器
            R.id.edt_select_end_time -> {

                if (!findViewById<FilterEditText>(R.id.edt_select_end_time).isEnabled){
                    shortShow("isEnabled");
                }
                // The picker opens on the field's current text. The chosen day is written back as
                // year, month and day joined by hyphens with no zero padding.
                DateDetailPickerDialogs.DateDetailPickerBuilder(this, findViewById<FilterEditText>(R.id.edt_select_end_time).editableText.toString() ).
                setListener(object : DateDetailPickerDialogs.DateDetailPickerBuilder.OnDateSelectedListener  {


                    override fun onSelected(year: Int, month: Int, day: Int) {
                        findViewById<FilterEditText>(R.id.edt_select_end_time).setText("${year}-${month}-${day}")
                    }


                }).create().show()
            }
            //小区名称
            R.id.edt_select_area -> {
                // Only an editable form, whose area field setFieldsEditable has made focusable in
                // touch mode, opens the community search.
                if (findViewById<EditText>(R.id.edt_select_area).isFocusableInTouchMode){
                    val intent = Intent(this, SearchAreaSelectActivity::class.java)
                    this.startActivityForResult(intent,102)
                }

            }
            else -> {
            }
        }
    }
    


    /**
     * Returns silently when validation fails, when the bean is null, or when no user is logged in.
     * Otherwise every field is copied back into the bean, overwriting any loaded values, the
     * user's department is stamped on, and saveCustomer is called.
     */
    private fun collectAndSave() {
        if (!validateInput()) return // 校验输入，不通过则返回
        if (customerBean == null) return
        val userInfoBean = MyApplication.getInstance().userBean ?: return// 获取用户信息，为空则返回

        // 收集数据并设置到相应字段
        customerBean?.communityName = findViewById<EditText>(R.id.edt_select_area).text.toString()
        customerBean?.communityCode = findViewById<EditText>(R.id.edt_household_id).text.toString()
        customerBean?.customName= findViewById<FilterEditText>(R.id.edt_customer_name).text.toString()
        customerBean?.phone = findViewById<EditText>(R.id.edt_input_phone).text.toString()
        customerBean?.houseNumber = findViewById<FilterEditText>(R.id.edt_house_number).text.toString()
        customerBean?.saleName = findViewById<EditText>(R.id.edt_select_sale_emp).text.toString()
        customerBean?.salePhone = findViewById<EditText>(R.id.edt_sale_phone).text.toString()
        customerBean?.mainName = findViewById<EditText>(R.id.edt_select_service_manager).text.toString()
        customerBean?.mainPhone = findViewById<EditText>(R.id.edt_service_num).text.toString()
        customerBean?.businessName = findViewById<FilterEditText>(R.id.edt_business_name).text.toString()
        customerBean?.charges = findViewById<FilterEditText>(R.id.edt_deposit).text.toString()
        if(findViewById<FilterEditText>(R.id.edt_telephone_bill).text.toString().length == 0) {
            customerBean?.telephoneBill = 0.0
        } else {
            customerBean?.telephoneBill = findViewById<FilterEditText>(R.id.edt_telephone_bill).text.toString().toDoubleOrNull() ?: 0.0
        }
        customerBean?.broadEndTime = findViewById<FilterEditText>(R.id.edt_select_end_time).editableText.toString()
        customerBean?.remarks = findViewById<FilterEditText>(R.id.edt_remarks).text.toString()
        customerBean?.deptCode = userInfoBean.deptCode
        customerBean?.deptName = userInfoBean.deptName

        // If no radio button is checked, operators keeps whatever value the bean already had.
        when {
            findViewById<RadioButton>(R.id.rb_china_mobile).isChecked -> customerBean?.operators = OPERATORS_CHINA_MOBILE
            findViewById<RadioButton>(R.id.rb_china_unicom).isChecked -> customerBean?.operators = OPERATORS_CHINA_UNICOM
            findViewById<RadioButton>(R.id.rb_china_telecom).isChecked -> customerBean?.operators = OPERATORS_CHINA_TELECOM
        }

        saveCustomer();
    }
    /**
     * The checks run in order (community, name, then phone), and only the first failure is shown.
     * The phone check looks at length alone, so any 11 characters pass.
     */
    private fun validateInput(): Boolean {
        // 各字段校验逻辑
        return when {
            //小区
            findViewById<EditText>(R.id.edt_select_area).text.toString().length ==0 -> {
                shortShow("请选择所在小区")
                false
            }
            //姓名
            findViewById<FilterEditText>(R.id.edt_customer_name).text.toString().length ==0 -> {
                shortShow("请输入客户姓名")
                false
            }

            //电话号码校验
            findViewById<EditText>(R.id.edt_input_phone).text.toString().length != 11 -> {
                shortShow("请输入正确的手机号")
                false
            }
            else -> true
        }
    }

    //新增或修改客户信息
    private fun saveCustomer(){
        // Gson serializes the whole bean, which includes the ids and codes set by the pickers and
        // the load, not just the visible fields.
        val addRequestPamra = Gson().toJson(customerBean)
        showLoadingDialog("正在添加",false)
        val body: RequestBody = addRequestPamra.toRequestBody(
            "application/json;charset=utf-8".toMediaType()
        )

        // A null customerId sends the record to addCustomer; any other value sends it to
        // updateCustomer. Both paths hide the loading dialog and show a toast, and on success they
        // finish the activity.
        if (customerId == null) {
            AreaManager.areaApi
                .addCustomer(body)
                .compose(pritania.kotlin.netlibrary.scheduler.IoMainScheduler())
                .subscribe(object : pritania.kotlin.netlibrary.observer.ResponseObserver<String>() {
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortShow(errorMsg)
                    }

                    override fun handleData(data: String) {
                        hideLoadingDialog()
                        shortShow("添加成功")
                        finish()
                    }

                })
        } else {
            showLoadingDialog("正在修改",false)
            AreaManager.areaApi.updateCustomer(body).compose(pritania.kotlin.netlibrary.scheduler.IoMainScheduler())
                .subscribe(object : pritania.kotlin.netlibrary.observer.ResponseObserver<String>() {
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
     * Fetches the record by id. On success it replaces customerBean before filling the fields, so
     * later picker results and the save apply to the loaded record.
     */
    private  fun loadCustomer(){
        customerId?:return
        showLoadingDialog("loading...", false);
         // The !! relies on the early return two lines above.
         AreaManager.areaApi.getCustomer(customerId!!).compose(pritania.kotlin.netlibrary.scheduler.IoMainScheduler())
            .subscribe(object : pritania.kotlin.netlibrary.observer.ResponseObserver<CustomerUserBean>(){
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow(errorMsg)

                }

                override fun handleData(data: CustomerUserBean) {
                    customerBean = data;
                    showCustomer(data);
                    hideLoadingDialog()
                }

            });
    }

    //查询用户是否存在
    fun queryUserByPhoneAndDeptCode(phone:String){
        // Without a community id nothing is subscribed. A found record whose id differs from the
        // current bean's offers a dialog; confirming adopts that record, refills the fields, and
        // sets customerId from the record's communityId. customerId is then non-null, so
        // saveCustomer takes the update path.
        val communityId = customerBean?.communityId
        val subscribe = communityId?.let {
            AreaManager.areaApi.queryCustomerByPhone(phone,it).compose(IoMainScheduler())
                .subscribe({
                    //已经添加此用户
                    if (it.body != null &&( it.body as CustomerUserBean).id != customerBean?.id) {
                        ConfirmDialog().showDoubleDialog(
                            this,
                            object : ConfirmDialog.OnCompleteListener {
                                override fun onClickComplete(content: String?, btn: String?) {
                                    customerBean = it.body as CustomerUserBean
                                    customerId = (it.body as CustomerUserBean).communityId;
                                    showCustomer(it.body as CustomerUserBean)


                                }
                            },
                            "取消",
                            "确定",
                            "该用户已存在,是否加载?"
                        ).show()
                    }
                    hideLoadingDialog();
                }, {
                    if (it != null){
                        hideLoadingDialog();
                    }
                })
        }

        // The subscription exists only when a community id was present, and is then handed to
        // addSubscription.
        subscribe?.let { addSubscription(it) };

    }

}
