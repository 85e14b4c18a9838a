/*
 * Adapter that puts each StoreNameBean's deptName into the btnName view of the caller-supplied
 * layout. It works the same way as StoreAdapter but reads a different field.
 */
package iot.chinamobile.iotchannel.homeModule.adapter

import android.content.Context
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.storeManager.model.StoreNameBean
import java.util.ArrayList
import typesupport.ViewHolder

class StoreNameAdapter(mContext: Context, data: ArrayList<StoreNameBean>, mLayoutId: Int) : BaseRecyclerAdapter<StoreNameBean>(mContext, data, mLayoutId) {
    override fun bindItem(holder: ViewHolder, data: StoreNameBean, position: Int) {

        holder.setText2(R.id.btnName,data!!.deptName)

    }

}
