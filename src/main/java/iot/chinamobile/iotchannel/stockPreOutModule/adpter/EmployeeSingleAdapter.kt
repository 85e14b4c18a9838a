/*
 * Keeps a single-choice employee list in which each row reads like name(number) and has a
 * checkbox. A click on a row clears every other selected flag, sets the clicked one and redraws
 * all rows.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.adpter

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatCheckBox
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import typesupport.ViewHolder

class EmployeeSingleAdapter(context: Context, val employees: ArrayList<EmployeeBean>, layoutId :Int) : BaseRecyclerAdapter<EmployeeBean>(context, employees, layoutId) {

    @SuppressLint("NotifyDataSetChanged")
    override fun bindItem(holder: ViewHolder, data: EmployeeBean, position: Int) {
        // For example, employeeName Li and employeeNo 007 display as Li(007).
        holder.setText2(R.id.tvName, data.employeeName + "(" + data.employeeNo + ")")
        holder.getView<AppCompatCheckBox>(R.id.checkbox).isChecked = data.selected == 1

        // Resetting every flag first means a click on the row that is already selected leaves it
        // selected, and exactly one flag ends up as 1.
        holder.setOnItemClickListener {
            for (employee in employees) {
                employee.selected = 0
            }
            data.selected = 1

          notifyDataSetChanged()
        }
    }
}
