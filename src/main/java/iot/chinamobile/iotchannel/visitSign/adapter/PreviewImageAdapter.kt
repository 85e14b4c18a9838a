/*
 * Shows server images in a list by joining the base URL, "image" and each stored path. Tapping an
 * item opens that image in a fullscreen dialog, and tapping the dialog closes it.
 */
package iot.chinamobile.iotchannel.visitSign.adapter

import android.app.ActionBar
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.squareup.picasso.Picasso
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import typesupport.ViewHolder

class PreviewImageAdapter(mContext: Context, imageList: ArrayList<String>, itemLayoutId: Int) : BaseRecyclerAdapter<String>(mContext, imageList, itemLayoutId) {

    override fun bindItem(holder: ViewHolder, data: String, position: Int) {
        // A null base URL becomes an empty string, so the stored path is then loaded as given.
        val baseUrl = Constact.getBaseUrl() ?: ""
        val imageView = holder.getView(R.id.fiv) as ImageView
        Picasso.with(context).load(baseUrl + "image" + data).error(R.mipmap.ic_image_error).into(imageView)
        holder.itemView.setOnClickListener {
            // show the image full screen, tap to close
            val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            val imageView = android.widget.ImageView(context)
            imageView.layoutParams = android.app.ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.MATCH_PARENT)
            Picasso.with(context).load(baseUrl + "image" + data).error(R.mipmap.ic_image_error).into(imageView)
            dialog.setContentView(imageView)
            dialog.show()
            // The dialog has no other close control, so this tap listener is how it closes.
            imageView.setOnClickListener {
                dialog.dismiss()
            }
        }
    }
}
