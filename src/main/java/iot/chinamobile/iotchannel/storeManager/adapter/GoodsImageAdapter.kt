/*
 * Shows a list of image URL strings as goods images, loading one URL per row into its image view.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import android.content.Context
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import typesupport.ViewHolder

class GoodsImageAdapter(mContext: Context, imageUrlList: ArrayList<String>, layoutId: Int) :
    BaseRecyclerAdapter<String>(mContext, imageUrlList, layoutId) {


    override fun bindItem(holder: ViewHolder, data: String, position: Int) {
        // ic_image_error serves as both placeholder and failure image, so loading and broken URLs
        // look alike.
        holder.loadImageWithPlaceholder(R.id.iv_goods, data, context, R.mipmap.ic_image_error, R.mipmap.ic_image_error)

    }
}
