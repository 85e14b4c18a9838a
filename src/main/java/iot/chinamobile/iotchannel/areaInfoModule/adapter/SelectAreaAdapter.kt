/*
 * Binds communities to rows that show the community name and a checkbox. getSelectAreas returns
 * the list given at construction, whose items carry the selected flags shown in the rows.
 */
package iot.chinamobile.iotchannel.areaInfoModule.adapter

import android.content.Context

import androidx.appcompat.widget.AppCompatCheckBox

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.bean.SelectAreaData

import java.util.ArrayList

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import typesupport.ViewHolder

class SelectAreaAdapter(
  context: Context,
  list: ArrayList<SelectAreaData>,
  layoutId: Int
) : BaseRecyclerAdapter<SelectAreaData>(context, list, layoutId) {

  private val selectAreas = list

  override fun bindItem(holder: ViewHolder, data: SelectAreaData, position: Int) {
    holder.setText2(R.id.tvName, data.communityName)
    val itemCheckBox = holder.getView(R.id.checkbox) as AppCompatCheckBox
    // This is assigned on every bind, not only when true, so a recycled row never keeps a tick
    // from an earlier item. Only selected == 1 counts as ticked.
    itemCheckBox.isChecked = data.selected == 1
  }

  fun getSelectAreas(): ArrayList<SelectAreaData> {
    return selectAreas
  }
}
