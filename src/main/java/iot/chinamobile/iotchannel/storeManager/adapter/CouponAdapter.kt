/*
 * Binds each CouponBean into a row of the given layout through the shared base recycler adapter,
 * showing only the coupon's name.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import android.content.Context
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.storeManager.model.CouponBean
import typesupport.ViewHolder
import java.util.ArrayList

class CouponAdapter(
    mContext: Context,
    listData: ArrayList<CouponBean>,
    layoutId: Int
) : BaseRecyclerAdapter<CouponBean>(mContext, listData, layoutId) {

    override fun bindItem(
        holder: ViewHolder,
        data: CouponBean,
        position: Int
    ) {
        // Only cashierName is bound, so the supplied layout needs a tv_discount_name TextView.
        holder.getView<TextView>(R.id.tv_discount_name).text = data.cashierName
    }
}
