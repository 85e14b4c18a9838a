/*
 * Shows a form for one residential community record. When the intent carries a community id, it
 * loads that record for editing; when it does not, it starts a new one. On save it sends the
 * record as JSON to add or update it. initView picks the mode and wires listeners through
 * bindRetry, then either fetches the record with loadCommunity, which fills the form through
 * fillForm, or starts from an empty QueryDataInfo. modifyAreaData is the shared record: the region
 * and org pickers, the employee search results and collectFormData all write into it, and submit
 * serializes it. The top-right button's text doubles as the mode flag, and a location fix fills
 * the address and matches it against a region list read from assets.
 */
package iot.chinamobile.iotchannel.areaInfoModule.activity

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
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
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
import iot.chinamobile.iotchannel.areaInfoModule.api.AreaManager
import iot.chinamobile.iotchannel.areaInfoModule.bean.OrgSelectModel
import iot.chinamobile.iotchannel.areaInfoModule.bean.SaleEmployeeBean
import iot.chinamobile.iotchannel.areaInfoModule.model.QueryDataInfo
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean
import iot.chinamobile.iotchannel.utils.TimeUtil
import iot.chinamobile.iotchannel.utils.addressselector.RegionDialog
import iot.chinamobile.iotchannel.widget.AddressPicker
import iot.chinamobile.iotchannel.widget.DialogHelper
import iot.chinamobile.iotchannel.widget.OrgSelectDialog
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringReader
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_area_info_edit.*
import app.location2.LocationListener
import app.location2.LocationService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Is its own click listener, so onClick routes every wired view by id.
 */
