/*
 * Collects buyer details for an order and hands them back to the calling screen as a ComsumerBean
 * in the activity result. The layout changes with the "sale_type" extra: wholesale ("批发") adds a
 * person/enterprise switch, and other sale types use the person fields. A location tap fills the
 * address from a location result. A row click in the list copies a stored customer into the form.
 * On save, validateForm checks the fields, submitForm builds a fresh bean, and returnResult copies
 * the form into it and finishes. The address-picker indexes and the province/city/county names are
 * shared by the picker, the location callback and returnResult.
 */
package iot.chinamobile.iotchannel.saleManagerModule.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.baidu.location.BDLocation
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.qw.soul.permission.SoulPermission
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.helper.PhoneValidator
import iot.chinamobile.iotchannel.saleManagerModule.model.ComsumerBean
import iot.chinamobile.iotchannel.widget.AddressPicker
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.FilterEditText
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringReader
import app.location2.LocationListener
import app.location2.LocationService
import typesupport.ViewHolder

/**
 * Holds the form state between lifecycle callbacks. initView sets up views and listeners, onResume
 * registers the location listener and loads the province tree once, and onStop undoes the location
 * registration.
 */
class OrderInputUserInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Starts false. When true, the broadband hint is changed and the non-retail validation
     * requires a broadband account.
     */
    private var hasBroadbandField: Boolean = false

    /**
     * Kept in a field so fillForm can detach it while it writes the phone box, then attach it
     * again.
     */
    private var cellphoneWatcher: TextWatcher? = null

    private var locationService: LocationService? = null
    private var locationListener: LocationListener? = null
    /**
     * Province tree parsed from the "address.js" asset in onResume. The AddressPicker and
     * matchAddressFromLocation both walk it.
     */
    private var provinces: List<AddressPicker.ProvinceBean>? = null

    /**
     * Positions in provinces, then in that province's children, then in that city's children. The
     * picker opens at these positions and writes them back; a location match also updates them.
     */
    private var provinceIndex = 0
    private var cityIndex = 0
    private var countyIndex = 0

    /**
     * Holds the customer being edited or returned. It can be set from the "intent_data" extra,
     * from a list row, nulled by the phone watcher, or replaced in submitForm.
     */
    private var consumer: ComsumerBean? = null
    /**
     * Filled only by the location callback and copied into customerCountry on return.
     */
    var country: String = ""
    /**
     * The picker and the location callback store readable names here, and returnResult copies them
     * into the provinceCode, cityCode and countyCode fields.
     */
    var provinceName: String = ""
    var cityName: String = ""
    var countyName: String = ""
    var addressDetail: String = ""

    /**
     * Needs consumer to be non-null, which submitForm ensures just before calling this. It copies
     * the person fields first. For a wholesale enterprise it then overwrites cellphone and
     * customerName with the contact phone and contact name, and adds the enterprise name, tax code
     * and note.
     */
    private fun returnResult() {
        consumer!!.apply {
            address = findViewById<FilterEditText>(R.id.et_address_detail)!!.text.toString()
            cellphone = findViewById<EditText>(R.id.et_phone)!!.text.toString()
            customerName = findViewById<FilterEditText>(R.id.et_customer_name)!!.text.toString()
            provinceCode = this@OrderInputUserInfoActivity.provinceName
            cityCode = this@OrderInputUserInfoActivity.cityName
            countyCode = this@OrderInputUserInfoActivity.countyName
            broadbandAccount = findViewById<EditText>(R.id.et_broadband_account)!!.text.toString()
            customerCountry = this@OrderInputUserInfoActivity.country
            if (this@OrderInputUserInfoActivity.saleType == "批发") {
                if (findViewById<RadioButton>(R.id.rb_enterprise)!!.isChecked) {
                    cellphone = findViewById<EditText>(R.id.et_contact_phone)!!.text.toString()
                    enterpriseName = findViewById<FilterEditText>(R.id.et_enterprise_name)!!.text.toString()
                    enterpriseTaxCode = findViewById<EditText>(R.id.et_tax_code)!!.text.toString()
                    customerName = findViewById<FilterEditText>(R.id.et_contact_name)!!.text.toString()
                    customerNote = findViewById<FilterEditText>(R.id.et_note)!!.text.toString()
                }
            }
        }
        // The caller reads the bean back from this "serializableValue" extra with RESULT_OK.
        val intent = Intent().putExtra("serializableValue", consumer)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 读取asset目录下文件。
     *
     * @return content
     */
    private fun readAssetText(
        fileName: String,
        context: Context,
    ): String {
        // Lines are appended without separators, so the result is the file's text with line breaks
        // removed. An IOException is swallowed, and whatever was read before it, possibly nothing,
        // is returned.
        val stringBuilder = StringBuilder()
        try {
            val reader = BufferedReader(InputStreamReader(context.assets.open(fileName)))
            reader.use { bufferedReader ->
                bufferedReader.forEachLine { stringBuilder.append(it) }
            }
        } catch (e: IOException) {
        }
        return stringBuilder.toString()
    }

    /** 尝试匹配百度定位返回的省市区到 [provinces] 列表中 */
    private fun matchAddressFromLocation(location: BDLocation) {
        // At most the first two characters of province, city and district are matched with
        // contains against the picker names, for example a two-character prefix of the located
        // province against each areaName; a missing part keeps the previous indexes.
        val provinceShort = location.province?.take(2) ?: return
        // Each part is cut to at most two characters before the contains test. A one-character
        // name stays one character.
        val cityShort = location.city?.take(2) ?: return
        val districtShort = location.district?.take(2) ?: return
        // Uses the first province whose name contains the prefix. The loop always ends after that
        // province, whether or not a city and county match.
        for (p in provinces!!) {
            if (p.areaName.contains(provinceShort)) {
                provinceIndex = provinces!!.indexOf(p)
                // If no city matches, only provinceIndex has changed. cityIndex and countyIndex
                // keep their earlier values.
                val city = p.children.find { it.areaName.contains(cityShort) } ?: break
                cityIndex = p.children.indexOf(city)
                val county = city.children.find { it.areaName.contains(districtShort) } ?: break
                countyIndex = city.children.indexOf(county)
                break
            }
        }
    }

    /**
     * For a wholesale enterprise, only the five enterprise fields are filled and the method
     * returns. Every other case fills the person and address fields. c must be non-null on both
     * paths.
     */
    private fun fillForm(c: ComsumerBean?) {
        if (saleType == "批发") {
            if (findViewById<RadioButton>(R.id.rb_enterprise)!!.isChecked) {
                findViewById<FilterEditText>(R.id.et_contact_name)!!.setText(c!!.customerName)
                findViewById<FilterEditText>(R.id.et_enterprise_name)!!.setText(c.enterpriseName)
                findViewById<EditText>(R.id.et_contact_phone)!!.setText(c.cellphone)
                findViewById<EditText>(R.id.et_tax_code)!!.setText(c.enterpriseTaxCode)
                findViewById<FilterEditText>(R.id.et_note)!!.setText(c.customerNote)
                return
            }
        }
        // The trim removes leading and trailing characters up to and including space, so control
        // characters go too. A null field becomes an empty string.
        provinceName = c!!.provinceCode?.trim { it <= ' ' } ?: ""
        cityName = c.cityCode?.trim { it <= ' ' } ?: ""
        countyName = c.countyCode?.trim { it <= ' ' } ?: ""
        addressDetail = c.address?.trim { it <= ' ' } ?: ""
        // Province, city and county are joined with no spaces here. The picker and the location
        // callback insert spaces.
        findViewById<FilterEditText>(R.id.et_address)!!.setText("$provinceName$cityName$countyName")
        findViewById<FilterEditText>(R.id.et_address_detail)!!.setText(addressDetail)
        // Setting the text with the watcher attached would fire afterTextChanged. For an 11-digit
        // number that passes the check, the watcher would null the consumer that was just loaded.
        findViewById<EditText>(R.id.et_phone)!!.removeTextChangedListener(cellphoneWatcher)
        findViewById<EditText>(R.id.et_phone)!!.setText(c.cellphone ?: "")
        findViewById<EditText>(R.id.et_phone)!!.addTextChangedListener(cellphoneWatcher)
        findViewById<FilterEditText>(R.id.et_customer_name)!!.setText(c.customerName ?: "")
        findViewById<EditText>(R.id.et_broadband_account)!!.setText(c.broadbandAccount ?: "")
        // Only "1" selects male. Any other value, null included, selects female.
        if (c.sex == "1") {
            findViewById<RadioButton>(R.id.rb_male)!!.isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rb_female)!!.isChecked = true
        }
    }

    /**
     * Used when the incoming consumer has customerType "02". It fills the enterprise fields
     * without checking the radio state that fillForm relies on.
     */
    private fun fillWholesaleFields(c: ComsumerBean) {
        findViewById<FilterEditText>(R.id.et_enterprise_name)!!.setText(c.enterpriseName)
        findViewById<FilterEditText>(R.id.et_contact_name)!!.setText(c.customerName)
        findViewById<EditText>(R.id.et_contact_phone)!!.setText(c.cellphone)
        findViewById<EditText>(R.id.et_tax_code)!!.setText(c.enterpriseTaxCode)
        findViewById<FilterEditText>(R.id.et_note)!!.setText(c.customerNote)
    }

    /**
     * Sends clicks from back, save, the address box and the location icon to onClick through
     * bindThrottledClick.
     */
    override fun initData() {
        bindThrottledClick(findViewById<ImageView>(R.id.iv_action_back), this)
        bindThrottledClick(findViewById<TextView>(R.id.btn_save), this)
        bindThrottledClick(findViewById<FilterEditText>(R.id.et_address), this)
        bindThrottledClick(findViewById<ImageView>(R.id.iv_location), this)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "填写客户信息"
        // A missing extra leaves consumer null. A present extra must be a ComsumerBean, or the
        // cast throws.
        val serializableExtra = intent.getSerializableExtra("intent_data")
        if (serializableExtra != null) {
            consumer = serializableExtra as ComsumerBean
        }
        saleType = intent.getStringExtra("sale_type") ?: ""
        // Only wholesale shows the customer-type row. Other sale types keep the person fields.
        if (saleType == "批发") {
            findViewById<LinearLayout>(R.id.ll_customer_type)!!.visibility = View.VISIBLE
            if (consumer == null) {
                // This check runs before the RadioGroup listener is attached, so it does not
                // switch panel visibility.
                findViewById<RadioButton>(R.id.rb_person)!!.isChecked = true
            }
            // Switches between the person and enterprise panels. Because it is attached before the
            // radios are set for an incoming consumer further down, those checks also run it.
            findViewById<RadioGroup>(R.id.rg_customer_type)!!.setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb_enterprise -> {
                        findViewById<LinearLayout>(R.id.ll_person)!!.visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_enterprise)!!.visibility = View.VISIBLE
                    }
                    R.id.rb_person -> {
                        findViewById<LinearLayout>(R.id.ll_enterprise)!!.visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_person)!!.visibility = View.VISIBLE
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_consumer)!!.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Each row binds to mDataList. The address column joins the code fields and the detail
        // address with no separators.
        findViewById<RecyclerView>(R.id.rv_consumer)!!.adapter =
            object : BaseRecyclerAdapter<ComsumerBean>(
                this,
                mDataList,
                R.layout.layout_order_fill_address_item,
            ) {
                override fun bindItem(
                    holder: ViewHolder,
                    item: ComsumerBean,
                    position: Int,
                ) {
                    holder.setText2(R.id.tv_name, item.customerName)
                    holder.setText2(R.id.tv_phone, item.cellphone)
                    holder.setText2(
                        R.id.tv_address,
                        item.provinceCode + item.cityCode + item.countyCode + item.address,
                    )
                    holder.setOnItemClickListener {
                        // Each row click loads the list entry at that row's position.
                        consumer = this@OrderInputUserInfoActivity.mDataList[position]
                        fillForm(consumer)
                    }
                }
            }
        // 手机号变化监听
        this.cellphoneWatcher =
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {}

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {}

                override fun afterTextChanged(s: Editable) {
                    // The watcher acts only when the text is exactly 11 characters and
                    // PhoneValidator accepts the box. Then it drops the current consumer, so a
                    // later save does not reuse it.
                    if (s.toString().length == 11 && PhoneValidator.checkPhone(findViewById<EditText>(R.id.et_phone))) {
                        consumer = null
                        clearConsumer()
                    }
                }
            }
        findViewById<EditText>(R.id.et_phone)!!.addTextChangedListener(this.cellphoneWatcher)
        // An incoming consumer is shown by type. For wholesale, "01" fills the person form, "02"
        // shows the enterprise panel and fills it, and any other value fills nothing.
        // Non-wholesale always uses fillForm.
        if (consumer != null) {
            if (saleType == "批发") {
                if (consumer!!.customerType == "01") {
                    fillForm(consumer)
                    findViewById<RadioButton>(R.id.rb_person)!!.isChecked = true
                } else if (consumer!!.customerType == "02") {
                    findViewById<LinearLayout>(R.id.ll_person)!!.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_enterprise)!!.visibility = View.VISIBLE
                    fillWholesaleFields(consumer!!)
                    findViewById<RadioButton>(R.id.rb_enterprise)!!.isChecked = true
                }
            } else {
                fillForm(consumer)
            }
        }
        if ((hasBroadbandField)) {
            findViewById<EditText>(R.id.et_broadband_account)!!.hint = "请输入购买人宽带账号"
        }
        // The location service comes from the application object. The listener built below is only
        // registered in onResume.
        locationService = MyApplication.getInstance().locationService
        locationListener =
            object : LocationListener() {
                override fun onReceiveLocation(
                    bdLocation: BDLocation?,
                    location: String?,
                    latitude: Double,
                    longitude: Double,
                ) {
                    hideLoadingDialog()
                    // A null or empty address string means failure. It only shows a toast and
                    // leaves the form unchanged.
                    if (location.isNullOrEmpty()) {
                        shortShow("定位失败：建议重试或者手动填写")
                    } else {
                        addressDetail = location
                        findViewById<FilterEditText>(R.id.et_address_detail)!!.setText(location)

                        // The province, city and district names replace the picker names, and the
                        // picker indexes move to the matching entries. The address box shows the
                        // three names separated by spaces.
                        bdLocation?.let {
                            matchAddressFromLocation(it)
                            val fullAddress = "${it.province} ${it.city} ${it.district}"
                            provinceName = it.province.orEmpty()
                            cityName = it.city.orEmpty()
                            countyName = it.district.orEmpty()
                            country = it.country.orEmpty()
                            findViewById<FilterEditText>(R.id.et_address)!!.setText(fullAddress)
                        }
                    }
                    // The client stops after every result, success or not, so each location tap
                    // gives one result.
                    locationService!!.stopClient()
                }
            }
    }

    private fun clearConsumer() {
    }

    /** 检查定位服务是否开启及是否已授予位置权限 */
    private fun checkLocationPermission(): Boolean {
        val result =
            ContextCompat.checkSelfPermission(
                MyApplication.getInstance().applicationContext,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
        val granted = result == PackageManager.PERMISSION_GRANTED
        // The service check uses the network provider, and that check comes before the permission
        // check. With both off, only the settings dialog for location services is shown.
        val locationManager = MyApplication.getInstance().applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsIsOPen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (!gpsIsOPen) {
            AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("该功能需要开启GPS位置服务")
                .setPositiveButton(
                    "确定",
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2)
                    },
                )
                .create()
                .show()
            return false
        }
        if (!granted) {
            ConfirmDialog().showDoubleDialog(
                this,
                PermissionSettingsListener(),
                "取消",
                "确定",
                "请前往设置,允许定位/位置信息权限,否则无法使用定位功能",
            )
                .show()
            return false
        }
        // Both values are true here, because each false case has already returned.
        return gpsIsOPen && granted
    }

    /**
     * Opens the app's permission settings through SoulPermission when the dialog completes.
     */
    private class PermissionSettingsListener : ConfirmDialog.OnCompleteListener {
        override fun onClickComplete(
            content: String?,
            btn: String?,
        ) {
            SoulPermission.getInstance().goPermissionSettings()
        }
    }

    override fun layoutId() = R.layout.activity_input_user_info

    override fun start() {}

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> finish()
            R.id.iv_location -> {
                // Loading shows, and the client starts, only when the service is on and permission
                // is granted. The listener hides the loading dialog when a result arrives.
                if (checkLocationPermission()) {
                    showLoadingDialog("定位中...", true)
                    locationService!!.startClient()
                }
            }
            R.id.et_address -> {
                // Opens at the last stored indexes over the shared province tree. The callback
                // stores the chosen indexes and names, and shows the names separated by spaces.
                val p =
                    AddressPicker(
                        this,
                        provinceIndex,
                        cityIndex,
                        countyIndex,
                        provinces,
                    )
                p.pickAddress { pi, p, ci, c, coi, co ->
                    provinceIndex = pi
                    cityIndex = ci
                    countyIndex = coi
                    provinceName = p
                    cityName = c
                    countyName = co
                    findViewById<FilterEditText>(R.id.et_address)!!.setText("$provinceName $cityName $countyName")
                }
            }
            R.id.btn_save -> {
                submitForm()
            }
        }
    }

    /** 校验表单各字段，未通过时提示并返回 false */
    private fun validateForm(): Boolean {
        if (saleType == "批发") {
            if (findViewById<RadioButton>(R.id.rb_enterprise)!!.isChecked) {
                if (findViewById<FilterEditText>(R.id.et_enterprise_name)!!.text.toString().isEmpty()) {
                    shortShow("未输入企业名称")
                    return false
                }
                if (findViewById<FilterEditText>(R.id.et_contact_name)!!.text.toString().isEmpty()) {
                    shortShow("未输入联系人姓名")
                    return false
                }
                // A failing phone check returns without a toast here. Any message is left to
                // PhoneValidator.
                if (!PhoneValidator.checkPhone(findViewById<EditText>(R.id.et_contact_phone))) {
                    return false
                }
                if (findViewById<EditText>(R.id.et_tax_code)!!.text.toString().isEmpty()) {
                    shortShow("未输入统一社会信用代码")
                    return false
                }
                // The code must be exactly 18 characters. For example, 17 or 19 characters is
                // rejected after the non-empty check passes.
                if (findViewById<EditText>(R.id.et_tax_code)!!.text.toString().length != 18) {
                    shortShow("请输入正确的统一社会信用代码")
                    return false
                }
                if (findViewById<FilterEditText>(R.id.et_note)!!.text.toString().isEmpty()) {
                    shortShow("请输入备注！")
                    return false
                }
                return true
            }
        }

        if (saleType == "零售") {
            if (!PhoneValidator.checkPhone(findViewById<EditText>(R.id.et_phone))) {
                return false
            }
            if (findViewById<FilterEditText>(R.id.et_customer_name)!!.text.toString().isEmpty()) {
                shortShow("请输入客户姓名，不超过30字")
                return false
            }
            // Fails only when neither sex radio is checked.
            if (!findViewById<RadioButton>(R.id.rb_male)!!.isChecked && !findViewById<RadioButton>(R.id.rb_female)!!.isChecked) {
                shortShow("请先选择客户性别")
                return false
            }
            if (findViewById<FilterEditText>(R.id.et_address)!!.text.toString().isEmpty()) {
                shortShow("未选择所在省/市/区")
                return false
            }
            if (findViewById<FilterEditText>(R.id.et_address_detail)!!.text.toString().isEmpty()) {
                shortShow("请输入详细地址，不超过255字")
                return false
            }
        } else {
            if (!PhoneValidator.checkPhone(findViewById<EditText>(R.id.et_phone))) {
                return false
            }
            if (findViewById<FilterEditText>(R.id.et_customer_name)!!.text.toString().isEmpty()) {
                shortShow("请输入客户姓名，不超过30字")
                return false
            }
            if (!findViewById<RadioButton>(R.id.rb_male)!!.isChecked && !findViewById<RadioButton>(R.id.rb_female)!!.isChecked) {
                shortShow("请先选择客户性别")
                return false
            }
            if (hasBroadbandField) {
                // The value is trimmed before the empty test, so an account of only spaces counts
                // as empty.
                val broadbandAccount = findViewById<EditText>(R.id.et_broadband_account)!!.text.toString().trim { it <= ' ' }
                if (broadbandAccount.isEmpty()) {
                    shortShow("请请输入宽带账号，不超过60字符")
                    return false
                }
            }
            if (findViewById<FilterEditText>(R.id.et_address)!!.text.toString().isEmpty()) {
                shortShow("未选择所在省/市/区")
                return false
            }
            if (findViewById<FilterEditText>(R.id.et_address_detail)!!.text.toString().isEmpty()) {
                shortShow("请输入详细地址，不超过255字")
                return false
            }
        }
        return true
    }

    /** 提交表单：构建对象并返回调用方 */
    private fun submitForm() {
        if (!validateForm()) return

        // Any state other than male gives "2". Enterprise customers skip the sex check, so they
        // get "2" unless male happens to be checked.
        val sex = if (findViewById<RadioButton>(R.id.rb_male)!!.isChecked) "1" else "2"
        // A selected or incoming consumer is replaced here. The new bean gets only sex and
        // customerType before returnResult copies in the form fields.
        consumer =
            ComsumerBean().apply {
                this.sex = sex
            }
        if (saleType == "批发") {
            // "01" if the person radio is checked, otherwise "02".
            val customerType = if (findViewById<RadioButton>(R.id.rb_person)!!.isChecked) "01" else "02"
            consumer!!.customerType = customerType
        }
        returnResult()
    }

    /**
     * A named subclass keeps the generic List type for Gson at runtime.
     */
    class ProvinceListTypeToken : TypeToken<List<AddressPicker.ProvinceBean>>()

    /**
     * Backs the customer list adapter. A row click reads the entry at the clicked position.
     */
    var mDataList: ArrayList<ComsumerBean> = ArrayList()
    private var saleType: String? = ""

    override fun onResume() {
        super.onResume()
        // Registered on every resume and removed in onStop, so the listener is attached only while
        // the screen is visible.
        locationService!!.registerListener(locationListener)
        // 地址选择器数据初始化
        if (provinces == null) {
            val json = readAssetText("address.js", this)
            val reader = JsonReader(StringReader(json))
            // The asset is read as a .js file, so the reader is made lenient to accept input that
            // strict JSON would reject.
            reader.setLenient(true)
            provinces = Gson().fromJson<List<AddressPicker.ProvinceBean>>(reader, ProvinceListTypeToken().type)
        }
    }

    override fun onStop() {
        // The listener is removed before the client stops, so a stop in progress does not deliver
        // into a hidden screen.
        locationService!!.unregisterListener(locationListener)
        locationService!!.stopClient() // 关闭定位服务
        super.onStop()
    }
}
