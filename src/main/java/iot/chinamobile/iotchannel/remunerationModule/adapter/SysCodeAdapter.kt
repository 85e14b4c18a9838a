/*
 * Lists SysCode entries, showing each code as the title and its value as the content. Rows have no
 * click handling.
 */
package iot.chinamobile.iotchannel.remunerationModule.adapter

import android.content.Context
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.model.SysCode
import typesupport.ViewHolder

class SysCodeAdapter(
    mContext: Context,
    data: ArrayList<SysCode>,
    layoutId: Int
) : BaseRecyclerAdapter<SysCode>(mContext, data, layoutId){
    override fun bindItem(holder: ViewHolder, data: SysCode, position: Int) {
        // Both fields are written on every bind, so a reused row never shows a previous entry's
        // text.
        holder.setText2(R.id.tv_title, data.code)
        holder.setText2(R.id.tv_content, data.value)
    }

}