class AreaInfoEditActivity :
    BaseActivity(), View.OnClickListener {
    /**
     * Mode label taken from the intent and shown on the top-right button. TYPE_MODIFY, the
     * default, opens the form read-only.
     */
    private var actionType = TYPE_MODIFY
    private var locationService: LocationService? = null
    private var locationListener: LocationListener? = null
    /**
     * Region tree parsed lazily in onResume. It stays null until the asset read yields text, and
     * matchAddressByLocation dereferences it with !!.
     */
    private var provinceList: ArrayList<AddressPicker.ProvinceBean>? =
        null

    var country = "中国"
    var provinceName = ""
    var cityName = ""
    var countyName = ""
    var addressDetail = ""

    /**
     * Positions inside provinceList written by matchAddressByLocation. They keep their last
     * values, starting at 0, whenever a located name finds no match.
     */
    private var provinceIndex = 0
    private var cityIndex = 0
    private var countyIndex = 0
    private var provinceId = ""
    private var cityId = ""
    /**
     * An empty value means a new record, so submit calls addArea. A non-empty value makes submit
     * call updateArea.
     */
    var communityId = ""

    override fun layoutId(): Int {
        return R.layout.activity_area_info_edit
    }

    override fun initView() {
        // A missing extra becomes an empty string, which selects the add path.
        communityId = this.intent.getStringExtra("communityId") ?: ""
        if (communityId.isNotEmpty()) {
            loadCommunity(communityId)
        } else {
            // A new record starts as a default QueryDataInfo so the later ?. writes from pickers
            // and collectFormData land somewhere.
            modifyAreaData = QueryDataInfo()
        }

        actionType = intent.getStringExtra(
            "intent_data"
        ) ?: TYPE_MODIFY
        tv_removeAll.text = actionType
        // isLook is true only when intent_data equals TYPE_LOOK ("保存"). That opens the form
        // editable, and because the button then shows the same text, the next tap on it saves.
        val isLook = actionType == TYPE_LOOK
        // Besides wiring listeners, bindRetry assigns locationService, which onResume and onStop
        // dereference with !!.
        bindRetry()
        setFormEditable(isLook)
        tv_action_title.text = "小区信息"
        tv_removeAll.visibility = (View.VISIBLE)
        tv_removeAll.setOnClickListener(this)
    }

    /**
     * Request codes for the two employee searches started in onClick. onActivityResult compares
     * resultCode against these same values to choose which manager to fill.
     */
    private val readResultFromLocationEmp = 100
    private val readResultFromServiceEmp = 101
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == readResultFromLocationEmp) {
            // Sales manager: id and employee number go straight into the record. The name and
            // phone reach it later, when collectFormData reads edt_select_employee and
            // edt_employee_num.
            val saleEmployeeBean =
                data?.getSerializableExtra("selectEmp") as SaleEmployeeBean
            edt_select_employee.text = saleEmployeeBean.employeeName
            edt_employee_num.text = saleEmployeeBean.phone
            modifyAreaData?.saleManagerId = saleEmployeeBean.id
            modifyAreaData?.saleManagerCode = saleEmployeeBean.employeeNo
        }
        if (resultCode == readResultFromServiceEmp) {
            // Service manager: unlike the sales branch, the phone is also written into the record
            // immediately.
            val saleEmployeeBean =
                data?.getSerializableExtra("selectEmp") as SaleEmployeeBean
            edt_select_service_manager.text = saleEmployeeBean.employeeName
            edt_service_num.text = saleEmployeeBean.phone
            modifyAreaData?.mainManagerId = saleEmployeeBean.id
            modifyAreaData?.mainManagerPhone = saleEmployeeBean.phone
            modifyAreaData?.mainManagerCode = saleEmployeeBean.employeeNo
        }
    }

    override fun onBackPressed() {
        // Button text "保存" means the form is in edit mode. The user is asked to confirm before
        // unsaved edits are dropped, and finish runs only from the dialog's complete callback.
        if (tv_removeAll.text.toString() == "保存") {
            DialogHelper()
                .createConfirmDialog(this, object :
                    DialogHelper.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        finish()
                    }

                }, "取消", "确定", "数据未保存，确认退出？").show()
        } else {
            finish()

        }

    }

    override fun onResume() {
        super.onResume()
        // Re-registered on every resume because onStop unregisters the listener.
        locationService!!.registerListener(locationListener)
        // Parsed once. If the asset read fails, readAssetFile returns empty text, parsing is
        // skipped, and the next resume tries again.
        if (provinceList == null) {
            val json: String =
                readAssetFile("address.js", this)
            if (!json.isNullOrEmpty()) {
                val reader = JsonReader(StringReader(json))
                // Lenient mode lets Gson accept the .js asset even where it is not strict JSON.
                reader.isLenient = true
                provinceList = Gson().fromJson(
                    reader,
                    object : TypeToken<List<AddressPicker.ProvinceBean>>() {}.type
                )
            }
        }
    }

    override fun onStop() {
        super.onStop()
        locationService!!.unregisterListener(locationListener)
        locationService!!.stopClient()
    }

    /**
     * Finds the first province whose name contains the located province prefix, then, inside that
     * province only, the first city and county matching their prefixes, and records their indexes.
     * Example: a located province "广东省" gives the prefix "广东", which matches any entry containing
     * it.
     */
    private fun matchAddressByLocation(location: BDLocation) { //对获取到的省、市、区的位置信息进行处理

        // A located name shorter than two characters is matched whole. A null province, city or
        // district keeps the previous indexes.
        val _provinceStr = location.province?.take(2) ?: return
        val _cityStr = location.city?.take(2) ?: return
        val _districtStr = location.district?.take(2) ?: return
        // Throws if the region list has not been loaded yet.
        provinceList!!.forEach { province ->
            if (province.getAreaName()
                    .contains(_provinceStr)
            ) {
                // indexOf finds the first element equal to this province, which is the same one
                // forEach is visiting unless equal entries repeat.
                provinceIndex = provinceList!!.indexOf(province)
                province.children.firstOrNull { city ->
                    city.getAreaName()
                        .contains(_cityStr)
                }?.also { city ->
                    cityIndex = province.children.indexOf(city)
                    city.children.firstOrNull { county ->
                        county.getAreaName()
                            .contains(_districtStr)
                    }?.also { county ->
                        countyIndex = city.children.indexOf(county)
                    }
                }
                // Leaves the whole method after the first matching province, even when no city
                // inside it matched.
                return
            }
        }
    }

    /**
     * The confirm button sends the user to this app's system settings page to grant location.
     */
    private class LocationPermissionListener :
        DialogHelper.OnCompleteListener {
        override fun onClickComplete(
            content: String?,
            btn: String?
        ) {
            SoulPermission.getInstance().goApplicationSettings()
        }
    }

    /**
     * Returns true only when the network location provider is enabled and coarse location is
     * granted. The provider is checked first, so when both are missing only the location-settings
     * dialog appears.
     */
    private fun checkLocationPermission(): Boolean {
        val hasLocationPermissions =
            ContextCompat.checkSelfPermission(
                MyApplication.getInstance().applicationContext,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        val locationManager =
            MyApplication.getInstance().applicationContext
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Despite the variable's name, this checks NETWORK_PROVIDER.
        val gps = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (!gps) {
            val dialog =
                AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("该功能需要开启GPS位置服务")
                    .setPositiveButton(
                        "确定"
                    ) { dialog, which -> openLocationSettings(this, dialog, which) }
                    .create() // 创建对话框
            dialog.show()
            return false
        }
        if (!hasLocationPermissions) {
            DialogHelper()
                .createConfirmDialog(
                    this,
                    LocationPermissionListener(),
                    "取消",
                    "确定",
                    "请前往设置,允许定位/位置信息权限,否则无法使用定位功能"
                ).show()
            return false
        }

        // Reaching this line means both checks already passed, so the result is true.
        return hasLocationPermissions && gps
    }

    companion object {

        private fun openLocationSettings(
            activity: AreaInfoEditActivity,
            dialog: DialogInterface,
            which: Int
        ) {
            // 创建Intent对象，action为ACTION_LOCATION_SOURCE_SETTINGS,用于打开GPS设置界面
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // Opens the system location settings with request code 2.
            activity.startActivityForResult(intent, 2)
        }

        /**
         * These labels are also the top-right button's text, and onBackPressed and onClick compare
         * that text against the same literals, so the strings must stay in sync.
         */
        const val TYPE_LOOK = "保存"
        const val TYPE_MODIFY = "修改"
    }

    /**
     * Wires click listeners on the pickers, the back and location icons, recomputes the port ratio
     * whenever either port field changes, and creates the location callback.
     */
    private fun bindRetry() {
        tv_city.setOnClickListener(this)
        tv_org.setOnClickListener(this)
        edt_select_employee.setOnClickListener(this)
        edt_select_service_manager.setOnClickListener(this)
        iv_action_back.setOnClickListener(this)
        iv_location.setOnClickListener(this)
        // Both onTextChanged and afterTextChanged call setPortRatio, so each edit computes the
        // ratio twice with the same result.
        edt_portUsedCount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                setPortRatio()
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                setPortRatio()
            }

        })
        edt_port_num.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                setPortRatio()
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                setPortRatio()
            }

        })
        // The location service is shared through the application object; this screen only
        // registers a listener on it.
        locationService = MyApplication.getInstance().locationService
        // Runs for each location result. On success it fills the detail address, updates the
        // region indexes and stores the located names in this activity's fields.
        locationListener =
            object : LocationListener() { override fun onReceiveLocation(bdLocation: BDLocation?, detailAddress: String?, latitude: Double, longitude: Double) {
                hideLoadingDialog()
                // A result with no detail address counts as a failure, whatever the coordinates
                // are.
                if (!detailAddress.isNullOrEmpty()) {
                    addressDetail = detailAddress
                    edt_input_detailAddress.setText(detailAddress)
                    bdLocation?.let { location ->
                        matchAddressByLocation(location)
                        location.run {
                            // this@AreaInfoEditActivity is needed because inside location.run the
                            // bare names would resolve to the location's own properties.
                            this@AreaInfoEditActivity.provinceName = location.province.orEmpty()
                            this@AreaInfoEditActivity.cityName = location.city.orEmpty()
                            this@AreaInfoEditActivity.countyName = location.district.orEmpty()
                            this@AreaInfoEditActivity.country = location.country.orEmpty()
                            edt_input_detailAddress.setText(detailAddress)
                        }
                    }
                } else {
                    shortShow("定位失败：建议重试或者手动填写")
                }
                // The client is stopped after every callback, so each tap on the location icon
                // yields one fix.
                locationService!!.stopClient()
            } }
    }


    /**
     * Checks the four required fields in order and shows the message for the first empty one. All
     * other fields are optional.
     */
    private fun validateInput(): Boolean {
        if (edt_communityName.text.toString().isEmpty()) {
            shortShow("请输入小区名称")
            return false
        }
        if (tv_city.text.toString().isEmpty()) {
            shortShow("未选择所在省/市/区")
            return false
        }
        if (tv_org.text.toString().isEmpty()) {
            shortShow("未选择所属机构")
            return false
        }
        if (edt_input_detailAddress.text.toString().isEmpty()) {
            shortShow("请输入详细地址")
            return false
        }
        return true
    }

    /**
     * Writes the form into modifyAreaData and submits it. It does nothing if validation fails or
     * no user is logged in.
     */
    private fun collectFormData() {
        if (!validateInput()) return
        if (MyApplication.getInstance().userBean == null) {
            shortShow("个人信息异常，保存失败")
            return
        }
        val userBean: UserInfoBean = MyApplication.getInstance().userBean

        // do save/update
        if (edt_familyCount.text.toString().trim().length > 0) {
            modifyAreaData?.broadbandCount = edt_familyCount.editableText.toString().trim().toInt()
        }
        if (edt_new_buildCount.editableText.toString().trim() != "") {
            modifyAreaData?.buildingCount = edt_new_buildCount.editableText.toString().trim().toInt()
        }
        if (edt_newCommunityCount.editableText.toString().trim() != "") {
            modifyAreaData?.coverCount = edt_newCommunityCount.editableText.toString().trim().toInt()
        }
        if (edt_broadband_count.editableText.toString().trim() != "") {
            modifyAreaData?.familyCount = edt_broadband_count.editableText.toString().trim().toInt()
        }
        if (edt_port_num.editableText.toString().trim() != "") {
            modifyAreaData?.portCount = edt_port_num.editableText.toString().trim().toInt()
        }
        if (edt_portUnusedCount.editableText.toString().trim() != "") {
            modifyAreaData?.portUnusedCount = edt_portUnusedCount.editableText.toString().trim().toInt()
        }
        if (edt_portUsedCount.editableText.toString().trim() != "") {
            modifyAreaData?.portUsedCount = edt_portUsedCount.editableText.toString().trim().toInt()
        }
        if (edt_portUsedRatio.editableText.toString().trim() != "") {
            // The ratio is skipped when the field still shows the placeholder "自动计算".
            if (edt_portUsedRatio.editableText.toString().trim() != "自动计算") modifyAreaData?.portUsedRatio = edt_portUsedRatio.text.toString().replace('%', ' ').toDouble() * 100
        }
        if (edt_unBroadband_count.editableText.toString().trim() != "") {
            modifyAreaData?.unBroadbandCount = edt_unBroadband_count.editableText.toString().trim().toInt()
        }
        if (edt_unBroadband_count.editableText.toString().trim() != "") {
            modifyAreaData?.unBroadbandCount = edt_unBroadband_count.editableText.toString().trim().toInt()
        }
        modifyAreaData?.communityName = edt_communityName.text.toString()
        modifyAreaData?.mainManagerName = edt_select_service_manager.text.toString()
        modifyAreaData?.mainManagerPhone = edt_service_num.text.toString()
        modifyAreaData?.saleManagerName = edt_select_employee.text.toString()
        modifyAreaData?.saleManagerPhone = edt_employee_num.text.toString()
        // The record is stamped with the current user's id and name and the current time in
        // TimeUtil's year-to-second format.
        modifyAreaData?.updateId = userBean.id
        modifyAreaData?.updateName = userBean.realname
        modifyAreaData?.updateName = userBean.username
        modifyAreaData?.address =
            edt_input_detailAddress.text.toString()
        modifyAreaData?.remarks = edt_input_remark.text.toString()
        modifyAreaData?.updateTime = TimeUtil.getNowTime(
            TimeUtil.dateFormatYMDHMS
        )
        // isCover 1 means a new community. Any other radio state, including none checked, stores
        // 2.
        if (radio_isNew.isChecked) { //是否新增小区
            modifyAreaData?.isCover = 1

        } else {
            modifyAreaData?.isCover = 2
        }
        submit()
    }

    /**
     * Fills edt_portUsedRatio with used ports over total ports as a percentage, or clears it when
     * either count is blank or the total is zero. Example: 8 ports with 3 used gives 3 / 8.0 * 100
     * = 37.5, shown as "37.50%".
     */
    fun setPortRatio() {
        val length = edt_port_num.text.trim().length
        if (length == 0) {
            edt_portUsedRatio.setText("")
            return
        }
        if (edt_portUsedCount.text.toString().trim().isEmpty()) {
            edt_portUsedRatio.setText("")
            return
        }
        // A zero total clears the field instead of dividing; double division by zero would
        // otherwise show Infinity.
        if (edt_port_num.text.toString().toInt() == 0) {
            edt_portUsedRatio.setText("")
            return
        }
        // The division happens in double after converting i, so 3 / 8 does not truncate to 0.
        val i = edt_port_num.text.toString().toLong()
        val j = edt_portUsedCount.text.toString().toLong()
        val df = DecimalFormat("#0.00")
        edt_portUsedRatio.setText(df.format(j / i.toDouble() * 100) + "%")
    }

    /**
     * Serializes the whole record as a UTF-8 JSON body. An empty communityId adds, otherwise it
     * updates. Both paths show a non-cancelable loading dialog and close the screen on success.
     */
    private fun submit() {
        val jsonStr =
            Gson().toJson(modifyAreaData)
        val mRequestBody = jsonStr.toRequestBody(
            "application/json;charset=utf-8".toMediaType()
        )
        if (communityId.isEmpty()) {
            showLoadingDialog("正在添加", false)
            AreaManager.areaApi.addArea(mRequestBody)
                .compose(IoMainScheduler())
                .subscribe(object :
                    ResponseObserver<String>() {
                    override fun showError(error: String) {
                        hideLoadingDialog()
                        shortShow(error)
                    }

                    override fun handleData(data: String) {
                        hideLoadingDialog()
                        shortShow("添加成功")
                        finish()
                    }

                })
        } else {
            showLoadingDialog("正在修改", false)
            AreaManager.areaApi.updateArea(mRequestBody)
                .compose(IoMainScheduler())
                .subscribe(object :
                    ResponseObserver<String>() {
                    override fun showError(error: String) {
                        hideLoadingDialog()
                        shortShow(error)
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
     * Reads an asset as text by appending lines without separators. On an IOException it logs and
     * returns whatever was read so far, possibly empty. The reader is closed in finally on both
     * paths.
     */
    private fun readAssetFile(
        file: String,
        context: Context
    ): String {
        val sb = java.lang.StringBuilder()
        var reader: BufferedReader? = null
        try {
            reader =
                BufferedReader(
                    InputStreamReader(context.assets.open(file))
                )
            var line: String? = reader.readLine()
            while (line != null) {
                sb.append(line)
                line = reader.readLine()
            }
        } catch (e: IOException) {
            LogUtils.logException("", e)
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
                LogUtils.logException("", e)
            }
        }
        return sb.toString()
    }

    /**
     * Copies a loaded record into the views, using the same crossed field pairs as
     * collectFormData.
     */
    private fun fillForm(modifyAreaData: QueryDataInfo) {
        edt_communityName.setText(modifyAreaData.communityName)
        // The province name gets "省 " appended, unlike the text the region picker writes in
        // onClick.
        tv_city.text =
            modifyAreaData.provinceName.toString() + "省 " + modifyAreaData.cityName + " " + modifyAreaData.regionName
        provinceId = modifyAreaData.provinceId
        cityId = modifyAreaData.cityId
        tv_org.text = modifyAreaData.deptName
        edt_input_detailAddress.setText(modifyAreaData.address)
        ViewUtils.setTextViewValue(
            edt_select_employee,
            modifyAreaData.saleManagerName
        )
        ViewUtils.setTextViewValue(
            edt_employee_num,
            modifyAreaData.saleManagerPhone
        )
        ViewUtils.setTextViewValue(
            edt_select_service_manager,
            modifyAreaData.mainManagerName
        )
        ViewUtils.setTextViewValue(
            edt_service_num,
            modifyAreaData.mainManagerPhone
        )
        edt_new_buildCount.setText(modifyAreaData.buildingCount.toString())
        edt_broadband_count.setText(modifyAreaData.familyCount.toString())
        edt_familyCount.setText(modifyAreaData.broadbandCount.toString())
        edt_unBroadband_count.setText(modifyAreaData.unBroadbandCount.toString())
        // Values other than 1 or 2 leave both radio buttons as they were.
        if (modifyAreaData.isCover == 1) {
            radio_isNew.isChecked = true
            radio_isNotNew.isChecked = false
        } else if (modifyAreaData.isCover == 2) {
            radio_isNotNew.isChecked = true
            radio_isNew.isChecked = false
        }
        edt_newCommunityCount.setText(modifyAreaData.coverCount.toString())
        // Setting the port total and used count fires their watchers, so the ratio field is
        // recomputed from the loaded values.
        edt_port_num.setText(modifyAreaData.portCount.toString())
        edt_portUsedCount.setText(modifyAreaData.portUsedCount.toString())
        edt_portUnusedCount.setText(modifyAreaData.portUnusedCount.toString())
        edt_input_remark.setText(modifyAreaData.remarks)
    }

    /**
     * Fetches the record asynchronously behind a non-cancelable dialog. Until the response
     * arrives, modifyAreaData is still null.
     */
    private fun loadCommunity(communityId: String) {
        showLoadingDialog("loading...", false)
        AreaManager.areaApi
            .getArea(communityId)
            .compose(IoMainScheduler())
            .subscribe(object :
                ResponseObserver<QueryDataInfo>() {
                override fun handleData(data: QueryDataInfo) {
                    // The loaded record replaces modifyAreaData before fillForm, so later edits
                    // and submit act on the server's record.
                    modifyAreaData = data
                    fillForm(data)
                    hideLoadingDialog()
                }

                override fun showError(error: String) {
                    hideLoadingDialog()
                    shortShow(error)
                }
            })
    }

    /**
     * Null until initView either assigns a new record or loadCommunity receives one.
     */
    var modifyAreaData: QueryDataInfo? = null

    /**
     * Toggles focus on the text fields, clickability on the picker views and the enabled state of
     * the new/not-new radio group. When enabling, it puts the cursor at the end of the community
     * name.
     */
    private fun setFormEditable(isEditing : Boolean){
        //小区名称
        edt_communityName.isFocusable = isEditing
        edt_communityName.isFocusableInTouchMode = isEditing
        //所在城市
        tv_city.isFocusable = isEditing
        tv_city.isFocusableInTouchMode = isEditing
        //详情地址
        edt_input_detailAddress.isFocusable = isEditing
        edt_input_detailAddress.isFocusableInTouchMode = isEditing
        //新增楼宇
        edt_new_buildCount.isFocusable = isEditing
        edt_new_buildCount.isFocusableInTouchMode = isEditing
        //本期家庭数
        edt_familyCount.isFocusable = isEditing
        edt_familyCount.isFocusableInTouchMode = isEditing
        //已宽带数
        edt_broadband_count.isFocusable = isEditing
        edt_broadband_count.isFocusableInTouchMode = isEditing
        //未宽带数
        edt_unBroadband_count.isFocusable = isEditing
        edt_unBroadband_count.isFocusableInTouchMode = isEditing
        //新增小区覆盖数
        edt_newCommunityCount.isFocusable = isEditing
        edt_newCommunityCount.isFocusableInTouchMode = isEditing
        //集客端口数
        edt_port_num.isFocusable = isEditing
        edt_port_num.isFocusableInTouchMode = isEditing
        //可用端口数
        edt_portUnusedCount.isFocusable = isEditing
        edt_portUnusedCount.isFocusableInTouchMode = isEditing
        //备注
        edt_input_remark.isFocusable = isEditing
        edt_input_remark.isFocusableInTouchMode = isEditing
        //已使用
        edt_portUsedCount.isFocusable = isEditing
        edt_input_remark.isFocusableInTouchMode = isEditing
        edt_portUsedCount.isFocusable = isEditing
        edt_portUsedCount.isFocusableInTouchMode = isEditing
        //所属机构
        tv_org.isClickable = isEditing
        //营销经理
        edt_select_employee.isClickable = isEditing
        //服务经理
        edt_select_service_manager.isClickable = isEditing
        //所在省市
        tv_city.isClickable = isEditing
        //定位
        iv_location.isClickable = isEditing
        //是否新增
        ViewUtils.setRadioGroupEnabled(radioGroup, isEditing)
        if (isEditing){
            edt_communityName.requestFocus()
            edt_communityName.setSelection(edt_communityName.text.toString().length)
        }
    }

    override fun initData() {
    }

    override fun start() {
    }

    /**
     * Dispatches clicks. The top-right button first switches from read-only to editing, and a
     * second tap saves.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_removeAll -> {
                // Switching to "保存" changes the mode flag that onBackPressed and the next tap
                // read.
                if (tv_removeAll.text == "修改") {
                    tv_removeAll.text = "保存"
                    setFormEditable(true)
                } else if (tv_removeAll.text.toString() == "保存") {
                    collectFormData()
                }
            }
            R.id.iv_location -> {
                // The loading dialog is closed by the location callback, which also stops the
                // client.
                if (checkLocationPermission()) {
                    showLoadingDialog("定位中...", true)
                    locationService!!.startClient()
                }
            }
            R.id.iv_action_back -> {
                onBackPressed()
            }
            // The region picker writes ids and names for province, city and area into the record
            // and shows them joined by spaces.
            R.id.tv_city -> {
                RegionDialog
                    .showRegionDialog(
                        this,
                        0,
                        "",
                        "",
                        "",
                        object :
                            RegionDialog.RegionCallback {
                            override fun onRegionSelected(
                                province: String,
                                city: String,
                                area: String,
                                provinceId: String,
                                cityId: String,
                                areaId: String
                            ) {
                                modifyAreaData?.provinceId = provinceId
                                modifyAreaData?.provinceName = province
                                modifyAreaData?.cityId = cityId
                                modifyAreaData?.cityName = city
                                modifyAreaData?.regionId = areaId
                                modifyAreaData?.regionName = area
                                tv_city.text = province + " " + city + " " + area
                            }

                        }
                    )
            }
            R.id.tv_org -> {
                OrgSelectDialog
                    .OrgSelectDialogBuilder(this)
                    .setClickListener(object : OrgSelectDialog.OrgSelectDialogBuilder.OrgSelectListener {
                        // The org's codenew is stored as both deptCode and parentDeptCode.
                        override fun onOrgSelected(orgSelectModel: OrgSelectModel) {
                            tv_org.text = orgSelectModel.name
                            modifyAreaData!!.deptName = orgSelectModel.name
                            modifyAreaData!!.deptCode = orgSelectModel.codenew
                            modifyAreaData!!.parentDeptCode = orgSelectModel.codenew
                        }
                    })
                    .buildDialog()
                    .show()
            }
            R.id.edt_select_employee -> {
                //1是营销经理，2是服务经理
                val i = Intent(
                    this,
                    SearchSalePersonActivity::class.java
                ).putExtra("intent_data", 1)
                // The request code pairs with the sales-manager branch in onActivityResult.
                startActivityForResult(i, readResultFromLocationEmp)
            }
            R.id.edt_select_service_manager -> {
                //1是营销经理，2是服务经理
                val i = Intent(
                    this,
                    SearchSalePersonActivity::class.java
                ).putExtra("intent_data", 2)
                // The request code pairs with the service-manager branch in onActivityResult.
                startActivityForResult(i, readResultFromServiceEmp)
            }
        }
    }
}
