/*
 * Binds manager rows to a label made of name and phone, plus a checkbox that reflects the selected
 * flag. It keeps the list it was built with, so callers can read the selection back through
 * getManagers.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.adapter

import android.content.Context
import androidx.appcompat.widget.AppCompatCheckBox
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.ManagerBean
import typesupport.ViewHolder

class ManagerSelectAdapter(context: Context, list: ArrayList<ManagerBean>, layoutId: Int) :
    BaseRecyclerAdapter<ManagerBean>(context, list, layoutId) {

    private val managers:ArrayList<ManagerBean> = list

    override fun bindItem(holder: ViewHolder, data: ManagerBean, position: Int) {
        // For example, a manager named A with phone 123 is shown as "A(123)".
        holder.setText2(R.id.tvName, "${data.managerName}(${data.managerPhone})")
        // Only a selected value of 1 ticks the box; any other value leaves it unticked.
        holder.getView<AppCompatCheckBox>(R.id.checkbox).isChecked = data.selected == 1
    }

    /**
     * Returns the constructor list itself, not a copy.
     */
    fun getManagers() = managers
}
