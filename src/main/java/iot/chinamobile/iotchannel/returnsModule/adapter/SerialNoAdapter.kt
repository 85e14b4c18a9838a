/*
 * Lists serial numbers as rows, each showing a descending index, the code and a status label that
 * can be changed through a popup or removed with a delete button. The two status choices are built
 * once in init and shared by every row's popup. Picking a choice writes its code into the backing
 * list item and its label straight into the row, without a rebind.
 */
package iot.chinamobile.iotchannel.returnsModule.adapter

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.model.SerialNo
import iot.chinamobile.iotchannel.returnsModule.model.SysCode
import iot.chinamobile.iotchannel.widget.SpinnerPopupHelper
import typesupport.ViewHolder

class SerialNoAdapter(context: Activity, list: ArrayList<SerialNo>, layoutId: Int) :
    BaseRecyclerAdapter<SerialNo>(context, list, layoutId) {

    /**
     * Fixed choices with codes "1" and "2", handed to the popup as its option list each time it
     * opens.
     */
    private val statusOptions: ArrayList<SysCode> = ArrayList()

    /**
     * Created once in init and reused for every row's status tap.
     */
    private var statusPopup: SpinnerPopupHelper? = null

    init {
        statusPopup = SpinnerPopupHelper(context)
        statusOptions.add(SysCode("1", "良品"))
        statusOptions.add(SysCode("2", "坏货"))
    }

    private fun showStatusPopup(holder: ViewHolder, position: Int, v: View) {
        val popupWindow = statusPopup?.showRightSpinner(
            object : SpinnerPopupHelper.SysCodeClickListener {
                override fun onClickComplete(sysCode: SysCode) {
                    // Stores the code in the list item so later rebinds show the same label, and
                    // updates the visible text directly because no notify call follows.
                    data[position].goodsStatusSign = sysCode.code
                    holder.setText2(R.id.tv_good_status, sysCode.value)
                }
            }, statusOptions
        )
        // Anchors the popup under the status label itself rather than under the tapped view v.
        popupWindow?.showAsDropDown(holder.getView(R.id.tv_good_status))
    }

    private fun onDeleteClick(item: SerialNo, v: View) {
        // Removes the item by equality, then redraws all rows so the countdown numbers in
        // tv_serial_number are recomputed.
        data.remove(item)
        notifyDataSetChanged()
    }

    override fun bindItem(holder: ViewHolder, data: SerialNo, position: Int) {
        // Numbers rows counting down: with 3 items, positions 0, 1 and 2 show 3, 2 and 1.
        holder.setText2(R.id.tv_serial_number, (this.data.size - position).toString())
        holder.setText2(R.id.tv_sn_code, data.serialNo)
        // Any code other than "1", including null, shows the second label.
        holder.setText2(R.id.tv_good_status, if (data.goodsStatusSign == "1") "良品" else "坏货")
        holder.getView<TextView>(R.id.tv_sn_code).setTextIsSelectable(true)
        holder.getView<TextView>(R.id.tv_good_status)
            .setOnClickListener { v: View -> showStatusPopup(holder, position, v) }
        holder.getView<Button>(R.id.btn_delete)
            .setOnClickListener { v: View -> onDeleteClick(data, v) }
    }
}
