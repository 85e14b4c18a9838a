/*
 * Binds customer records to list rows, with a shortened name plus phone number as the title and
 * the community name below it. replaceCustomers swaps in a new list, and addCustomers appends
 * another batch to the current one.
 */
package iot.chinamobile.iotchannel.areaInfoModule.adapter

import android.content.Context

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.bean.CustomerUserBean

import java.util.ArrayList

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import typesupport.ViewHolder

class CustomerUserAdapter(
  mContext: Context,
  listBean: ArrayList<CustomerUserBean>,
  layoutId: Int
) :
  BaseRecyclerAdapter<CustomerUserBean>(
    mContext,
    listBean, layoutId
  ) {

  override fun bindItem(holder: ViewHolder, data: CustomerUserBean, position: Int) {
    // Long customer names are cut to 12 characters and marked with an ellipsis
    if (data.customName.length > 12) {
      // A 15-character name keeps its first 12 characters, followed by "...", two spaces and the
      // phone number. A name of exactly 12 characters goes to the else branch and is shown
      // unchanged.
      val s = data.customName.substring(0, 12)
      holder.setText2(R.id.tv_area_title, "$s...  ${data.phone}")
    } else {
      holder.setText2(R.id.tv_area_title, "${data.customName}  ${data.phone}")
    }

    holder.setText2(R.id.tv_area_addres, data.communityName)
  }

  fun replaceCustomers(listBean: ArrayList<CustomerUserBean>) {
    // Clearing first empties the old list object itself, so any other holder of that list also
    // sees it empty.
    data.clear()
    data = listBean
  }

  fun addCustomers(listBean: ArrayList<CustomerUserBean>) {
    data.addAll(listBean)
  }
}
