/*
 * Takes a photo through the system camera into a file in the app's external cache, then shows it
 * in the photo view when the camera returns. takePhoto stores the file's path in imagePath before
 * launching the camera, and onActivityResult reads it back, so the two must run in that order. The
 * primary action only shows a toast, and the secondary one closes the screen. The clock label
 * shows the time at which the view was set up.
 */
package iot.chinamobile.iotchannel.attendance.activity

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider

import pritania.kotlin.netlibrary.base.BaseActivity

import com.squareup.picasso.Picasso

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.R.id as ViewIds
import iot.chinamobile.iotchannel.utils.DateUtils

import java.io.File

class ClockInDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Empty until the first capture is started.
     */
    private var imagePath: String = ""

    companion object{
        /**
         * Matched in onActivityResult to pick out the camera's result.
         */
        private const val REQUEST_CODE_CAPTURE=100
    }

    override fun start() {

    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_clock_in_detail
    }

    override fun initView() {
        findViewById<ImageView>(ViewIds.ivPhoto).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tvPrimaryAction).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tvSecondaryAction).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tvTitle).text = "迟到打卡"
        findViewById<TextView>(ViewIds.tvClockTime).text = DateUtils.formatCurrentTime(DateUtils.DEFAULT_TIME_PATTERN)
    }

    private fun takePhoto(){
        val  intent= Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The same file name is used each time, so a new capture replaces the previous one.
        val file= File(application.externalCacheDir,"capture.jpg")
        if (file.exists()){
            file.delete()
        }
        file.createNewFile()
        val uri= FileProvider.getUriForFile(this, Constact.FILE_PROVIDER_AUTHORITY, file)
        imagePath=file.absolutePath
        // The camera app writes to this content URI, so it is given write permission on it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent,REQUEST_CODE_CAPTURE)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; when the load fails, icon_take_photo is shown instead.
        when(requestCode){
            REQUEST_CODE_CAPTURE->{
                //显示捕获的图片
                Picasso.with(this).load(File(imagePath)).error(R.mipmap.icon_take_photo).into(findViewById<ImageView>(ViewIds.ivPhoto))
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            ViewIds.ivBack -> {
                onBackPressed()
            }
            ViewIds.ivPhoto -> {
                //拍照
                takePhoto()
            }
            ViewIds.tvPrimaryAction -> {
                shortShow("打卡成功")
            }
            ViewIds.tvSecondaryAction -> {
                finish()
            }
        }
    }
}
