/*
 * Binds message attachment rows and drives their downloads through the system DownloadManager.
 * Each row's look and tap action depend on the item's downloadStatus. Status 0 starts a download,
 * status 1 shows progress text and ignores taps, and status 2 opens the saved file or offers a new
 * download from the status label. startDownload enqueues the request and writes the id and status
 * 1 back onto the same Enclosure object. The caller then calls notifyDataSetChanged so the row
 * rebinds in its new state.
 */
package iot.chinamobile.iotchannel.releaseModule.adapter

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import pritania.kotlin.netlibrary.utils.SpUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.releaseModule.model.Enclosure
import typesupport.ViewHolder
import java.io.File
import java.text.DecimalFormat

class EnclosureAdapter(mContext: Context, mData: ArrayList<Enclosure>) :
    BaseRecyclerAdapter<Enclosure>(mContext, mData, R.layout.layout_item_message_attachment) {

    override fun bindItem(holder: ViewHolder, data: Enclosure, position: Int) {
        holder.setText2(R.id.tvName, data.enclosureName)
        holder.setText2(R.id.tvSize, formatSize(data.size))
        // Reset first because holders are recycled. A row last bound in status 2 would otherwise
        // stay clickable, and its old listener would fire for a different item.
        holder.getView<TextView>(R.id.tvStatus).isClickable = false
        // 0: not downloaded, 1: downloading, 2: downloaded
        when (data.downloadStatus) {
            0 -> {
                holder.setVisibility(R.id.tvStatus, View.INVISIBLE)
                holder.setVisibility(R.id.imageDownload, View.VISIBLE)
            }
            1 -> {
                holder.setVisibility(R.id.tvStatus, View.VISIBLE)
                holder.getView<TextView>(R.id.tvStatus).text = "下载中..."
                holder.setVisibility(R.id.imageDownload, View.INVISIBLE)
            }
            2 -> {
                holder.setVisibility(R.id.tvStatus, View.VISIBLE)
                holder.getView<TextView>(R.id.tvStatus).text = "重新下载"
                holder.getView<TextView>(R.id.tvStatus).isClickable = true
                holder.setVisibility(R.id.imageDownload, View.INVISIBLE)
                // Downloads again to the same destination name, and notifyDataSetChanged rebinds
                // so this row switches to the downloading state.
                holder.getView<TextView>(R.id.tvStatus).setOnClickListener {
                    startDownload(data)
                    notifyDataSetChanged()
                }
            }
        }

        holder.setOnItemClickListener {
            when (data.downloadStatus) {
                0 -> {
                    startDownload(data)
                    notifyDataSetChanged()
                }
                2 -> {
                    // Rebuilds the path that startDownload passed to
                    // setDestinationInExternalPublicDir, so the two must stay in step on folder
                    // and enclosureName.
                    val file = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        data.enclosureName
                    )
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW)
                            .setDataAndType(FileProvider.getUriForFile(context, Constact.FILE_PROVIDER_AUTHORITY, file), "*/*")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    )
                }
            }
        }
    }

    private fun startDownload(data: Enclosure) {
        val downloadManager =
            context.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request =
            DownloadManager.Request(Uri.parse(Constact.getBaseUrl() + "image/" + data.enclosureUrl))
        // Passes along the authorization value saved in SpUtils under login_user_authorization.
        request.addRequestHeader("Authorization", SpUtils.getString("login_user_authorization"))
        request.setTitle(data.enclosureName)
        request.setDescription("下载中...")
        request.allowScanningByMediaScanner()
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            data.enclosureName
        )
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The status becomes 1 only here, after enqueue returns, and the returned id is kept on
        // the item.
        data.downloadId = downloadManager.enqueue(request)
        data.downloadStatus = 1
    }

    /**
     * Scales bytes by powers of 1024 and keeps two decimals. For example, 1536 gives 1.50KB and
     * 500 gives 500.00B, while zero is special-cased to 0B.
     */
    private fun formatSize(fileS: Long): String {
        val df = DecimalFormat("#.00")
        val fileSizeString = if (fileS == 0.toLong()) {
            "0B"
        } else if (fileS < 1024) {
            df.format(fileS.toDouble()) + "B"
        } else if (fileS < 1048576) {
            df.format(fileS.toDouble() / 1024) + "KB"
        } else if (fileS < 1073741824) {
            df.format(fileS.toDouble() / 1048576) + "MB"
        } else {
            df.format(fileS.toDouble() / 1073741824) + "GB"
        }
        return fileSizeString
    }
}
