/*
 * Shows one small/micro market record as a form that opens read-only or editable, and sends it to
 * the server as an add or an update. On startup the record is fetched by id, or a blank bean is
 * made for a new entry. Field changes from pickers, sub-screens and location fixes go straight
 * into marketBean; typed text is copied in only at save time. The button label tv_operation
 * doubles as the state: "修改" means read-only, "保存" means editing, and onClick and onBackPressed
 * branch on that text. The location client is registered in onResume and released in onStop, and
 * the region code table is parsed once from an asset.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.LogUtils
import pritania.kotlin.netlibrary.utils.ViewUtils
import com.baidu.location.BDLocation
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.qw.soul.permission.SoulPermission
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.R.id as ViewIds
import iot.chinamobile.iotchannel.areaInfoModule.activity.SearchSalePersonActivity
import iot.chinamobile.iotchannel.areaInfoModule.bean.OrgSelectModel
import iot.chinamobile.iotchannel.areaInfoModule.bean.SaleEmployeeBean
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.api.SmallMarketManager
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketBean
import iot.chinamobile.iotchannel.utils.addressselector.RegionDialog
import iot.chinamobile.iotchannel.widget.AddressPicker
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.FilterEditText
import iot.chinamobile.iotchannel.widget.OrgSelectDialog
import app.location2.LocationListener
import app.location2.LocationService
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringReader
import java.text.DecimalFormat

/**
 * Handles its own clicks through onClick for the views wired in bindListeners, and routes two
 * sub-screen results back through onActivityResult.
 */
class SmallMicroMarketInfoActivity : BaseActivity(), View.OnClickListener {
    /**
     * Taken from the application object in bindListeners; onResume, onStop and the location click
     * dereference it with !!, so they rely on bindListeners having already run.
     */
    private var locationService: LocationService? = null
    /**
     * Built in bindListeners, attached to the location service in onResume and detached in onStop,
     * so fixes arrive only while the screen is visible.
     */
    private var locationListener: LocationListener? = null
    /**
     * Region code table parsed from the address.js asset in onResume; stays null until then, and
     * matchRegion walks it.
     */
    private var provinces: List<AddressPicker.ProvinceBean>? = null
    /**
     * Positions into provinces and its nested children, set by matchRegion; each keeps its
     * previous value when no match is found at that level.
     */
    private var provinceIndex = 0
    private var cityIndex = 0
    private var countyIndex = 0
    var provinceName = ""
    var cityName = ""
    var countyName = ""
    var country = "中国"
    /**
     * Raw location names from the last successful fix; the country is overwritten from the fix.
     */
    private var marketBean: SmallMarketBean? = null

    /**
     * 操作步骤，默认修改
     */
    private var operation = "修改"
    /**
     * Holds the address text of the last fix that returned a non-empty address.
     */
    var addressDetail = ""
    /**
     * Empty means a new market: initView then makes a blank bean and submitMarket calls add
     * instead of update.
     */
    private var marketId: String = ""


    /**
     * Layout that holds every view this screen looks up by id.
     */
    override fun layoutId(): Int {
        return R.layout.activity_small_micro_market_info
    }

    /**
     * Reads the mode label and the market id from the launching intent.
     */
    override fun initData() {
        // A missing extra falls back to "修改", the read-only state.
        operation = intent.getStringExtra("intent_data") ?: TYPE_MODIFY
        // A missing id leaves the field empty, which selects the new-market path; initView
        // branches on this value.
        marketId = intent.getStringExtra("intent_marketId") ?: marketId
    }

    /**
     * Sets up the button label, starts loading or creating the bean, sets the editable state and
     * wires listeners.
     */
    override fun initView() {
        // The button shows the mode text itself, so later checks on tv_operation's text reflect
        // this value until the user toggles it.
        operation = intent.getStringExtra("intent_data") ?: TYPE_MODIFY
        with(findViewById<TextView>(ViewIds.tv_operation)) {
            visibility = View.VISIBLE
            text = operation
        }
        // 查看是false， 修改是true
        val isModify: Boolean = operation == TYPE_LOOK
        //加载小微市场数据
        if (marketId.isNotEmpty()) {
            // The fetch is asynchronous, so the form fills later when the response arrives; the
            // editable state set just below applies immediately.
            loadMarket()
        } else {
            // A fresh bean lets pickers and listeners write fields before anything is saved.
            marketBean = SmallMarketBean()
        }
        // The form starts editable only when the intent passed "保存"; with "修改" or no extra it
        // stays read-only until the button is pressed.
        setFormEditable(isModify)
        findViewById<TextView>(ViewIds.tv_title).text = "小微市场信息"
        // Listeners are attached after the bean exists, so the spinner callback fired by the
        // initial selection writes into a bean rather than a null one.
        bindListeners()
    }

