/*
 * Drives one screen for recording a customer visit in one of three modes: add, modify and view.
 * The mode comes from an intent extra and changes at runtime. initView rebuilds the screen for the
 * current mode. The add and modify modes get editable fields and a photo grid fed by the image
 * picker. The view mode fetches the record from the server and shows it read-only. A shared
 * location service fills in the address: it starts only after ensureLocationReady passes, its
 * listener is registered in onResume, and onStop unregisters the listener and stops the service.
 * Submitting uploads any local photos first, then addVisit posts the whole record as JSON; a
 * successful modify turns the screen back to view mode and reloads it.
 */
package iot.chinamobile.iotchannel.visitSign.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils
import com.baidu.location.BDLocation
import com.google.gson.Gson
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ImagePicker
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.utils.DateUtils
import iot.chinamobile.iotchannel.visitSign.adapter.FullyGridLayoutManager
import iot.chinamobile.iotchannel.visitSign.adapter.GridImageAdapter
import iot.chinamobile.iotchannel.visitSign.adapter.GridSpacingItemDecoration
import iot.chinamobile.iotchannel.visitSign.adapter.OnItemDeleteListener
import iot.chinamobile.iotchannel.visitSign.adapter.PreviewImageAdapter
import iot.chinamobile.iotchannel.visitSign.api.VisitApiManager
import iot.chinamobile.iotchannel.visitSign.bean.ResImageBean
import iot.chinamobile.iotchannel.visitSign.bean.VisitAddBean
import iot.chinamobile.iotchannel.visitSign.bean.WorkBenchVisitPicture
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.FilterEditText
import iot.chinamobile.iotchannel.widget.GlideImageLoader
import iot.chinamobile.iotchannel.widget.MyRecyclerView
import app.location2.LocationListener
import app.location2.LocationService
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class VisitSignActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds one of TYPE_ADD, TYPE_MODIFY or TYPE_VIEW and picks the branch in initView. initData
     * sets it from the intent, the tv_removeAll click moves it from view to modify, and a
     * successful modify moves it back to view.
     */
    private var mode = TYPE_ADD
    var imagePicker: ImagePicker? = null
    private var imageAdapter: GridImageAdapter? = null
    private var locationService: LocationService? = null
    private var locationListener: LocationListener? = null
    /**
     * Request code for the image picker; onActivityResult reacts only to results carrying this
     * code.
     */
    private val IMAGE_PICKER = 1001
    /**
     * Caps the grid at 9 images, counting local photos and server images alike.
     */
    private val maxImageNums = 9
    /**
     * Stays empty when adding; it is filled from the intent only in the view branch and is sent
     * with every add or modify request.
     */
    private var visitId: String = ""
    /**
     * Rebuilt at the start of every submit, so pictures from a failed attempt never carry over.
     */
    private var visitAddBean: VisitAddBean = VisitAddBean()
    /**
     * Server picture URLs collected by updateUI; the modify branch turns them back into grid
     * items, and they are cleared after a successful modify so the reload does not add them twice.
     */
    private var netImageUrls: ArrayList<String> = arrayListOf()

    override fun initData() {
        mode = intent.getIntExtra(TYPE_KEY, TYPE_ADD)
    }

    override fun layoutId(): Int {
        return R.layout.activity_visit_sign
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<TextView>(R.id.tv_action_title).text="拜访签到"
        findViewById<TextView>(R.id.tv_visit_location).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_removeAll).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_submit).setOnClickListener(this)
        visitAddBean = VisitAddBean()
        // initView runs again on every mode switch, and each addItemDecoration call stacks another
        // spacing decoration, so the layout manager and spacing are attached only on the first
        // run.
        if (firstInit) {
            val layoutManager = FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
            findViewById<MyRecyclerView>(R.id.rv_visit_images).setLayoutManager(layoutManager)
            findViewById<MyRecyclerView>(R.id.rv_visit_images).addItemDecoration(
                GridSpacingItemDecoration(4,
                    ViewUtils.dipToPxContext(this, 8f), false)
            )
        }
        firstInit = false
        if (mode == TYPE_MODIFY || mode == TYPE_ADD) {
            imagePicker = ImagePicker.getInstance()
            imagePicker?.imageLoader = GlideImageLoader()
            // 设置单选或多选
            imagePicker?.setMultiMode(true)
            // A new adapter is built on every pass, so the grid always starts from an empty list
            // plus whatever the modify branch adds back.
            imageAdapter = GridImageAdapter(this, object : GridImageAdapter.AddPicClickListener {
                override fun onAddPicClick() {
                    // The picker may select only the free slots: with 7 images the limit becomes 9
                    // - 7 = 2, and with 9 images 9 - 9 = 0 < 1, so a toast is shown instead of
                    // opening the picker.
                    if (maxImageNums - imageAdapter!!.getImageList().size < 1) {
                        shortShow("超过9张，请删除后在添加")
                        return
                    }
                    imagePicker?.selectLimit = maxImageNums - imageAdapter!!.getImageList().size
                    val intent = Intent(this@VisitSignActivity, ImageGridActivity::class.java)
                    startActivityForResult(intent, IMAGE_PICKER)
                }
            })

            if (mode == TYPE_ADD) {
                findViewById<ImageView>(R.id.iv_action_option).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_action_option).setImageResource(R.mipmap.icon_visit_list)
                findViewById<ImageView>(R.id.iv_action_option).setOnClickListener(this)
            } else {
                findViewById<TextView>(R.id.btn_submit).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_action_option).visibility = View.GONE
                findViewById<TextView>(R.id.tv_removeAll).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_submit).visibility = View.VISIBLE
                // Each server URL is wrapped as an ImageItem tagged TYPE_IMAGE_NET. The tag makes
                // uploadImagesThenSubmit skip it and makes addVisit send its URL again unchanged.
                for (s in netImageUrls) {
                    val imageItem = ImageItem()
                    imageItem.uri = Uri.parse(s)
                    imageItem.mimeType = TYPE_IMAGE_NET
                    imageAdapter!!.getImageList().add(imageItem)
                }
                findViewById<TextView>(R.id.tv_removeAll).text = "保存"
            }
            findViewById<FilterEditText>(R.id.et_visit_customer).setFocusable(true)
            findViewById<FilterEditText>(R.id.et_visit_customer).setFocusableInTouchMode(true)
            findViewById<FilterEditText>(R.id.et_visit_content).setFocusable(true)
            findViewById<FilterEditText>(R.id.et_visit_content).setFocusableInTouchMode(true)
            // Shows the current time, today's date and the weekday derived from that same date
            // string.
            findViewById<TextView>(R.id.tv_visitTime).text =
                DateUtils.format(DateUtils.TIME_PATTERN) + " " + DateUtils.format(DateUtils.DATE_PATTERN) + " " + DateUtils.getWeekday(
                    DateUtils.format(
                        DateUtils.DATE_PATTERN
                    )
                )
            // Replaces the read-only preview adapter set by updateUI with the editable grid.
            findViewById<MyRecyclerView>(R.id.rv_visit_images).adapter = imageAdapter
            imageAdapter!!.notifyDataSetChanged()
            findViewById<RelativeLayout>(R.id.rl_add_pic).visibility = View.VISIBLE
            imageAdapter!!.setDeleteListener(object : OnItemDeleteListener {
                // After a deletion, the selected-count label shows the count the adapter reports.
                override fun onItemDelete(count: Int, second: View?) {
                    findViewById<TextView>(R.id.tv_selected).setText(count.toString())
                }
            })
        } else {
            // The id comes from the intent extra, and the current value is kept when the extra is
            // missing. With an empty id nothing is loaded and the fields stay blank.
            visitId = intent.getStringExtra(TYPE_KEY_VISIT_ID) ?: visitId
            if (visitId.length > 0) {
                loadVisitDetail(visitId)
            }
            findViewById<FilterEditText>(R.id.et_visit_customer).isFocusable = false
            findViewById<FilterEditText>(R.id.et_visit_customer).isFocusableInTouchMode = false
            findViewById<FilterEditText>(R.id.et_visit_content).isFocusable = false
            findViewById<FilterEditText>(R.id.et_visit_content).isFocusableInTouchMode = false
            findViewById<ImageView>(R.id.iv_action_option).visibility = View.GONE
            findViewById<TextView>(R.id.tv_removeAll).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_removeAll).text = "修改"
            findViewById<TextView>(R.id.btn_submit).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_add_pic).visibility = View.GONE
        }
        locationService = MyApplication.getInstance().locationService
        locationListener = object : LocationListener() {
            override fun onReceiveLocation(
                bdLocation: BDLocation?,
                toastContent: String?,
                latitude: Double,
                longitude: Double
            ) {
                hideLoadingDialog()
                // A non-empty toastContent counts as a successful fix and fills in the address;
                // any other result only shows a failure toast.
                if (toastContent != null && toastContent.length != 0) {
                    findViewById<TextView>(R.id.tv_visit_location)
                        .setText(bdLocation?.addrStr)
                } else {
                    shortShow("定位失败：建议重试或者手动填写")
                }
                // The client is stopped after every callback, so each start yields a single
                // reading.
                locationService!!.stopClient()
            }
        }
        // Location starts automatically on each initView pass, but only once the provider check
        // and the permission check both pass.
        if (ensureLocationReady()) {
            locationService!!.startClient()
        }
    }

    override fun start() {
    }

    /**
     * Sends the id as a request body and keeps the loading dialog up until the response or error
     * arrives.
     */
    private fun loadVisitDetail(visitId: String) {
        val param = mutableMapOf<String, String>()
        param["visitId"] = visitId
        showLoadingDialog("loading...", false)
        VisitApiManager.visitApi
            .getVisitInfoById(RetrofitManager.mapToRequestBody(param))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<VisitAddBean>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow(errorMsg)
                }

                override fun handleData(result: VisitAddBean) {
                    updateUI(result)
                    hideLoadingDialog()
                }
            })
    }

    /**
     * Fills the read-only fields and appends every picture URL to netImageUrls. It then swaps the
     * grid to a preview adapter over that same list, so the URLs are still there when the user
     * switches to modify.
     */
    fun updateUI(result: VisitAddBean) {
        findViewById<TextView>(R.id.tv_visitTime).setText(result.visitTime)
        findViewById<TextView>(R.id.tv_visit_location).setText(result.visitAddress)
        findViewById<FilterEditText>(R.id.et_visit_customer).setText(result.visitCustomer)
        findViewById<FilterEditText>(R.id.et_visit_content).setText(result.visitContent)
        for (p in result.workBenchVisitPictures) {
            netImageUrls.add(p.pictureUrl)
        }
        val previewImageAdapter =
            PreviewImageAdapter(this, netImageUrls, R.layout.gv_filter_image)
        findViewById<MyRecyclerView>(R.id.rv_visit_images).adapter = previewImageAdapter
        previewImageAdapter.notifyDataSetChanged()
    }

    private var firstInit = true //布局管理器和分割线只设置一次
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to the picker request with result code 1004 and data; the location-settings
        // request (code 2) and any cancelled pick fall through untouched.
        if (resultCode == 1004 && data != null && requestCode == IMAGE_PICKER) {
            //添加图片返回
            val images: ArrayList<ImageItem> =
                data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
            // Picked items are appended after the existing ones, and the earlier selectLimit keeps
            // the total within maxImageNums.
            imageAdapter!!.getImageList().addAll(images)
            println(images)
            imageAdapter!!.notifyDataSetChanged()
            findViewById<TextView>(R.id.tv_selected).setText(imageAdapter!!.getImageList().size.toString())
        }
    }

    /**
     * Returns true only when the network location provider is on and coarse location permission is
     * granted. Each failing check shows its own dialog and returns false at once, so the caller
     * never starts the client.
     */
    private fun ensureLocationReady(): Boolean {
        val locationPermission = ContextCompat.checkSelfPermission(
            MyApplication.getInstance().getApplicationContext(),
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED


        // The provider check runs before the permission check, so with both missing only the
        // location-settings dialog appears.
        val manager = MyApplication.getInstance().getApplicationContext()
            .getSystemService(Context.LOCATION_SERVICE
            ) as LocationManager
        val networkProviderEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (!networkProviderEnabled) {
            val dialog = AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("该功能需要开启GPS位置服务")
                .setPositiveButton("确定") { dialog, which ->
                    startActivityForResult(
                        Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS
                        ), 2
                    )
                }
                .create()
            dialog.show()
            return false
        }
        if (!locationPermission) {
            ConfirmDialog().showDoubleDialog(
                this,
                PermissionSettingsListener(),
                "取消",
                "确定",
                "请前往设置,允许定位/位置信息权限,否则无法使用定位功能")
                .show()
            return false
        }

        return locationPermission and networkProviderEnabled
    }

    /**
     * Opens this app's settings page so the user can grant the location permission.
     */
    private class PermissionSettingsListener() : ConfirmDialog.OnCompleteListener {
        override fun onClickComplete(content: String?, btn: String?) {
            com.qw.soul.permission.SoulPermission.getInstance().goApplicationSettings()
        }
    }

    override fun onBackPressed() {
        // The literals 1 and 2 are TYPE_ADD and TYPE_MODIFY: editable screens ask for confirmation
        // before closing, while the view screen closes at once.
        if (mode == 1 || mode == 2) {
            ConfirmDialog().showDoubleDialog(this,
                object : ConfirmDialog.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        finish()
                    }
                }, "取消", "确定", "数据未保存，确认退出？").show()
        } else {
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_visit_location -> {
                if (ensureLocationReady()) {
                    locationService!!.startClient()
                }
            }
            R.id.iv_action_option -> {
                startActivity(VisitSignListActivity::class.java)
            }
            R.id.btn_submit -> {
                // Both text fields must be non-empty. The customer field is checked first, so only
                // one toast is shown at a time.
                if (findViewById<FilterEditText>(R.id.et_visit_customer).text.toString().length == 0) {
                    shortShow("请输入拜访对象")
                    return
                } else if (findViewById<FilterEditText>(R.id.et_visit_content).text.toString().length == 0) {
                    shortShow("请输入拜访内容")
                    return
                }
                uploadImagesThenSubmit()
            }
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.tv_removeAll -> {
                // tv_removeAll does double duty: in view mode it switches to modify and rebuilds
                // the screen, and in the editable modes it saves just as the submit button does.
                if (mode == TYPE_VIEW) {
                    mode = TYPE_MODIFY
                    initView()
                } else {
                    if (findViewById<FilterEditText>(R.id.et_visit_customer).text.toString().length == 0) {
                        shortShow("请输入拜访对象")
                        return
                    } else if (findViewById<FilterEditText>(R.id.et_visit_content).text.toString().length == 0) {
                        shortShow("请输入拜访内容")
                        return
                    }
                    uploadImagesThenSubmit()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume and removed in onStop, so location callbacks reach this
        // screen only while it is visible.
        locationService!!.registerListener(locationListener)
    }

    override fun onStop() {
        super.onStop()
        locationService!!.unregisterListener(locationListener)
        locationService!!.stopClient()
    }

    /**
     * Only images picked on this device are uploaded; each one is copied to a temp file and sent
     * as a "files" part. Server images tagged TYPE_IMAGE_NET are skipped here and added back in
     * addVisit.
     */
    private fun uploadImagesThenSubmit() {
        visitAddBean = VisitAddBean()
        showLoadingDialog("loading...", false)
        val files = ArrayList<MultipartBody.Part>()
        for (i in imageAdapter?.getImageList().orEmpty()) {
            if (i.mimeType != TYPE_IMAGE_NET) {
                val f: File = com.nanchen.compresshelper.FileUtil.getTempFile(this, i.uri)
                files.add(Constact.uploadImg(f.path, "files"))
            }
        }
        // With no local images the upload step is skipped and the record is posted straight away;
        // the loading dialog stays up until addVisit's request finishes.
        if (files.size == 0) {
            addVisit()
            return
        }
        VisitApiManager.visitApi
            .uploadFiles(files)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ArrayList<ResImageBean>>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow(errorMsg)
                }

                override fun handleData(result: ArrayList<ResImageBean>) {
                    // Each returned fileDir becomes one picture entry. For example, 3 local photos
                    // and 2 server images give 3 parts; if the server returns 3 entries, addVisit
                    // adds the 2 server URLs for 5 pictures in total.
                    for (i in result) {
                        val picture = WorkBenchVisitPicture()
                        picture.pictureUrl = i.fileDir
                        visitAddBean!!.workBenchVisitPictures.add(picture)
                    }
                    // The record is posted only when every part came back. A short result shows a
                    // failure toast, and the partial list is dropped because the next submit
                    // builds a new bean.
                    if (files.size == result.size) {
                        addVisit()
                    } else {
                        hideLoadingDialog()
                        shortShow("图片上传失败")
                    }
                }
            })
    }

    fun addVisit() {
        // The request goes out only when a logged-in user bean exists; otherwise the method
        // returns without sending anything.
        val userBean = MyApplication.getInstance().getUserBean() ?: return
        // Holds an empty id when adding and the loaded record's id when modifying.
        visitAddBean!!.visitId = visitId
        visitAddBean!!.employeeName = userBean.realname
        visitAddBean!!.deptCode = userBean.deptCode
        visitAddBean!!.deptName = userBean.deptName
        visitAddBean!!.employeeCode = userBean.code ?: ""
        visitAddBean!!.employeeId = userBean.id
        visitAddBean!!.employeePhone = userBean.username
        visitAddBean!!.visitContent =
            findViewById<FilterEditText>(R.id.et_visit_content).text.toString()
        visitAddBean!!.visitAddress =
            findViewById<TextView>(R.id.tv_visit_location).text.toString()
        visitAddBean!!.visitCustomer =
            findViewById<FilterEditText>(R.id.et_visit_customer).text.toString()
        // In modify mode the URLs of kept server images are appended after the newly uploaded
        // ones, so removing an image from the grid removes it from the saved record.
        if (mode != TYPE_ADD) {
            for (i in imageAdapter!!.getImageList()) {
                if (i.mimeType == TYPE_IMAGE_NET) {
                    val picture = WorkBenchVisitPicture()
                    picture.pictureUrl = i.uri.toString()
                    visitAddBean!!.workBenchVisitPictures.add(picture)
                }
            }
        }
        val data = Gson().toJson(visitAddBean)
        val requestData: RequestBody = RetrofitManager.stringToRequestBody(data)
        // An add closes the screen on success. A modify goes back to view mode and calls initView,
        // which fetches the record again by the same id so the screen shows the saved state.
        if (mode == TYPE_ADD) {
            VisitApiManager.visitApi
                .addVisit(requestData).compose(
                    IoMainScheduler()
                ).subscribe(object : ResponseObserver<String>() {
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortShow(errorMsg)
                    }

                    override fun handleData(result: String) {
                        hideLoadingDialog()
                        shortShow(result)
                        finish()
                    }
                })
        } else {
            VisitApiManager.visitApi
                .modifyVisit(requestData).compose(
                    IoMainScheduler()
                ).subscribe(object : ResponseObserver<String>() {
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortShow(errorMsg)
                    }

                    override fun handleData(result: String) {
                        hideLoadingDialog()
                        shortShow(result)
                        mode = TYPE_VIEW
                        // updateUI appends to this list, so it has to be emptied before the reload
                        // that initView triggers.
                        netImageUrls.clear()
                        initView()
                    }
                })
        }
    }

    /**
     * Mode values are compared as literals in onBackPressed, so changing them means updating that
     * check too.
     */
    companion object {
        const val TYPE_ADD = 1 //添加拜访
        const val TYPE_MODIFY = 2 //修改拜访
        const val TYPE_VIEW = 3 //查看拜访
        const val TYPE_KEY = "cur_type"
        const val TYPE_KEY_VISIT_ID = "visit_id"
        /**
         * Marks grid items that already live on the server, so that upload skips them and addVisit
         * resends their URLs.
         */
        const val TYPE_IMAGE_NET = "image_net" //网络图片
    }
}
