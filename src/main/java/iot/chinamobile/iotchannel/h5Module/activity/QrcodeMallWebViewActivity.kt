/*
 * Hosts a WebView that loads a page at a fixed base address plus a relative path from the
 * launching intent, or a path starting with "file" exactly as given. The chrome and view clients
 * push load progress, page titles and load errors into the toolbar views, send "sms:" links to
 * logout or sharing, and load every other link in the same view. A page's file-input request is
 * parked in filePathCallback, a source dialog starts the camera or the gallery, and
 * onActivityResult answers that callback and clears it, so only one request is pending at a time.
 * Sharing parses a shop name and id out of the "sms:" link and sends them as text or as a QR code
 * image through a chooser.
 */
package iot.chinamobile.iotchannel.h5Module.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.FileProvider

import pritania.kotlin.netlibrary.base.BaseActivity

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.activity.LoginActivityNew
import iot.chinamobile.iotchannel.utils.BitmapUtils
import iot.chinamobile.iotchannel.widget.ShareDialog
import iot.chinamobile.iotchannel.widget.ShareOptionDialog

import kotlinx.android.synthetic.main.activity_webview.*

import java.io.File
import java.net.URLDecoder

/**
 * h5公共容器页面，自定义webviews
 */
class QrcodeMallWebViewActivity : BaseActivity(), View.OnClickListener {

    /**
     * The address loaded at start; the refresh button reloads this, not whatever page the user has
     * navigated to since.
     */
    private var url:String? = ""
    private var title: String? = ""
    /**
     * When false, page titles never replace the toolbar text, though a title passed in the intent
     * is still shown.
     */
    private var showTitle: Boolean = true
    private val baseUrl = "https://apph5.marketing.cmtietong.com/"

    override fun layoutId(): Int {
        return R.layout.activity_webview
    }

    override fun start() {}
    override fun initData() {}

    override fun initView() {
        iv_action_back.setOnClickListener(this)
        tv_refresh.visibility = View.INVISIBLE
        tv_refresh.setOnClickListener(this)

        // A relative path such as "a/b.html" is appended to the base address; the next check
        // replaces the result with the raw extra when it begins with "file".
        url = baseUrl + intent.getStringExtra(INTENT_URL)
        if (intent.getStringExtra(INTENT_URL).startsWith("file")) {
            url = intent.getStringExtra(INTENT_URL)
        }
        showTitle = intent.getBooleanExtra(INTENT_SHOW_TITLE, true)
        title = intent.getStringExtra(INTENT_TITLE)

        // Without a title extra the toolbar keeps its layout text until the page reports a title.
        if (title != null){
            tv_action_title.text = title
        }

        configureWebView(webview, url, progressbar)
    }

    /**
     * The WebView's pending file request; it must get exactly one onReceiveValue call and then be
     * nulled, or the page's file input stays blocked.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Content URI the camera writes into; read back in onActivityResult after a successful
     * capture.
     */
    private var captureUri: Uri? = null


    /**
     * Request codes tell onActivityResult whether the result came from the gallery or the camera.
     */
    private val pickRequestCode = 100    // 图库选择
    private val captureRequestCode = 101  // 相机选择


