/*
 * Binds community records to RecyclerView rows, with the community name as the title and the
 * joined address as the subtitle. addAreas appends another batch to the adapter's data, and
 * setAreas replaces that data with a new list.
 */
package iot.chinamobile.iotchannel.areaInfoModule.adapter

import android.content.Context

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.model.AreaData

import java.util.ArrayList

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import typesupport.ViewHolder

class AreaDataAdapter(
  mContext: Context,
  listBean: ArrayList<AreaData>,
  layoutId: Int
) :
  BaseRecyclerAdapter<AreaData>(
    mContext,
    listBean, layoutId
  ) {

  private val areas = listBean

  override fun bindItem(holder: ViewHolder, data: AreaData, position: Int) {
    holder.setText2(R.id.tv_area_title, data.communityName)
    // The address parts are joined with no separator, so province A, city B, region C and address
    // D show as ABCD.
    holder.setText2(
      R.id.tv_area_addres,
      data.provinceName + data.cityName + data.regionName + data.address
    )
  }

  fun addAreas(listBean: ArrayList<AreaData>) {
    data.addAll(listBean)
  }

  fun getAreas(): ArrayList<AreaData> {
    return areas
  }

  fun setAreas(listBean: ArrayList<AreaData>) {
    data = listBean
  }
}
