/*
 * Shows a web page in a WebView, taking the URL and title from intent extras, and hands the page's
 * file-input requests to the system image picker. initView reads the extras and calls
 * loadWebContent, which configures the WebView and installs a chrome client and a view client
 * before loading the URL. onShowFileChooser stores the page's callback in fileUploadCallback and
 * opens the picker. onActivityResult then answers that callback and clears it. The error layout
 * appears through onReceivedError and is hidden again when a page starts or when refresh is
 * tapped.
 */
package iot.chinamobile.iotchannel.h5Module.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import pritania.kotlin.netlibrary.base.BaseActivity

import com.nanchen.compresshelper.StringUtil

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.activity.LoginActivityNew

/**
 * H5页面, 处理文件上传
 */

class FileWebViewActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the WebView's pending file callback from onShowFileChooser until onActivityResult
     * answers it. It is set back to null after each answer, so a later result cannot reach an old
     * callback.
     */
    private var fileUploadCallback: ValueCallback<Array<Uri?>>? = null
    private var url: String? = ""
    /**
     * onActivityResult matches this request code to tell the picker's result apart from any other
     * result.
     */
    private val fileChooserRequestCode = 1
    private var title: String? = ""

    companion object {
        private val INTENT_URL_KEY = "intent_url"
        private val INTENT_TITLE_KEY = "intent_title"

        @JvmStatic
        fun getINTENT_TITLE(): String {
            return INTENT_TITLE_KEY
        }

        @JvmStatic
        fun getINTENT_URL(): String {
            return INTENT_URL_KEY
        }
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_refresh).setOnClickListener(this)
        url = intent.getStringExtra(INTENT_URL_KEY)
        if (StringUtil.isEmpty(url)) {
            shortShow("数据异常，请联系管理员")
            finish()
        }
        title = intent.getStringExtra(INTENT_TITLE_KEY)
        // The extra title is shown only until the page supplies its own title: onReceivedTitle and
        // onPageFinished both replace it.
        if (title != null) {
            findViewById<TextView>(R.id.tv_title).setText(title)
        }
        loadWebContent(findViewById(R.id.webview), url, findViewById(R.id.progressbar))
    }

    override fun layoutId(): Int {
        return R.layout.activity_webview
    }

    override fun start() {

    }

    override fun initData() {

    }


    private var pendingProgress = 0

    private fun loadWebContent(webView: WebView, url: String?, progressBar: ProgressBar) {
        webView.settings.javaScriptEnabled = true                       //设置支持javascript脚本
        webView.requestFocus()
        @Suppress("DEPRECATION")
        webView.settings.javaScriptCanOpenWindowsAutomatically = true   //是否支持通过JS打开新的窗口 仅控制window.Open（）事件
        webView.settings.domStorageEnabled = true
        // LOAD_NO_CACHE fetches every resource from the network and ignores cached copies, so each
        // visit shows fresh content.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.allowContentAccess = true
        // File URLs may be opened, but the next two settings stop a file page from reading other
        // files or content from other origins.
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false

        @Suppress("DEPRECATION")
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar is shown on every progress event and hidden at 100. For example, 35
                // shows the bar at 35 percent, and 100 hides it.
                progressBar.progress = newProgress
                progressBar.visibility = View.VISIBLE
                if (newProgress == 100) {   //加载完成 隐藏进度条
                    progressBar.visibility = View.GONE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                findViewById<TextView>(R.id.tv_title).text = view?.title
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri?>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true tells the WebView that the app has taken the callback and will
                // answer it in onActivityResult.
                fileUploadCallback = filePathCallback
                launchFileChooser()
                return true
            }

            // The alert message appears as a long Toast. Returning true marks the alert as
            // handled, and confirm() lets the page's script continue.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                Toast.makeText(this@FileWebViewActivity, message, Toast.LENGTH_LONG).show()
                // 已用Toast代替弹窗，需结束JS的alert调用
                result.confirm()
                return true
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<TextView>(R.id.tv_title).text = view?.title
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<View>(R.id.layout_error).visibility = View.INVISIBLE
            }

            // This older overload, which receives an error code, shows the error layout with its
            // refresh button and replaces the title.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                findViewById<View>(R.id.layout_error).visibility = View.VISIBLE
                findViewById<View>(R.id.layout_error).findViewById<TextView>(R.id.tv_refresh).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).text = "网络异常"
            }

            // The close prefix finishes the activity. A "tel:" URL is handed to the system through
            // ACTION_VIEW. The logout prefix shows a message and starts login in a new, cleared
            // task, so Back cannot return here. Every other URL loads in this same WebView, so
            // links do not open an outside browser.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("sms:action=close")) {
                    finish()
                } else if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    this@FileWebViewActivity.startActivity(intent)
                    return true
                } else if (url.startsWith("sms:action=logout")) {
                    shortShow("登录信息已过期，请重新登录")
                    val intent = Intent(this@FileWebViewActivity, LoginActivityNew::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    this@FileWebViewActivity.startActivity(intent)
                    return true
                }


                view.loadUrl(url)
                return true
            }
        }
        webView.loadUrl(url)
    }

    /**
     * 启动文件选择器
     */
    private fun launchFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), fileChooserRequestCode)
    }

    /**
     * On RESULT_OK for this request, the callback gets an array holding the single picked Uri,
     * which may itself be null, and is then cleared. Because of that clearing, the second block
     * runs only on cancel or on another request code. There it passes null, which tells the page
     * that nothing was chosen. Example: RESULT_CANCELED skips the first block and sends null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == fileChooserRequestCode && resultCode == Activity.RESULT_OK) {
            // 选择文件后处理上传逻辑
            if (fileUploadCallback != null) {
                fileUploadCallback!!.onReceiveValue(arrayOf(data?.data))
                fileUploadCallback = null
            }
        }
        // 取消或拒绝时关闭上传控件
        if (fileUploadCallback != null) {
            fileUploadCallback!!.onReceiveValue(null)
            fileUploadCallback = null
        }
    }

    /**
     * Back walks back through the WebView's history first and leaves the activity only when no
     * earlier page is left.
     */
    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.webview)
        if (webView.canGoBack()) {
            webView.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                // The back icon goes through onBackPressed, so it follows the same history rule as
                // the system Back key.
                onBackPressed()
            }

            R.id.tv_refresh -> {
                // Refresh reloads the URL from the intent, not the page that failed.
                findViewById<WebView>(R.id.webview).loadUrl(url)
                findViewById<View>(R.id.layout_error).visibility = View.INVISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the WebView's resources once the activity is being destroyed.
        findViewById<WebView>(R.id.webview).destroy()
    }
}