    private fun configureWebView(
        webView: WebView,
        url: String?,
        progressBar: ProgressBar
    ) {
        webView.settings.javaScriptEnabled = true
        webView.requestFocus()
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.domStorageEnabled = true
        // Every load goes to the network, and an https page may not pull http subresources.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                progressBar.visibility = View.VISIBLE
                if (newProgress == 100) {
                    progressBar.visibility = View.INVISIBLE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                val pageTitle = view?.title
                if (pageTitle != null && pageTitle.isNotEmpty()){
                    if (showTitle && !pageTitle.startsWith("http")){
                        tv_action_title.text = pageTitle
                    }
                }
            }

            override fun onShowFileChooser(
                mWebView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // A new request first answers any earlier pending one with null, so that page is
                // not left waiting forever.
                if (this@QrcodeMallWebViewActivity.filePathCallback != null) {
                    this@QrcodeMallWebViewActivity.filePathCallback?.onReceiveValue(null)
                    this@QrcodeMallWebViewActivity.filePathCallback = null
                }
                this@QrcodeMallWebViewActivity.filePathCallback = filePathCallback
                showImageSourceDialog() // 显示选择对话框
                // Returning true means this activity, not the WebView, will deliver the chosen
                // files.
                return true
            }

            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                // Alerts become toasts and are confirmed at once, so the script continues without
                // a modal dialog.
                Toast.makeText(this@QrcodeMallWebViewActivity, message,Toast.LENGTH_LONG).show()
                result.confirm()
                return true
            }
        }

        // 设置默认的 WebViewClient（非 sms: 链接在当前 WebView 打开）
        webView.webViewClient = object : WebViewClient() {
            // Titles are applied again when loading finishes, with the same filters as
            // onReceivedTitle.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val pageTitle = view?.title
                if (pageTitle != null && pageTitle.isNotEmpty()){
                    if (showTitle && !pageTitle.startsWith("http")){
                        tv_action_title.text = pageTitle
                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The error image is hidden at each load start so a successful retry clears it;
                // the refresh button stays visible once shown.
                iv_no_net.visibility = View.INVISIBLE
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // On a load error the error image and refresh button appear and the heading
                // becomes a network-error notice.
                iv_no_net.visibility = View.VISIBLE
                tv_refresh.visibility = View.VISIBLE
                tv_action_title.text = "网络异常"
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // The logout prefix must be tested before the general "sms:" prefix, since it
                // matches both; the cleared task removes this screen.
                if (url.startsWith("sms:action=logout")) { //过期退出登录
                    shortShow("登录信息已过期，请重新登录")
                    val loginIntent = Intent(
                        this@QrcodeMallWebViewActivity,
                        LoginActivityNew::class.java
                    )
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(loginIntent)
                } else if (url.startsWith("sms:")) {
                    // The option the user picks in the dialog is passed to shareShopQrcode as its
                    // position.
                    ShareOptionDialog.Builder(this@QrcodeMallWebViewActivity)
                        .setShareListener {
                            shareShopQrcode(url,it)
                        }
                        .create()
                        .show()
                } else {
                    view.loadUrl(url)
                }
                // Returns true for every link, so all navigation is handled here and ordinary
                // links load through loadUrl.
                return true
            }
        }

        // 加载 URL
        webView.loadUrl(url)
    }

    // 显示图片来源选择对话框
    private fun showImageSourceDialog() {
        ShareDialog.Builder(this)
            .setSourceListener {
                // Option 0 opens the camera and option 1 opens the gallery.
                when(it){
                    0 -> {
                       // 构建文件保存的uri路径
                        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // A fixed name in the external cache is reused, so any earlier capture is
                        // deleted first and the camera gets an empty file.
                        val tempFile = File(externalCacheDir, "capture.jpg")
                        if (tempFile.exists()) {
                            tempFile.delete()
                        }
                        tempFile.createNewFile()
                        //把文件地址转换成Uri格式
                        captureUri = FileProvider.getUriForFile(this, Constact.FILE_PROVIDER_AUTHORITY, tempFile)

                        //设置系统相机拍摄照片完成后图片文件的存放地址
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        startActivityForResult(captureIntent, captureRequestCode) // 请求码区分来源
                    }
                    1 -> {
                        val pickIntent = Intent()
                        pickIntent.action = Intent.ACTION_PICK
                        pickIntent.type = "image/*"
                        startActivityForResult(pickIntent, pickRequestCode) // 请求码区分来源
                    }
                }
            }
            .setCancelListener {
                // 用户取消选择
                filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(Activity.RESULT_CANCELED, null))
                // Cancelling answers the page with a null result and clears the callback, so a
                // later activity result finds nothing to answer.
                filePathCallback = null
            }
            .create()
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // 处理选择图片的结果
        if (requestCode == pickRequestCode) {
            if (filePathCallback == null) {
                return
            }
            // parseResult turns the returned data URI into a one-element array, or null when
            // cancelled.
            filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
            filePathCallback = null
        } else if (requestCode == captureRequestCode) {
            // A cancelled or failed capture answers null before the null check, so the page is
            // released either way.
            if (resultCode != Activity.RESULT_OK) {
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
                return
            }
            if (filePathCallback == null) {
                return
            }
            // The camera returns no useful data, so the URI set before launch is what the page
            // receives.
            filePathCallback?.onReceiveValue(arrayOf(captureUri!!))
            filePathCallback = null
        }
    }

    override fun onBackPressed() {
        // Back first walks the WebView's history and only leaves the screen when none remains.
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.tv_refresh -> {
                // Reloads the start address and hides the error image; onPageStarted would hide it
                // too.
                webview.loadUrl(url)
                iv_no_net.visibility = View.INVISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the WebView's resources once the activity is gone.
        webview.destroy()
    }

    companion object {
        /**
         * Keys of the intent extras read in initView.
         */
        @JvmStatic
        val INTENT_URL = "intent_url"
        @JvmStatic
        val INTENT_TITLE = "intent_title"
        @JvmStatic
        val INTENT_SHOW_TITLE = "intent_show_title"
    }

    private fun shareShopQrcode(url :String, position : Int){
        // Both markers must be present, otherwise the substring calls below would fail to find
        // their bounds.
        if (!url.contains("name=") or !url.contains("qrcodeShopId=")){
            shortShow("数据异常，请稍后再试")
            return
        }
        val content = url.removePrefix("sms:")
        // For "sms:name=Shop%20A&qrcodeShopId=123", content is "name=Shop%20A&qrcodeShopId=123";
        // index 5 skips "name=", giving "Shop%20A", which decodes to "Shop A"; the rest after '&'
        // yields "123". Name must come first with a single '&'.
        val shopNameStr =  content.substring(5,content.indexOf('&'))
        val qrcodeShopId = URLDecoder.decode(shopNameStr, "utf-8")
        val qrcodeShopIdStr = content.substring(content.indexOf('&') + 1)
        val shopId = qrcodeShopIdStr.removePrefix("qrcodeShopId=")
        val share = Intent(Intent.ACTION_SEND)
        // Position 0 shares plain text; any other position shares a QR code image.
        when(position) {
            0 -> {
                share.type = "text/plain"
                share.putExtra(
                    Intent.EXTRA_TEXT, "欢迎光临" +
                            "#" + qrcodeShopId + "#" + shopId
                )
            }
            else ->{
                // The QR code encodes only the shop id and is saved to a file whose path is reused
                // below.
                val bitmap = BitmapUtils.createQrCode(shopId)
                val targetSdkVersion = applicationInfo.targetSdkVersion
                val uri : Uri
                val path = pritania.kotlin.netlibrary.utils.ImageUtils.saveBitmap(bitmap, this, "qrcode")
                if (targetSdkVersion >= 24 && android.os.Build.VERSION.SDK_INT >= 24) {
                    val uristr = MediaStore.Images.Media.insertImage(contentResolver, path,"qrcode",null)
                    if (uristr == null) {
                        shortShow("数据异常，请稍后再试")
                        return
                    }
                    uri = Uri.parse(uristr)
                } else {
                    uri = Uri.fromFile(File(path))
                }
                share.type = "image/*"
                share.putExtra(Intent.EXTRA_STREAM, uri)
            }
        }
        // A chooser lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(share, "分享码店"))
    }

}
