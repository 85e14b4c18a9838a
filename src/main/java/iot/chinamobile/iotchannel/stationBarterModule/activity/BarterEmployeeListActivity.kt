/*
 * Lets the user pick one colleague from a staff list fetched from the server, filter it by name,
 * and continue to BatchGoodsActivity with that person. start loads the result into both employees
 * and filteredEmployees, and filteredEmployees is the list given to the adapter. Text changes, the
 * search icon and the search key all rebuild filteredEmployees from employees. submitSelection
 * reads the selection flag from employees, refuses the user's own entry, and passes the chosen
 * EmployeeBean on before closing this screen.
 */
package iot.chinamobile.iotchannel.stationBarterModule.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stationBarterModule.api.StationManager
import iot.chinamobile.iotchannel.stationBarterModule.model.EmpResponse
import iot.chinamobile.iotchannel.stockPreOutModule.activity.BatchGoodsActivity
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.EmployeeNameAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import kotlinx.android.synthetic.main.activity_stock_preout_employee_list.*
import java.util.ArrayList

class BarterEmployeeListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Full list from the server; filtering never removes entries from it.
     */
    private var employees: ArrayList<EmployeeBean> = ArrayList()
    /**
     * Given to the adapter in initView and only changed in place through clear and addAll, never
     * reassigned, so notifyDataSetChanged is what refreshes the display.
     */
    private var filteredEmployees: ArrayList<EmployeeBean> = ArrayList()
    override fun layoutId(): Int {
        return R.layout.activity_stock_preout_employee_list
    }

    override fun start() {
        loadEmployees()
    }

    override fun initView() {
        iv_action_back.setOnClickListener(this)
        btnStart.setOnClickListener(this)
        ivSearch.setOnClickListener(this)
        tv_title.text="选择换货人员"
        rvEmployees.layoutManager = LinearLayoutManager(this)
        rvEmployees.adapter = EmployeeNameAdapter(this,filteredEmployees, R.layout.item_stock_preout_employee)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Filters on every keystroke, re-reading the whole text from etSearch rather than
            // using s.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filterEmployees()
            }
        })
    }
    override fun initData() {

    }
    private fun loadEmployees() {
        // The loading dialog is hidden in both the success and the error callback.
        showLoadingDialog("加载中...", false)


        StationManager.getApi().fetchPersons()
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<EmpResponse>() {
                override fun handleData(data: EmpResponse) {
                    hideLoadingDialog()
                    // Both lists receive the same entries, so the first display is unfiltered.
                    employees.addAll(data.list)
                    filteredEmployees.addAll(data.list)
                    rvEmployees.adapter?.notifyDataSetChanged()
                }

                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }
            })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.ivSearch -> filterEmployees()
            R.id.btnStart -> submitSelection()
        }
    }

    private fun filterEmployees() {
        filteredEmployees.clear()
        // The query is trimmed, so empty or whitespace-only input shows everyone.
        val query = etSearch.editableText.toString().trim()
        if (query.isEmpty()) {
            filteredEmployees.addAll(employees)
        } else {
            // Case-sensitive substring match on realName; for example, the query 张 keeps every
            // name containing 张.
            filteredEmployees.addAll(employees.filter { it.realName.contains(query) })
        }
        rvEmployees.adapter?.notifyDataSetChanged()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The search key filters and consumes the event; every other key gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            filterEmployees()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun submitSelection() {
        // Selection is read from employees, not filteredEmployees, so a chosen person still counts
        // while hidden by the filter. If several entries have selected == 1, the first in list
        // order is used.
        val isSelect = employees.find { it.selected == 1 }
        if (isSelect == null) {
            shortShow("请选择调货人员")
            return
        }
        var myInfo = MyApplication.getInstance().userBean
        var item = employees.filter { it.selected == 1 }[0]
        // Stops with a message when the chosen person's id equals the logged-in user's id.
        if (myInfo.id == item.id) {
            shortLongShow("不能和自己的调货")
            return
        }
        var call = Intent(this, BatchGoodsActivity::class.java)
        // Sets the item's mangerStyle from BatchGoodsActivity before sending it as the intent_data
        // extra.
        item.mangerStyle = BatchGoodsActivity.Companion.style()
        call.putExtra("intent_data", item)
        startActivity(call)
        // Closes this picker, so going back from the next screen skips it.
        finish()
    }
}
