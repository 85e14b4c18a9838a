/*
 * Shows employees by real name with a checkbox and keeps at most one of them selected, using each
 * bean's selected flag (1 for selected, 0 otherwise).
 */
package iot.chinamobile.iotchannel.stockPreOutModule.adpter

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatCheckBox
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import typesupport.ViewHolder

class EmployeeNameAdapter(context: Context, val employees: ArrayList<EmployeeBean>, layoutId :Int) : BaseRecyclerAdapter<EmployeeBean>(context, employees, layoutId) {

    @SuppressLint("NotifyDataSetChanged")
    override fun bindItem(holder: ViewHolder, data: EmployeeBean, position: Int) {
        holder.setText2(R.id.tvName, data.realName )
        // The checkbox state is read only from the flag, so a recycled row always shows the
        // current model value.
        holder.getView<AppCompatCheckBox>(R.id.checkbox).isChecked = data.selected == 1

        // A click clears every employee's flag, marks the clicked one and then redraws the whole
        // list so the previous choice is unchecked.
        holder.setOnItemClickListener {
            for (employee in employees) {
                employee.selected = 0
            }
            data.selected = 1

          notifyDataSetChanged()
        }
    }
}
