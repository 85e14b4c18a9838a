/*
 * Shows one message in detail. The header fields come from the MessageInfo passed in the launching
 * Intent, and the HTML body and attachments come from a network request that also sends isReading.
 * initData must run before initView and start, because both read the lateinit messageInfo. The
 * response handler, the RecyclerView adapter and the download receiver all share the enclosures
 * list. Each one that changes the list or its items then refreshes the adapter. The WebView
 * renders the returned HTML, fits its images to the view width after loading, and hands web links
 * to an external viewer.
 */
package iot.chinamobile.iotchannel.messageModule.activity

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
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.messageModule.api.MessageManager
import iot.chinamobile.iotchannel.messageModule.model.MessageInfo
import iot.chinamobile.iotchannel.releaseModule.adapter.EnclosureAdapter
import iot.chinamobile.iotchannel.releaseModule.model.Enclosure
import iot.chinamobile.iotchannel.releaseModule.model.MessageDetailBean

import java.io.File

class MessageDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * This is set only in initData from the "intent_data" extra. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var messageInfo: MessageInfo
    /**
     * The EnclosureAdapter holds this same list instance. Items must be added in place, not by
     * assigning a new list, or the adapter would not see them.
     */
    private val enclosures = arrayListOf<Enclosure>()

    override fun layoutId(): Int {
        return R.layout.message_detail_activity
    }

    override fun start() {
        // With no user bean the request is skipped, so the body and the attachment list stay
        // empty.
        MyApplication.getInstance().userBean?.let {
            // RetrofitManager.mapToRequestBody turns this map into the request body. It carries
            // isReading = 1 with the announcement id and the user id.
            val paramMap = mutableMapOf<String, Any>()
            paramMap["isReading"] = 1
            paramMap["announcementId"] = messageInfo.announcementId
            paramMap["userUuid"] = it.id
            MessageManager.messageApi.queryAndReadMessage(RetrofitManager.mapToRequestBody(paramMap))
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<MessageDetailBean>() {
                    override fun handleData(data: MessageDetailBean) {
                        // For null or empty attachments the label becomes INVISIBLE, so it still
                        // takes up its space in the layout.
                        if (data.announcementVO.enclosures.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_enclosure_label).visibility = View.INVISIBLE
                        } else {
                            enclosures.addAll(data.announcementVO.enclosures)
                            // An attachment whose name already exists in the public Downloads
                            // folder gets status 2, the same value the download receiver sets. For
                            // example, an enclosure named a.pdf with Downloads/a.pdf present shows
                            // as downloaded before the adapter redraws.
                            enclosures.forEach { enclosure ->
                                if (isFileDownloaded(enclosure.enclosureName)) {
                                    enclosure.downloadStatus = 2
                                }
                            }
                            findViewById<RecyclerView>(R.id.rv_enclosure).adapter?.notifyDataSetChanged()
                        }
                        // Relative references inside the returned HTML resolve against this fixed
                        // base URL. No history URL is passed.
                        findViewById<WebView>(R.id.web_content).loadDataWithBaseURL(
                            "https://manage.portal.example/",
                            data.announcementVO.content,
                            "text/html",
                            "UTF-8",
                            null
                        )
                    }

                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                    }
                })
        }
    }

    override fun initData() {
        messageInfo = intent.getSerializableExtra("intent_data") as MessageInfo
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_action_title).text = "详情"
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_message_title).text = messageInfo.getTitle()
        findViewById<TextView>(R.id.tv_message_creator).text = messageInfo.createUserName
        // The text is cut at the first dot, which drops anything after it. A time with no dot is
        // shown whole.
        findViewById<TextView>(R.id.tv_message_time).text = messageInfo.publishTime.substringBefore(".")
        findViewById<RecyclerView>(R.id.rv_enclosure).apply {
            layoutManager = LinearLayoutManager(this@MessageDetailActivity)
            adapter = EnclosureAdapter(this@MessageDetailActivity, enclosures)
        }
        findViewById<WebView>(R.id.web_content).apply {
            // JavaScript must stay enabled, because adjustImages works by loading a javascript:
            // URL.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // This runs after every page load, so images are resized once the content has
                    // rendered.
                    adjustImages(view!!)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    // http and https URLs open in another app through ACTION_VIEW, and any other
                    // scheme loads in this WebView. Both branches return true, so the WebView's
                    // default handling never runs.
                    return if (url.startsWith("http://") || url.startsWith("https://")) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        true
                    } else {
                        view?.loadUrl(url)
                        true
                    }
                }
            }
        }
    }

    /**
     * 是否该文件已经下载
     */
    private fun isFileDownloaded(fileName: String): Boolean {
        // Only existence by name in the public Downloads directory is checked.
        val f = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            fileName
        )
        return f.exists()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<WebView>(R.id.web_content)?.run {
            destroy()
        }
    }

    private fun adjustImages(webView: WebView) {
        // Sets max-width 100% and auto height on every img element, so wide images scale down and
        // keep their aspect ratio.
        webView.loadUrl(
            "javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  "
                    + "{var img = objs[i];       img.style.maxWidth = '100%'; img.style.height = 'auto';  }})()"
        )
    }

    override fun onResume() {
        super.onResume()
        // Completion broadcasts are received only between onResume and onStop.
        registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(receiver)
    }

    // 下载广播接收器
    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                // A missing id reads as 0. The any check drops ids that match no enclosure on this
                // screen, so first below cannot throw.
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                if (enclosures.any { enclosure -> enclosure.downloadId == downloadId }) {
                    val enclosure = enclosures.first { it.downloadId == downloadId }
                    enclosure.downloadStatus = 2
                    findViewById<RecyclerView>(R.id.rv_enclosure).adapter?.notifyDataSetChanged()
                    val file = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        enclosure.enclosureName
                    )
                    val intent = Intent(Intent.ACTION_VIEW)
                        .setDataAndType(FileProvider.getUriForFile(context, Constact.FILE_PROVIDER_AUTHORITY, file), "*/*")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(intent)
                }
            }
        }
    }

}
