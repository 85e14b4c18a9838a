/*
 * Camera scanner that returns decoded QR or bar codes to its caller. The "intent_data" extra picks
 * one of three modes, and initView hides the radio button the mode rules out. onStart starts the
 * camera and sets the decoder type (QR only, or a custom list of 1D formats), onStop stops it, and
 * onCheckedChanged switches type while the screen is live. A successful decode is split on
 * separators, stripped of a leading byte order mark, deduplicated and returned under
 * "result_qrcode" with RESULT_OK.
 */
package iot.chinamobile.iotchannel.qrcodeModule.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Vibrator
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.utils.StatusBarUtils
import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.widget.DialogHelper
import java.util.EnumMap

/**
 * 扫描二维码/条码
 */
class QRCodeScanActivity :
    BaseActivity(),
    QRCodeView.Delegate,
    View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {

    /**
     * Callers pass one of these three values as the "intent_data" extra; any other value acts like
     * MODE_AUTO in onStart's else branch.
     */
    companion object {
        // 条码扫描模式
        val MODE_BARCODE = 100
        // 二维码扫描模式
        val MODE_QRCODE = 101
        // 二维码+条码模式
        val MODE_AUTO = 102

        // 字节序标记 (BOM)
        private val bomPrefix: String = 0xFEFF.toChar().toString()

        /**
         * Only removes the mark when it is the very first character of the string.
         */
        private fun String.stripBom(): String = removePrefix(bomPrefix)
    }

    /**
     * Tracks the flashlight state so each tap on the light checkbox toggles it.
     */
    private var isLightOpened = false
    /**
     * Set from the launching intent in initView and read again in onStart to decide which decoder
     * to start.
     */
    private var mode = MODE_AUTO

    override fun layoutId(): Int = R.layout.activity_qrcode_scan

    /**
     * Asks for camera access with request code 100, and only when it has not already been granted.
     */
    private fun requestCameraPermission() {
        val cameraGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        )

        if (cameraGranted != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                100
            )
        }
    }

    /**
     * Restricts decoding to five 1D formats through ZXing hints and installs them as a CUSTOM
     * type. Both barcode paths call this after changeToScanBarcodeStyle and before
     * startSpotAndShowRect.
     */
    private fun configureBarcodeFormats() {

        // ZXing 解码 Hints
        val hints = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java).apply {
            // 支持的条码格式
            val barcodeFormats = ArrayList<BarcodeFormat>().apply {
                // Only these formats are tried, so a QR code held up in barcode mode is not
                // decoded.
                add(BarcodeFormat.CODE_128)
                add(BarcodeFormat.CODE_93)
                add(BarcodeFormat.CODE_39)
                add(BarcodeFormat.EAN_8)
                add(BarcodeFormat.EAN_13)
            }

            // 可能的格式
            put(DecodeHintType.POSSIBLE_FORMATS, barcodeFormats)
            // 深度扫描
            put(DecodeHintType.TRY_HARDER, true)
            // 字符编码
            put(DecodeHintType.CHARACTER_SET, "utf-8")
        }

        // CUSTOM makes the view decode with the hints map built above instead of a preset format
        // set.
        findViewById<ZXingView>(iot.chinamobile.iotchannel.R.id.zxingView).setType(BarcodeType.CUSTOM, hints)
    }

    private fun vibrateDevice() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Gives 200 ms of haptic feedback on each successful scan.
        vibrator.vibrate(200)
    }

    /**
     * Sets a dark, half-transparent status bar, registers the decode delegate and click listeners,
     * and applies the mode.
     */
    override fun initView() {
        StatusBarUtils.setStatusBarLightMode(this, false)
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#80000000"))
        val mQRCodeView = findViewById<ZXingView>(iot.chinamobile.iotchannel.R.id.zxingView)
        mQRCodeView.setDelegate(this)
        findViewById<ImageView>(iot.chinamobile.iotchannel.R.id.iv_back).setOnClickListener(this)
        findViewById<CheckBox>(iot.chinamobile.iotchannel.R.id.capture_lights).setOnClickListener(this)
        val scanMode = findViewById<RadioGroup>(iot.chinamobile.iotchannel.R.id.rgScanMode)
        scanMode.setOnCheckedChangeListener(this)
        // When the extra is absent the screen falls back to MODE_AUTO, which leaves both radio
        // buttons visible.
        mode = intent.getIntExtra("intent_data", MODE_AUTO)
        // The change listener is registered first, so checking a button here also runs
        // onCheckedChanged for that choice.
        when (mode) {
            MODE_QRCODE -> {
                val rlOneStripeCode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_oneStripeCode)
                rlOneStripeCode.visibility = View.GONE
                val rlQrcode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_qrcode)
                rlQrcode.isChecked = true
            }
            MODE_BARCODE -> {
                val rlQrcode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_qrcode)
                rlQrcode.visibility = View.GONE
                val rlOneStripeCode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_oneStripeCode)
                rlOneStripeCode.isChecked = true
            }
        }
    }

    override fun initData() {
    }

    /**
     * Handles the user switching between barcode and QR scanning. Each branch changes the scan
     * frame style and the decoder type, then restarts spotting so the new type takes effect.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.rl_oneStripeCode) {
            val rlQrcode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_qrcode)
            // isSelected is set apart from isChecked and is kept in step with the current choice
            // on both buttons.
            rlQrcode.isSelected = false
            val rlOneStripeCode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_oneStripeCode)
            rlOneStripeCode.isSelected = true
            val mQRCodeView = findViewById<ZXingView>(iot.chinamobile.iotchannel.R.id.zxingView)
            mQRCodeView.changeToScanBarcodeStyle()
            configureBarcodeFormats()
            mQRCodeView.startSpotAndShowRect()
        } else if (checkedId == R.id.rl_qrcode) {
            val rlQrcode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_qrcode)
            rlQrcode.isSelected = true
            val rlOneStripeCode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_oneStripeCode)
            rlOneStripeCode.isSelected = false
            val mQRCodeView = findViewById<ZXingView>(iot.chinamobile.iotchannel.R.id.zxingView)
            mQRCodeView.changeToScanQRCodeStyle()
            mQRCodeView.setType(BarcodeType.ONLY_QR_CODE, null)
            mQRCodeView.startSpotAndShowRect()
        }
    }

    /**
     * Back closes the screen without setting a result.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.capture_lights -> { // 闪光灯
                val mQrCodeView = findViewById<ZXingView>(iot.chinamobile.iotchannel.R.id.zxingView)
                if (isLightOpened) {
                    mQrCodeView.closeFlashlight()
                } else {
                    mQrCodeView.openFlashlight()
                }
                // The flag flips after the call, so it always reflects the state just requested.
                isLightOpened = !isLightOpened
            }
        }
    }

    override fun start() {
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    /**
     * Receives decoded text from the scanner view.
     */
    override fun onScanQRCodeSuccess(result: String) {
        vibrateDevice()
        // Trims leading and trailing characters at or below space, then turns commas, semicolons
        // (ASCII or full-width) and line breaks into ASCII commas.
        val sn = result.trim { it <= ' ' }.replace(Regex(""",|，|;|；|\r\n?|\n"""), ",")
        // A result that trims to nothing is not returned; spotting restarts and the screen stays
        // open.
        if (sn.isEmpty()) {
            val mQRCodeView = findViewById<ZXingView>(iot.chinamobile.iotchannel.R.id.zxingView)
            mQRCodeView.startSpotAndShowRect()
            return
        }
        // 去重并拼接
        val resultSnList = sn.stripBom().split(",").distinct().joinToString(",")
        // A fresh intent is used here, so unlike the manual entry screens no launch extras are
        // echoed back.
        val i = Intent()
        i.putExtra("result_qrcode", resultSnList)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    /**
     * Releases the scanner view's resources before the activity itself is torn down.
     */
    override fun onDestroy() {
        val mQrCodeView = findViewById<ZXingView>(iot.chinamobile.iotchannel.R.id.zxingView)
        mQrCodeView.onDestroy()
        super.onDestroy()
    }

    /**
     * Runs on every return to the foreground and pairs with onStop, which stops the camera.
     */
    override fun onStart() {
        super.onStart()
        if (!hasCameraPermission()) {
            // The dialog only informs the user; the camera start below still runs whatever the
            // user decides.
            DialogHelper().createDialog(
                this,
                PermissionDialogCallback(),
                "取消",
                "确定",
                "请设置允许摄像头权限,否则将无法使用扫码功能"
            ).show()
        }
        // In any mode except MODE_BARCODE, a checked QR button forces the QR branch, so in
        // MODE_AUTO the user's last choice survives a stop and restart. Example: MODE_AUTO with QR
        // checked goes to MODE_QRCODE, while MODE_AUTO with barcode checked falls to else.
        when (if (mode != MODE_BARCODE && findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_qrcode).isChecked) MODE_QRCODE else mode) {
            MODE_QRCODE -> {
                val rlQrcode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_qrcode)
                rlQrcode.isSelected = true
                val rlOneStripeCode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_oneStripeCode)
                rlOneStripeCode.isSelected = false
                val mQRCodeView = findViewById<ZXingView>(iot.chinamobile.iotchannel.R.id.zxingView)
                // The camera is started first; style, decoder type and spotting are then applied
                // in that order.
                mQRCodeView.startCamera()
                mQRCodeView.changeToScanQRCodeStyle()
                mQRCodeView.setType(BarcodeType.ONLY_QR_CODE, null)
                mQRCodeView.startSpotAndShowRect()
            }
            MODE_BARCODE -> {
                val rlQrcode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_qrcode)
                rlQrcode.isSelected = false
                val rlOneStripeCode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_oneStripeCode)
                rlOneStripeCode.isSelected = true
                val mQRCodeView = findViewById<ZXingView>(iot.chinamobile.iotchannel.R.id.zxingView)
                mQRCodeView.startCamera()
                mQRCodeView.changeToScanBarcodeStyle()
                configureBarcodeFormats()
                mQRCodeView.startSpotAndShowRect()
            }
            else -> {
                val rlQrcode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_qrcode)
                rlQrcode.isSelected = false
                val rlOneStripeCode = findViewById<RadioButton>(iot.chinamobile.iotchannel.R.id.rl_oneStripeCode)
                rlOneStripeCode.isSelected = true
                val mQRCodeView = findViewById<ZXingView>(iot.chinamobile.iotchannel.R.id.zxingView)
                mQRCodeView.startCamera()
                mQRCodeView.changeToScanBarcodeStyle()
                configureBarcodeFormats()
                mQRCodeView.startSpotAndShowRect()
            }
        }
    }

    /**
     * Stops the camera whenever the screen leaves the foreground; onStart starts it again.
     */
    override fun onStop() {
        val mQRCodeView = findViewById<ZXingView>(iot.chinamobile.iotchannel.R.id.zxingView)
        mQRCodeView.stopCamera()
        super.onStop()
    }

    /**
     * Asks only whether CAMERA is granted right now, without prompting the user.
     */
    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }
}
