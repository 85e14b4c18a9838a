/*
 * Shows one release notice. The ReleaseInfo passed in the intent fills the title, creator and
 * time, and start() then fetches the notice by id and renders its HTML content in a WebView.
 * initView reads releaseInfo, so it depends on initData having set it first. Tapped http and https
 * links open in the device browser. A download-complete receiver, active between onResume and
 * onStop, updates the matching enclosure and opens the saved file through a FileProvider.
 */
package iot.chinamobile.iotchannel.releaseModule.activity

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.releaseModule.adapter.EnclosureAdapter
import iot.chinamobile.iotchannel.releaseModule.api.ReleaseManager
import iot.chinamobile.iotchannel.releaseModule.model.Enclosure
import iot.chinamobile.iotchannel.releaseModule.model.ReleaseInfo
import java.io.File

class ReleaseDetailActivity : BaseActivity(), View.OnClickListener {
    override fun layoutId(): Int {
        return R.layout.message_detail_activity
    }

    /**
     * Set in initData from the intent extra and read by initView and start; reading it before it
     * is set throws.
     */
    private lateinit var releaseInfo: ReleaseInfo

    /**
     * The same list instance is shared by the EnclosureAdapter and the download receiver, which
     * changes items in place and then refreshes the adapter.
     */
    private var enclosures = arrayListOf<Enclosure>()

    override fun initData() {
        // The cast throws if the extra is missing or is not a ReleaseInfo.
        releaseInfo = intent.getSerializableExtra("intent_data") as ReleaseInfo

        // The divider, label and list of enclosures are all hidden up front.
        findViewById<View>(R.id.enclosureDivider).visibility = View.GONE
        findViewById<TextView>(R.id.tv_enclosure_label).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_enclosure).visibility = View.GONE
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_action_title).text = "发版通知"
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_message_title).text = "【发版通知】${releaseInfo.title}"
        findViewById<TextView>(R.id.tv_message_creator).text = releaseInfo.creatorName
        // Drops fractional seconds and the 'T' separator, so yyyy-MM-ddTHH:mm:ss.SSS becomes
        // yyyy-MM-dd HH:mm:ss; a string without a dot is kept whole apart from the replace.
        findViewById<TextView>(R.id.tv_message_time).text =
            releaseInfo.createTime.substringBefore(".").replace("T", " ")
        findViewById<RecyclerView>(R.id.rv_enclosure).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_enclosure).adapter = EnclosureAdapter(this, enclosures)

        // JavaScript must be on for the image-scaling script injected after each page load.
        findViewById<WebView>(R.id.web_content).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.web_content).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.web_content).settings.mixedContentMode =
            WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        findViewById<WebView>(R.id.web_content).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every page finish, so images in the loaded HTML are capped at the
                // view width.
                injectImageScaling(view!!)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                // Both branches return true, so the WebView never navigates on its own: web links
                // leave the app and other schemes are loaded explicitly.
                return if (url.startsWith("http://") || url.startsWith("https://")) {
                    // 使用手机自带浏览器打开url
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    true
                } else {
                    // 在WebView中打开url
                    view?.loadUrl(url)
                    true
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<WebView>(R.id.web_content)?.destroy()
    }

    /**
     * Each onResume registers the receiver and each onStop removes it, so download completions
     * while the activity is stopped are not seen here.
     */
    override fun onResume() {
        super.onResume()
        // 注册广播接收器
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        registerReceiver(receiver, filter)
    }

    override fun onStop() {
        super.onStop()
        // 取消注册广播接收器
        unregisterReceiver(receiver)
    }

    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context, intent: Intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                // Completions for download ids not held by any enclosure are ignored by the check
                // below; 0 is the fallback when the extra is absent.
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                if (enclosures.none { it.downloadId == downloadId }) return
                val enclosure = enclosures.first { it.downloadId == downloadId }
                enclosure.apply {
                    // The status is set to 2 in place, and notifyDataSetChanged redraws the list
                    // with it.
                    downloadStatus = 2
                }
                findViewById<RecyclerView>(R.id.rv_enclosure).adapter?.notifyDataSetChanged()
                // The file is looked up by enclosureName in the public Downloads folder, so the
                // download must have been saved there under that exact name.
                val file = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    enclosure.enclosureName
                )

                val pendingIntent = Intent(Intent.ACTION_VIEW).setDataAndType(
                    FileProvider.getUriForFile(context, Constact.FILE_PROVIDER_AUTHORITY, file),
                    "*/*"
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // If no installed app can handle the intent, startActivity throws
                // ActivityNotFoundException.
                startActivity(pendingIntent)
            }
        }
    }

    override fun start() {
        // The loading dialog is hidden in both the error and the success callbacks.
        showLoadingDialog("查询中", false)
        // The notice is fetched again by id, and the page body comes from this response rather
        // than from the intent extra.
        ReleaseManager.releaseApi.readNotice(releaseInfo.id, "EMPLOYEE_APP")
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ReleaseInfo>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: ReleaseInfo) {
                    hideLoadingDialog()
                    // Loading with a base URL instead of plain loadData lets relative image and
                    // link paths in the content resolve against that host.
                    findViewById<WebView>(R.id.web_content).loadDataWithBaseURL(
                        "https://manage.marketing.example/",
                        data.content,
                        "text/html",
                        "UTF-8", null
                    )
                }
            })
    }

    /**
     * Only checks that a file with this name exists in public Downloads, not that it is complete.
     */
    private fun isFileDownloaded(fileName: String): Boolean {
        return File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ), fileName
        ).exists()
    }

    /**
     * Runs a javascript: URL that sets every img to max-width 100% and height auto, so wide images
     * fit the screen without distortion; this relies on JavaScript being enabled in initView.
     */
    private fun injectImageScaling(webView: WebView) {
        val css = "javascript:(function(){" +
                "var objs = document.getElementsByTagName('img');" +
                " for(var i=0;i<objs.length;i++)  " +
                "{var img = objs[i];       " +
                "img.style.maxWidth = '100%'; " +
                "img.style.height = 'auto';  " +
                "}" +
                "})()"
        webView.loadUrl(css)
    }
}
