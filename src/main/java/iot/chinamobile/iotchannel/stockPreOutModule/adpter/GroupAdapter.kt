/*
 * Lists departments with their employee counts and passes a department's employee list to the
 * GroupClickListener when its row is tapped. Departments whose employee list is null or empty are
 * shown as disabled, and a tap on them is ignored.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.adpter

import android.content.Context
import android.widget.RelativeLayout
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployResponse
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import typesupport.ViewHolder

class GroupAdapter(
    context: Context,
    val groups: ArrayList<EmployResponse>,
    layoutId: Int, val listener: GroupClickListener
) : BaseRecyclerAdapter<EmployResponse>(context, groups, layoutId) {

    override fun bindItem(holder: ViewHolder, data: EmployResponse, position: Int) {
        // Shows the employee count, counting a null employee list as zero.
        holder.setText2(R.id.tv_group_name, data.csmDept.name + "(" + (data.employees?.size ?: 0) + "人)")
        // The row container is disabled for a null or empty employee list, which makes it look
        // inactive.
        holder.getView<RelativeLayout>(R.id.rl_group).isEnabled = !(data.employees == null || data.employees.isEmpty())
        holder.setOnItemClickListener {
            // The same null-or-empty check is repeated here, so a tap on an empty department never
            // reaches the listener with a null or empty list.
            if(!(data.employees == null || data.employees.isEmpty())) {
                listener.onGroupClick(data.employees)
            }
        }
    }

    interface GroupClickListener{
        fun onGroupClick(childList: ArrayList<EmployeeBean>)
    }
}