    /**
     * 加载小微市场
     */
    private fun loadMarket() {
        // Fetches the record on an IO thread and delivers it on the main thread; on failure only a
        // toast is shown and the bean stays null.
        SmallMarketManager.smallMarketApi
            .getMarket(marketId)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<SmallMarketBean>() {
                // Replaces the bean wholesale, so any edits made before the response arrives are
                // lost from the bean.
                override fun handleData(data: SmallMarketBean) {
                    marketBean = data
                    fillForm()
                }

                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                }
            })
    }

    /**
     * 设置各行数据
     */
    private fun fillForm() {
        // Copies every bean field into its view; called only after a successful fetch.
        findViewById<FilterEditText>(ViewIds.et_market_name).setText(marketBean?.scName)
        // scClass is 1-based while spinner positions start at 0, e.g. scClass 3 selects position
        // 2; values below 1 leave the spinner unchanged.
        marketBean?.scClass?.let {
            if (it >= 1) {
                findViewById<Spinner>(ViewIds.sp_market_type).setSelection(it - 1)
            }
        }
        // Province, city and district names are joined with no separator here.
        findViewById<EditText>(ViewIds.tv_area_name).setText(
            "${marketBean?.areaProvinceName}" +  // 省
                    "${marketBean?.areaCityName}" +  // 市
                    "${marketBean?.area}" // 区
        )
        findViewById<FilterEditText>(ViewIds.et_detail_address).setText(marketBean?.detailAddress)

        // Manager name and phone views are filled through ViewUtils rather than setText.
        ViewUtils.setTextViewValue(findViewById(ViewIds.tv_Marketing_Manager), marketBean?.marketingManager)
        ViewUtils.setEditTextValue(findViewById(ViewIds.et_marking_manager_phone_number), marketBean?.marketingManagerPhone)
        ViewUtils.setEditTextValue(findViewById(ViewIds.tv_select_loading_and_unloading_manager), marketBean?.serviceManager)
        ViewUtils.setEditTextValue(findViewById(ViewIds.tv_loading_and_unloading_manager_phone_number), marketBean?.serviceManagerPhone)

        findViewById<EditText>(ViewIds.et_store_sum).setText(marketBean?.storeSum.toString())
        findViewById<EditText>(ViewIds.et_floors).setText(marketBean?.floors.toString())
        findViewById<EditText>(ViewIds.et_business_number).setText(marketBean?.businessNumber.toString())
        findViewById<EditText>(ViewIds.et_not_business_number).setText(marketBean?.notBusinessNumber.toString())
        findViewById<EditText>(ViewIds.et_intake_number).setText(marketBean?.intakeNumber.toString())
        findViewById<EditText>(ViewIds.et_not_intake_number).setText(marketBean?.notIntakeNumber.toString())
        findViewById<EditText>(ViewIds.et_decoration_number).setText(marketBean?.decorationNumber.toString())

        // Only 1 (yes) and 2 (no) check a radio button; any other value leaves both as they are.
        if (marketBean?.resourceCover == 1) {
            findViewById<RadioButton>(ViewIds.rb_yes).isChecked = true
        } else if (marketBean?.resourceCover == 2) {
            findViewById<RadioButton>(ViewIds.rb_no).isChecked = true
        }
        findViewById<EditText>(ViewIds.et_cover_user_number).setText(marketBean?.coverUserNumber.toString())
        findViewById<EditText>(ViewIds.et_Total_broadband_ports).setText(marketBean?.portNumber.toString())
        findViewById<EditText>(ViewIds.et_Number_of_used_ports).setText(marketBean?.usedPortNumber.toString())
        findViewById<EditText>(ViewIds.et_unused_port_number).setText(marketBean?.unusedPortNumber.toString())
        // A utilization of exactly 0.0 leaves the label untouched, and saveForm always stores 0.0,
        // so a freshly saved record shows only what setPortRatio computes from the port fields.
        if (marketBean?.portUtilization != 0.0) findViewById<TextView>(ViewIds.tv_port_utilization).text =
            marketBean?.portUtilization.toString()
        findViewById<EditText>(ViewIds.et_house_number).setText(marketBean?.houseNumber.toString())
        findViewById<EditText>(ViewIds.et_shops_number).setText(marketBean?.shopsNumber.toString())
        findViewById<EditText>(ViewIds.et_finish_decoration_number).setText(marketBean?.finishDecorationNumber.toString())
        findViewById<EditText>(ViewIds.et_broadband_number).setText(marketBean?.broadbandNumber.toString())
        findViewById<FilterEditText>(ViewIds.et_remark).setText(marketBean?.remark)

        // Looks up the department name from the code, which also writes deptName back into the
        // bean.
        findViewById<TextView>(ViewIds.tv_org).text = marketBean?.deptCode?.let { resolveDeptName(it) }
    }

    /**
     * 根据查询结果设置部门名称
     */
    private fun resolveDeptName(s: String): String {
        // Compares the code against each organisation level in order: province, city, support
        // centre, business station. The first equal code wins; for example a deptCode equal to
        // cityCode yields the city name. No match yields the fixed fallback name.
        val depName = when (s) {
            marketBean?.provinceCode -> {
                marketBean!!.province
            }
            marketBean?.cityCode -> {
                marketBean!!.city
            }
            marketBean?.supCenterCode -> {
                marketBean!!.supCenter
            }
            marketBean?.businessStationCode -> {
                marketBean!!.businessStation
            }
            else -> "中移铁通"
        }
        // Storing the resolved name keeps the bean's deptName in step with what tv_org displays.
        marketBean!!.deptName = depName
        return depName
    }

    /**
     * 设置数据可编辑状态
     */
    private fun setFormEditable(flag: Boolean) {
        // Text fields are locked by removing focusability, so they still show text but cannot
        // receive input; pickers and buttons are locked through isEnabled or isClickable instead.
        findViewById<FilterEditText>(ViewIds.et_market_name).isFocusable = flag
        findViewById<FilterEditText>(ViewIds.et_market_name).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_old_market_name).isFocusable = flag
        findViewById<EditText>(ViewIds.et_old_market_name).isFocusableInTouchMode = flag

        findViewById<FilterEditText>(ViewIds.et_detail_address).isFocusable = flag
        findViewById<FilterEditText>(ViewIds.et_detail_address).isFocusableInTouchMode = flag

        findViewById<ImageView>(ViewIds.iv_location_image).isFocusable = flag
        findViewById<ImageView>(ViewIds.iv_location_image).isFocusableInTouchMode = flag

        findViewById<TextView>(ViewIds.tv_Marketing_Manager).isFocusable = flag
        findViewById<TextView>(ViewIds.tv_Marketing_Manager).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_store_sum).isFocusable = flag
        findViewById<EditText>(ViewIds.et_store_sum).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_floors).isFocusable = flag
        findViewById<EditText>(ViewIds.et_floors).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_business_number).isFocusable = flag
        findViewById<EditText>(ViewIds.et_business_number).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_not_business_number).isFocusable = flag
        findViewById<EditText>(ViewIds.et_not_business_number).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_intake_number).isFocusable = flag
        findViewById<EditText>(ViewIds.et_intake_number).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_not_intake_number).isFocusable = flag
        findViewById<EditText>(ViewIds.et_not_intake_number).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_decoration_number).isFocusable = flag
        findViewById<EditText>(ViewIds.et_decoration_number).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_cover_user_number).isFocusable = flag
        findViewById<EditText>(ViewIds.et_cover_user_number).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_Total_broadband_ports).isFocusable = flag
        findViewById<EditText>(ViewIds.et_Total_broadband_ports).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_Number_of_used_ports).isFocusable = flag
        findViewById<EditText>(ViewIds.et_Number_of_used_ports).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_unused_port_number).isFocusable = flag
        findViewById<EditText>(ViewIds.et_unused_port_number).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_house_number).isFocusable = flag
        findViewById<EditText>(ViewIds.et_house_number).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_shops_number).isFocusable = flag
        findViewById<EditText>(ViewIds.et_shops_number).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_finish_decoration_number).isFocusable = flag
        findViewById<EditText>(ViewIds.et_finish_decoration_number).isFocusableInTouchMode = flag

        findViewById<EditText>(ViewIds.et_broadband_number).isFocusable = flag
        findViewById<EditText>(ViewIds.et_broadband_number).isFocusableInTouchMode = flag

        findViewById<FilterEditText>(ViewIds.et_remark).isFocusable = flag
        findViewById<FilterEditText>(ViewIds.et_remark).isFocusableInTouchMode = flag

        // These views are pickers rather than text inputs, so disabling them is what blocks their
        // click handlers.
        findViewById<TextView>(ViewIds.tv_Marketing_Manager).isEnabled = flag  // 经理
        findViewById<Spinner>(ViewIds.sp_market_type).isEnabled = flag  // 级别

        findViewById<ImageView>(ViewIds.iv_location_image).isClickable = flag   // 位置图标


        // 组织机构设置是否可选
        findViewById<TextView>(ViewIds.tv_org).isFocusable = flag
        findViewById<TextView>(ViewIds.tv_org).isFocusableInTouchMode = flag

        // 所在地区设置是否可点击选择
        findViewById<EditText>(ViewIds.tv_area_name).isEnabled = flag
        findViewById<EditText>(ViewIds.tv_area_name).isClickable = flag

        // 位置按钮
        findViewById<ImageView>(ViewIds.iv_location_image).isClickable = flag
        findViewById<ImageView>(ViewIds.iv_location_image).isEnabled = flag

        // 维护经理
        findViewById<EditText>(ViewIds.tv_select_loading_and_unloading_manager).isEnabled = flag

        // 房源覆盖情况 是否可选择
        val rgYes = findViewById<RadioGroup>(ViewIds.radioGroup)
        // Turns every radio button in the group on or off at once.
        ViewUtils.setRadioGroupEnabled(rgYes, flag)

        // When editing starts, focus goes to the market name with the cursor placed after its last
        // character.
        if (flag) {
            findViewById<FilterEditText>(ViewIds.et_market_name).requestFocus()
            findViewById<FilterEditText>(ViewIds.et_market_name).setSelection(
                findViewById<FilterEditText>(ViewIds.et_market_name).text.toString().length
            )
        }
    }


    /**
     * Connects clicks, the spinner, the port fields and the location callback to this activity.
     */
    private fun bindListeners() {
        // Most click targets share the one onClick handler, which branches on view id.
        findViewById<EditText>(ViewIds.et_old_market_name).setOnClickListener(this)

        /*所在地区*/
        findViewById<EditText>(ViewIds.tv_area_name).setOnClickListener(this)

        /*返回按钮*/
        findViewById<ImageView>(ViewIds.iv_action_back).setOnClickListener(this)

        /*精确位置按钮*/
        findViewById<ImageView>(ViewIds.iv_location_image).setOnClickListener(this) //定位

        /*营销经理点击事件*/
        findViewById<TextView>(ViewIds.tv_Marketing_Manager).setOnClickListener(this)

        /*保存修改按钮点击事件*/
        findViewById<TextView>(ViewIds.tv_operation).setOnClickListener(this) //保存修改


        /*组织机构点击事件设置*/
        findViewById<TextView>(ViewIds.tv_org).setOnClickListener(this)
        /*维护经理点击事件*/
        findViewById<EditText>(ViewIds.tv_select_loading_and_unloading_manager).setOnClickListener(this)

        // Captured so the anonymous listeners below can call back into this activity.
        val activity = this
        // A view keeps only one click listener, so this replaces the onClick routing set above for
        // the area field and opens the region picker instead.
        findViewById<EditText>(ViewIds.tv_area_name).setOnClickListener { v ->
            showRegionPicker(activity, v)
        }

        // Writes the picked market class back as position + 1, the inverse of the mapping in
        // fillForm.
        findViewById<Spinner>(ViewIds.sp_market_type).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                marketBean?.scClass = position + 1
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Either port field changing recomputes the utilization label; both callbacks call it, so
        // it runs twice per edit with the same result.
        findViewById<EditText>(ViewIds.et_Total_broadband_ports).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                activity.setPortRatio()
            }

            override fun afterTextChanged(s: Editable) {
                activity.setPortRatio()
            }
        })
        findViewById<EditText>(ViewIds.et_Number_of_used_ports).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                activity.setPortRatio()
            }
            override fun afterTextChanged(s: Editable) {
                activity.setPortRatio()
            }
        })

        //初始化定位服务
        locationService = MyApplication.getInstance().locationService

        // Handles a location fix: fills the detail address, matches it against the region table
        // and records the administrative names.
        locationListener = object : LocationListener() {
            override fun onReceiveLocation(
                bdLocation: BDLocation?,
                address: String?,
                lat: Double,
                lng: Double
            ) {
                // Closes the "定位中..." dialog opened by the location click; the client is stopped
                // at the end of every callback, so each click yields one fix.
                hideLoadingDialog()
                // A null or empty address counts as a failed fix and only shows a toast; the
                // detail field is left as it was.
                if (address != null && address.isNotEmpty()) {
                    addressDetail = address
                    findViewById<FilterEditText>(ViewIds.et_detail_address).setText(address)
                    // matchRegion runs before the names are stored, and it returns early if any of
                    // province, city or district is missing.
                    bdLocation?.run {
                        matchRegion(this)
                        //获取行政区划数据
                        provinceName = province.orEmpty()
                        // Null names become empty strings.
                        cityName = city.orEmpty()
                        countyName = district.orEmpty()
                        this@SmallMicroMarketInfoActivity.country = bdLocation.country.orEmpty()
                        findViewById<FilterEditText>(ViewIds.et_detail_address).setText(address)
                    }
                } else {
                    shortShow("定位失败：建议重试或者手动填写")
                }
                //停止定位服务
                locationService!!.stopClient()
            }
        }
    }

    /**
     * 提交修改或新的小微市场
     */
    private fun submitMarket() {
        // Serializes the whole bean, so any field not refreshed from the form is sent with its
        // loaded or default value.
        val gson = Gson()
        val jsonString = gson.toJson(marketBean)
        val requestBody = RetrofitManager.stringToRequestBody(jsonString)
        // An empty id means the bean was created locally, so the add endpoint is used; otherwise
        // the loaded record is updated.
        if (marketId.isEmpty()) {
            showLoadingDialog("正在添加", false)
            // The loading dialog is not cancelable, so the user waits for one of the two callbacks
            // below, which both close it.
            SmallMarketManager.smallMarketApi
                .addMarket(requestBody)
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<String>() {
                    // On success the screen closes; the returned string is not used.
                    override fun handleData(data: String) {
                        hideLoadingDialog()
                        shortShow("添加成功")
                        finish()
                    }

                    // On failure the screen stays open with the form intact so the user can retry.
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortShow(errorMsg)
                    }
                })
        } else {
            //修改
            showLoadingDialog("正在修改", false)
            // Update path: same flow as add but against the update endpoint.
            SmallMarketManager.smallMarketApi
                .updateMarket(requestBody)
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<String>() {
                    override fun handleData(data: String) {
                        hideLoadingDialog()
                        shortShow("修改成功")
                        finish()
                    }

                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortShow(errorMsg)
                    }
                })

        }

    }

    /**
     * Receives the employee picked in the search screen; the branch is chosen by resultCode, which
     * the search screen is expected to set to 100 or 101 to match the request codes used in
     * onClick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Marketing manager: updates the name and phone views and the bean's id, name and phone.
        if (resultCode == 100) {
            // Both branches read the same "selectEmp" extra as a SaleEmployeeBean.
            val saleEmployeeBean = data?.getSerializableExtra("selectEmp") as SaleEmployeeBean
            findViewById<TextView>(ViewIds.tv_Marketing_Manager).text = saleEmployeeBean.employeeName
            findViewById<EditText>(ViewIds.et_marking_manager_phone_number).setText(saleEmployeeBean.phone)
            marketBean?.marketingManagerId = saleEmployeeBean.id
            marketBean?.marketingManager = saleEmployeeBean.employeeName
            marketBean?.marketingManagerPhone = saleEmployeeBean.phone
        }
        // Service manager: same fields as above, written to the service-manager views and bean
        // fields.
        if (resultCode == 101) {
            val orgSelectModel =
                data?.getSerializableExtra("selectEmp") as SaleEmployeeBean
            findViewById<EditText>(ViewIds.tv_select_loading_and_unloading_manager).setText(orgSelectModel.employeeName)
            findViewById<EditText>(ViewIds.tv_loading_and_unloading_manager_phone_number).setText(orgSelectModel.phone)
            marketBean?.serviceManagerId = orgSelectModel.id
            marketBean?.serviceManager = orgSelectModel.employeeName
            marketBean?.serviceManagerPhone = orgSelectModel.phone
        }
    }

    /**
     * 根据端口总数和已用端口数计算端口利用率
     */
    fun setPortRatio() {
        // Fills the utilization label from the total and used port fields; the value is for
        // display only and is not copied into the bean.
        val allOfPort = findViewById<EditText>(ViewIds.et_Total_broadband_ports).text
        // A blank total clears the label and stops.
        if (allOfPort.trim().isEmpty()) {
            findViewById<TextView>(ViewIds.tv_port_utilization).setText("")
            return
        }
        // Despite its name, this holds the used-port text.
        val leavePort = findViewById<EditText>(ViewIds.et_Number_of_used_ports).text
        if (leavePort.trim().isEmpty()) {
            findViewById<TextView>(ViewIds.tv_port_utilization).setText("")
            return
        }

        // Zero used ports also clears the label rather than showing 0.00%.
        if (findViewById<EditText>(ViewIds.et_Number_of_used_ports).text.toString().toLong() == 0L) {
            findViewById<TextView>(ViewIds.tv_port_utilization).setText("")
            return
        }

        // Both fields are parsed as Long, so the text must be numeric.
        val allOfPort2 = findViewById<EditText>(ViewIds.et_Total_broadband_ports).text.toString().toLong()
        val leavePort2 = findViewById<EditText>(ViewIds.et_Number_of_used_ports).text.toString().toLong()

        // Used divided by total times 100, with two decimals: for example 150 used of 400 total
        // gives 37.50%.
        val decimalFormat = DecimalFormat("#0.00")
        findViewById<TextView>(ViewIds.tv_port_utilization).text =
            decimalFormat.format(leavePort2.toDouble() / allOfPort2 * 100) + "%"
    }


    /**
     * 获取市场类型名称
     */
    private fun marketType(pos: Int): String {
        // Returns the label for a spinner position from the market type array.
        val intArray = resources.getStringArray(R.array.market_type_select)
        // Returns "" when pos is negative or greater than the array size.
        return if (pos > intArray.size || pos < 0) {
            ""
        } else {
            intArray[pos]
        }
    }

    /**
     * 根据百度地图查询结果匹配地区码表的值
     */
    private fun matchRegion(bdLocation: BDLocation) {
        // At most the first two characters of each name are compared, because the code table's
        // names may differ in suffix. A missing name keeps the earlier indices.
        val provinceN = bdLocation.province?.take(2) ?: return
        val cityN = bdLocation.city?.take(2) ?: return
        val countyN = bdLocation.district?.take(2) ?: return
        // Walks the table and stops at the first province whose name contains the two-character
        // prefix, e.g. a prefix "广东" matches "广东省"; then the same for its cities and that city's
        // counties. Because each level breaks on the first match, a failed lower-level match
        // leaves that index at its old value. provinces must already be loaded by onResume.
        for (province in provinces!!) {
            // A match is a substring test on the table's name.
            if (province.areaName.contains(provinceN)) {
                provinceIndex = provinces!!.indexOf(province)
                for (city in province.children) {
                    if (city.areaName.contains(cityN)) {
                        cityIndex = province.children.indexOf(city)
                        for (county in city.children) {
                            if (county.areaName.contains(countyN)) {
                                countyIndex = city.children.indexOf(county)
                                break
                            }
                        }
                        break
                    }
                }
                // Only the first matching province is ever used.
                break
            }
        }
    }

    /**
     * 定位
     */
    private fun checkLocationPermission(): Boolean {
        // Returns true only when the network location provider is on and coarse location is
        // granted; otherwise it opens one guiding dialog and returns false.
        var flag = false
        val context = MyApplication.getInstance().applicationContext
        // Only the coarse permission is checked.
        val hasCoarseLocationPermission: Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

        // The system service comes from the application context, not this activity.
        val lm: LocationManager =
            MyApplication.getInstance().applicationContext
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 判断GPS模块是否开启，如果没有则开启，目前使用Newwork定位
        val gpsProvider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // The message mentions GPS, but the check above is on the network provider.
        if (!gpsProvider) {
            // The positive button opens the system location settings with request code 2; no
            // handler in onActivityResult reacts to that code.
            val dialog = AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("该功能需要开启GPS位置服务")
                .setPositiveButton("确定") { dialogInterface: DialogInterface, i: Int ->
                    // 设置完成后返回到原来的界面
                    startActivityForResult(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        2
                    )
                }.create()
            // The user must tap the location icon again after returning from settings.
            dialog.show()
            flag = false
        } else if (!hasCoarseLocationPermission) {
            // The confirm button sends the user to this app's settings page through
            // SoulPermission.
            ConfirmDialog().showDoubleDialog(
                this,
                object : ConfirmDialog.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        SoulPermission.getInstance().goApplicationSettings()
                    }
                },
                "取消",
                "确定",
                "请前往设置,允许定位/位置信息权限,否则无法使用定位功能"
            ).show()
            flag = false
        } else {
            // Both values are true on this branch, so the result is true.
            flag = hasCoarseLocationPermission and gpsProvider
        }
        return flag
    }


    /**
     * 校验表单数据
     */
    private fun validateInput(): Boolean {
        // Checks the displayed org name, not the bean's deptCode.
        val deptCode = findViewById<TextView>(ViewIds.tv_org).text.toString()
        if (deptCode.isEmpty()) {
            shortShow("请选择组织机构")
            return false
        }
        // Checks run in a fixed order and stop at the first empty field, showing only that field's
        // message.
        val marketName = findViewById<FilterEditText>(ViewIds.et_market_name).text.toString()
        if (marketName.isEmpty()) {
            shortShow("请输入小微市场名称")
            return false
        }
        // Only emptiness is tested; the area text comes from fillForm or the region picker.
        val area = findViewById<EditText>(ViewIds.tv_area_name).editableText.toString()
        if (area.isEmpty()) {
            shortShow("请选择所在地区")
            return false
        }
        val detail = findViewById<FilterEditText>(ViewIds.et_detail_address).editableText.toString()
        if (detail.isEmpty()) {
            shortShow("请输入详细地址")
            return false
        }

        // The numeric fields are optional and are not checked here.
        return true
    }


    override fun start() {}

    /**
     * Dispatches the clicks registered in bindListeners by view id.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        // The area field has no branch here because its listener was replaced in bindListeners.
        when (v.id) {
            R.id.iv_action_back -> onBackPressed()
            // The button's current text decides the action: "修改" switches to editing, "保存" saves.
            R.id.tv_operation -> {
                // 当前为修改图标，跳转到保存
                if (findViewById<TextView>(ViewIds.tv_operation).text.toString()
                        .equals(TYPE_MODIFY)
                ) {
                    // 点击修改，若修改后退出，需弹框提示
                    findViewById<TextView>(ViewIds.tv_operation).text = TYPE_LOOK
                    // The label and the operation field change together; onBackPressed reads the
                    // label to decide whether to ask before leaving.
                    operation = TYPE_LOOK
                    // Unlocking the form also focuses the market name field.
                    setFormEditable(true)
                } else if (findViewById<TextView>(ViewIds.tv_operation).text.toString()
                        .equals(TYPE_LOOK)
                ) {
                    // Saving validates first and may return without submitting; the label stays
                    // "保存" in that case.
                    saveForm()

                }
            }
            // Starts a single fix only after the permission and provider checks pass.
            R.id.iv_location_image -> {
                //定位图标
                if (checkLocationPermission()) {
                    showLoadingDialog("定位中...", true)
                    // The result arrives in the listener built in bindListeners, which stops the
                    // client again.
                    locationService!!.startClient()
                }
            }
            // Opens the employee search with mode 1; the pick returns through onActivityResult
            // with result code 100.
            R.id.tv_Marketing_Manager -> {
                //营销经理
                val i = Intent(this, SearchSalePersonActivity::class.java)
                i.putExtra("intent_data", 1)
                startActivityForResult(i, 100)
            }
            // The chosen org updates the label and both the bean's deptName and deptCode together.
            R.id.tv_org -> {
                //组织机构
                OrgSelectDialog.OrgSelectDialogBuilder(this)
                    .setClickListener(object :
                        OrgSelectDialog.OrgSelectDialogBuilder.OrgSelectListener {
                        // codenew is stored as the department code.
                        override fun onOrgSelected(orgSelectModel: OrgSelectModel) {
                            findViewById<TextView>(ViewIds.tv_org).text =
                                orgSelectModel.name
                            marketBean?.deptName = orgSelectModel.name
                            marketBean?.deptCode = orgSelectModel.codenew
                        }
                    }).buildDialog().show()
            }
            // Same search screen with mode 2; the pick returns with result code 101.
            R.id.tv_select_loading_and_unloading_manager -> {
                //维护经理
                val i = Intent(this, SearchSalePersonActivity::class.java)
                i.putExtra("intent_data", 2)
                startActivityForResult(i, 101)
            }

        }
    }

    /**
     * 保存表达数据
     */
    private fun saveForm() {
        // Copies the form into the bean and submits it; nothing is sent if validation fails.
        if (!validateInput()) {
            return
        }
        // With no logged-in user it returns silently, with no message.
        if (MyApplication.getInstance().userBean == null) {
            //用户登出的情况
            return
        }
        // Text fields are copied as-is, so an empty detail address would already have been stopped
        // by validateInput.
        marketBean?.scName = findViewById<FilterEditText>(ViewIds.et_market_name).editableText.toString()
        marketBean?.detailAddress = findViewById<FilterEditText>(ViewIds.et_detail_address).editableText.toString()


        // Each numeric field is copied only when non-empty, so clearing a field keeps the value
        // the bean already had.
        if (findViewById<EditText>(ViewIds.et_store_sum).editableText.toString() != "") {
            marketBean?.storeSum =
                findViewById<EditText>(ViewIds.et_store_sum).editableText.toString()
                    .toInt()
        }
        if (findViewById<EditText>(ViewIds.et_floors).editableText.toString() != "") {
            marketBean?.floors =
                findViewById<EditText>(ViewIds.et_floors).editableText.toString()
                    .toInt()
        }
        if (findViewById<EditText>(ViewIds.et_business_number).editableText.toString() != "") {
            marketBean?.businessNumber =
                findViewById<EditText>(ViewIds.et_business_number).editableText
                    .toString()
                    .toInt()
        }

        if (findViewById<EditText>(ViewIds.et_not_business_number).editableText.toString() != "") {
            marketBean?.notBusinessNumber =
                findViewById<EditText>(ViewIds.et_not_business_number).editableText
                    .toString()
                    .toInt()
        }

        if (findViewById<EditText>(ViewIds.et_intake_number).editableText.toString() != "") {
            marketBean?.intakeNumber =
                findViewById<EditText>(ViewIds.et_intake_number).editableText
                    .toString()
                    .toInt()
        }
        if (findViewById<EditText>(ViewIds.et_not_intake_number).editableText.toString() != "") {
            marketBean?.notIntakeNumber =
                findViewById<EditText>(ViewIds.et_not_intake_number).editableText.toString()
                    .toInt()
        }
        if (findViewById<EditText>(ViewIds.et_decoration_number).editableText.toString() != "") {
            marketBean?.decorationNumber =
                findViewById<EditText>(ViewIds.et_decoration_number).editableText.toString()
                    .toInt()
        }

        if (findViewById<EditText>(ViewIds.et_cover_user_number).editableText.toString() != "") {
            marketBean?.coverUserNumber =
                findViewById<EditText>(ViewIds.et_cover_user_number).editableText.toString()
                    .toInt()
        }
        if (findViewById<EditText>(ViewIds.et_Total_broadband_ports).editableText.toString() != "") {
            marketBean?.portNumber =
                findViewById<EditText>(ViewIds.et_Total_broadband_ports).editableText.toString()
                    .toInt()
        }

        if (findViewById<EditText>(ViewIds.et_Number_of_used_ports).editableText.toString() != "") {
            marketBean?.usedPortNumber =
                findViewById<EditText>(ViewIds.et_Number_of_used_ports).editableText.toString()
                    .toInt()
        }
        if (findViewById<EditText>(ViewIds.et_unused_port_number).editableText.toString() != "") {
            marketBean?.unusedPortNumber =
                findViewById<EditText>(ViewIds.et_unused_port_number).editableText.toString()
                    .toInt()
        }

        // Utilization is always stored as 0.0, whatever the label shows.
        marketBean?.portUtilization = 0.0
        //宽带数据设置
        if (findViewById<EditText>(ViewIds.et_house_number).editableText.toString() != "") {
            marketBean?.houseNumber =
                findViewById<EditText>(ViewIds.et_house_number).editableText.toString()
                    .toInt()
        }
        if (findViewById<EditText>(ViewIds.et_shops_number).editableText.toString() != "") {
            marketBean?.shopsNumber =
                findViewById<EditText>(ViewIds.et_shops_number).editableText.toString()
                    .toInt()
        }
        if (findViewById<EditText>(ViewIds.et_finish_decoration_number).editableText.toString() != "") {
            marketBean?.finishDecorationNumber =
                findViewById<EditText>(ViewIds.et_finish_decoration_number).editableText.toString()
                    .toInt()
        }
        // Writes finishDecorationNumber again from the same field, giving the same value.
        if (findViewById<EditText>(ViewIds.et_finish_decoration_number).editableText.toString() != "") {
            marketBean?.finishDecorationNumber =
                findViewById<EditText>(ViewIds.et_finish_decoration_number).editableText.toString()
                    .toInt()
        }

        if (findViewById<EditText>(ViewIds.et_broadband_number).editableText.toString() != "") {
            marketBean?.broadbandNumber =
                findViewById<EditText>(ViewIds.et_broadband_number).editableText.toString()
                    .toInt()
        }
        marketBean?.remark =
            findViewById<FilterEditText>(ViewIds.et_remark).editableText.toString()
        // Any state other than "yes" checked is stored as 2, including neither button being
        // checked.
        if (findViewById<RadioButton>(ViewIds.rb_yes).isChecked) {
            marketBean?.resourceCover = 1
        } else {
            marketBean?.resourceCover = 2
        }
        // Submission sends the whole bean built up above.
        submitMarket()
    }

    /**
     * 回退操作
     */
    override fun onBackPressed() {
        // A "保存" label means the form is in edit mode, so leaving asks for confirmation first.
        if (findViewById<TextView>(ViewIds.tv_operation).text.toString().equals(
                TYPE_LOOK
            )
        ) {
            // Only the confirm button closes the screen; cancel keeps editing.
            ConfirmDialog().showDoubleDialog(
                this,
                object : ConfirmDialog.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        finish()
                    }
                },
                "取消",
                "确定",
                "数据未保存，确认退出？"
            ).show()
        } else {

            // In read-only mode the screen closes straight away.
            finish()
        }
        return
    }

    /**
     * Stops delivery of fixes and the client whenever the screen is hidden, matching the
     * registration in onResume.
     */
    override fun onStop() {
        super.onStop()
        locationService!!.unregisterListener(locationListener)
        locationService!!.stopClient()
    }

    /**
     * Reattaches the location listener and loads the region table on first resume.
     */
    override fun onResume() {
        super.onResume()

        // Registered on every resume and removed on every stop, so the listener is attached only
        // once at a time.
        locationService!!.registerListener(locationListener)
        // 解析地区码表
        if (provinces == null) {
            // The table is parsed only while provinces is null, so later resumes reuse it.
            readAssetFile("address.js", this)?.let {
                val reader = JsonReader(StringReader(it))
                // Lenient mode lets Gson accept input that is not strict JSON.
                reader.isLenient = true
                // Parsed straight into a list of ProvinceBean with their nested city and county
                // children.
                provinces =
                    Gson().fromJson(reader, object : TypeToken<List<AddressPicker.ProvinceBean>>() {}.type)
            }

        }
    }

    /**
     * Reads a whole asset into a string, joining lines with no separator.
     */
    private fun readAssetFile(
        fileName: String,
        context: Context
    ): String? {

        // Whatever was read before an IOException is kept, so a failure returns partial or empty
        // text rather than null.
        val sb = StringBuilder()
        var reader: BufferedReader? = null
        try {
            // Opened with the platform default charset.
            reader = BufferedReader(InputStreamReader(context.assets.open(fileName)))
            var line = reader.readLine()

            // Loops until readLine returns null at end of file.
            while (line != null) {

                sb.append(line)
                line = reader.readLine()
            }
        } catch (e: IOException) {
            //log the exception
            LogUtils.logException("", e)
        } finally {
            // Closing is attempted even after a read failure; a close failure is only logged.
            try {
                reader?.close()
            } catch (e: IOException) {
                LogUtils.logException("", e)
                //log the exception
            }

        }

        // Always returns a string, so the caller's let block always runs.
        return sb.toString()
    }

    /**
     * The two constants are the button labels that also encode the screen's mode.
     */
    companion object {
        //修改类型
        const val TYPE_MODIFY = "修改"
        /**
         * Shown while editing; the label names the next action, saving.
         */
        const val TYPE_LOOK = "保存"


        /**
         * 选择行政区划
         */
        private fun showRegionPicker(activity: SmallMicroMarketInfoActivity, v: View) {

            // Opens the region dialog; the 0 and empty strings are passed as they stand.
            RegionDialog.showRegionDialog(
                activity,
                0,
                "",
                "",
                "",
                object : RegionDialog.RegionCallback {
                    // Receives names and codes for province, city and district together.
                    override fun onRegionSelected(
                        prov: String,
                        city: String,
                        district: String,
                        provCode: String,
                        cityCode: String,
                        districtCode: String
                    ) {
                        // All six bean fields are set at once so names and codes stay paired.
                        activity.marketBean?.area = district
                        activity.marketBean?.areaId = districtCode
                        activity.marketBean?.areaCityName = city
                        activity.marketBean?.areaCityId = cityCode
                        activity.marketBean?.areaProvinceName = prov
                        activity.marketBean?.areaProvinceId = provCode
                        // The display joins the three names with spaces.
                        activity.findViewById<EditText>(ViewIds.tv_area_name).setText(
                            "$prov $city $district"
                        )
                    }
                })
        }
    }
}
