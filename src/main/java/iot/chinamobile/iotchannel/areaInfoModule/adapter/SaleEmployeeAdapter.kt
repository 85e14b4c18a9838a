/*
 * Binds sales employees to selectable rows, showing each name with its masked phone number in
 * brackets and a checkbox that mirrors the item's selected flag.
 */
package iot.chinamobile.iotchannel.areaInfoModule.adapter

import android.content.Context

import androidx.appcompat.widget.AppCompatCheckBox

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.bean.SaleEmployeeBean
import iot.chinamobile.iotchannel.utils.JsonApkUtils

import java.util.ArrayList

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import typesupport.ViewHolder

class SaleEmployeeAdapter(
  context: Context,
  list: ArrayList<SaleEmployeeBean>,
  layoutId: Int
) : BaseRecyclerAdapter<SaleEmployeeBean>(context, list, layoutId) {

  private val employees = list

  override fun bindItem(holder: ViewHolder, data: SaleEmployeeBean, position: Int) {
    holder.setText2(R.id.tvName, data.employeeName + "(" + JsonApkUtils.maskMobile(data.phone) + ")")
    val itemCheckBox = holder.getView(R.id.checkbox) as AppCompatCheckBox
    // Only a selected value of 1 ticks the box, and 0 or any other value leaves it unticked. The
    // state is set on every bind, so a recycled row never keeps an earlier item's tick.
    itemCheckBox.isChecked = data.selected == 1
  }

  fun getEmployees(): ArrayList<SaleEmployeeBean> {
    return employees
  }
}
