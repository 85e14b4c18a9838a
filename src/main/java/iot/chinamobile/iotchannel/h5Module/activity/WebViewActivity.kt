/*
 * Hosts one web page for the app. initView builds the page address from intent extras, and
 * setupWebView then configures the WebView and its clients and loads that address. The clients
 * report page titles, load progress and load errors back into the header text, the progress bar
 * and the error panel. Links with special schemes go to the dialer or the login screen, and every
 * other link loads in this WebView; the back key steps through its history before leaving.
 */
package iot.chinamobile.iotchannel.h5Module.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import pritania.kotlin.netlibrary.base.BaseActivity

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.activity.LoginActivityNew

class WebViewActivity : BaseActivity(), View.OnClickListener {

    /**
     * This is the address first loaded, and the refresh button reloads it rather than the page now
     * showing.
     */
    private var fullUrl: String? = ""
    private var title: String? = ""
    /**
     * When false, page titles never replace the header; the title passed in the intent is still
     * shown.
     */
    private var showTitle: Boolean = true
    /**
     * Prefix joined to the path from INTENT_URL; a non-empty INTENT_CODE_SHOP extra replaces it.
     */
    private var baseUrl = "https://apph5.marketing.example/"

    override fun layoutId(): Int {
        return R.layout.activity_webview
    }

    override fun initData() {

    }

    override fun start() {

    }

    override fun initView() {

        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_refresh).setOnClickListener(this)



        // Without a path there is nothing to load, so the screen closes before the WebView is set
        // up.
        if (intent.getStringExtra(INTENT_URL) == null) {
            shortShow("数据异常，请联系管理员")
            finish()
            return
        }
        if (!intent.getStringExtra(INTENT_CODE_SHOP).isNullOrEmpty()) {
            baseUrl = intent.getStringExtra(INTENT_CODE_SHOP)
        }
        // Plain concatenation: prefix "P/" and path "shop/list" give "P/shop/list", so the path
        // needs no leading slash.
        fullUrl = baseUrl + intent.getStringExtra(INTENT_URL)
        // Local file addresses are used whole and skip the prefix.
        if (intent.getStringExtra(INTENT_URL).startsWith("file")) {
            fullUrl = intent.getStringExtra(INTENT_URL)

        }
        showTitle = intent.getBooleanExtra(
            INTENT_SHOW_TITLE,
            true
        )

        title = intent.getStringExtra(INTENT_TITLE)
        if (title != null) {
            findViewById<TextView>(R.id.head_title).text = title
        }


        setupWebView(findViewById<WebView>(R.id.webview), fullUrl, findViewById<ProgressBar>(R.id.progressbar))
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun setupWebView(webView: WebView, url: String?, progressBar: ProgressBar) {



        webView.settings.javaScriptEnabled = true
        webView.requestFocus()
        //允许JS自动打开新窗口
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        //重要，提供JS环境支持
        webView.settings.domStorageEnabled = true
        //不使用缓存
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                progressBar.visibility = View.VISIBLE
                // Each update shows the bar again, so it only disappears once a load reaches 100.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Reads the WebView's own title instead of the parameter and skips values starting
                // with "http", so an address-like title does not replace the header.
                val title = view?.title
                if (title != null && title.isNotEmpty() && showTitle && !title.startsWith("http")) {
                    findViewById<TextView>(R.id.head_title).text = title

                }


            }

            override fun onJsAlert(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                // The alert text becomes a long toast, and confirming the result lets the page
                // script continue; returning true means no dialog is shown.
                Toast.makeText(this@WebViewActivity, message, Toast.LENGTH_LONG).show()
                result.confirm()
                return true
            }
        }
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val title = view?.title
                if (title != null && title.isNotEmpty() && showTitle && !title.startsWith("http")) {
                    findViewById<TextView>(R.id.head_title).text = title
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<View>(R.id.ll_error).visibility = View.INVISIBLE
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // Shows the panel and its refresh button and puts a fixed error text in the
                // header; the panel stays until the next page start or a refresh tap.
                findViewById<View>(R.id.ll_error).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_error).findViewById<TextView>(R.id.tv_refresh).visibility = View.VISIBLE
                findViewById<TextView>(R.id.head_title).text = "网络异常"
            }

            // This always returns true, so this code handles every navigation: "tel:" goes to an
            // external viewer, the logout marker sends the user to login, and anything else loads
            // in this same WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("tel:")) {
                    startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                    return true
                } else if (url.startsWith("sms:action=logout")) {
                    shortShow("登录信息已过期，请重新登录")
                    // CLEAR_TASK with NEW_TASK drops the whole current task, this screen included,
                    // so back cannot return here.
                    val intent = Intent(this@WebViewActivity, LoginActivityNew::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent)
                }else{
                    view.loadUrl(url);
                }

                return true;
            }

        })


        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // Page history is walked first; the activity is only left once history is empty.
        if (findViewById<WebView>(R.id.webview).canGoBack()) {
            findViewById<WebView>(R.id.webview).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.tv_refresh -> {
                // Reloads the first address and hides the error panel before the new load starts.
                findViewById<WebView>(R.id.webview).loadUrl(fullUrl)
                findViewById<View>(R.id.ll_error).visibility = View.INVISIBLE
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<WebView>(R.id.webview).destroy()
    }


    companion object {
        @JvmStatic
        val INTENT_URL = "intent_url"
        @JvmStatic
        val INTENT_TITLE = "intent_title"
        @JvmStatic
        val INTENT_SHOW_TITLE = "intent_show_title"
        @JvmStatic
        val INTENT_CODE_SHOP = "intent_code_shop"
    }
}
