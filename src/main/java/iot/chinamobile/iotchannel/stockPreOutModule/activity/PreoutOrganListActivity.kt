/*
 * Lets the user pick one employee from a department-grouped list and hands that employee to the
 * next step. The `StoreBean` read from the intent in `initData` decides several things: the screen
 * title, which server query `start` runs, and where `confirmSelection` sends the chosen
 * `EmployeeBean`. Two `RecyclerView`s share one screen: `lvEmp` lists groups and `lv_employees`
 * lists one group's employees. Tapping a group switches to the employee list and back returns to
 * the groups, with `showingGroups` tracking which one is active. One search box filters whichever
 * list is active, always rebuilding the shown lists in place from the unfiltered copies.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.model.StoreBean
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.EmployeeSingleAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.GroupAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.api.StockPreOutApiManager
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployResponse
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import iot.chinamobile.iotchannel.storeManager.api.StoreManager
import iot.chinamobile.iotchannel.widget.FilterEditText

/**
 * 选择组织员工
 */
class PreoutOrganListActivity : BaseActivity(), View.OnClickListener, GroupAdapter.GroupClickListener {
    private var groupAdapter: GroupAdapter? = null
    private var employeeAdapter: EmployeeSingleAdapter? = null
    /**
     * This is the same list object handed to `GroupAdapter`, so it is only cleared and refilled in
     * place; `notifyDataSetChanged` then shows the new contents.
     */
    private var displayGroups: ArrayList<EmployResponse> = ArrayList()
    /**
     * Holds the unfiltered server groups; `filterGroups` rebuilds `displayGroups` from it, so a
     * search never loses data.
     */
    private val allGroups = ArrayList<EmployResponse>()  // 从API获取的原始数据
    /**
     * Holds the employees of the last tapped group and is the source that `filterEmployees`
     * filters.
     */
    private var groupChildren: ArrayList<EmployeeBean> = ArrayList()
    /**
     * Shared with `employeeAdapter` in the same way `displayGroups` is shared with `groupAdapter`;
     * `confirmSelection` reads the selected employee from this list.
     */
    private var displayEmployees = ArrayList<EmployeeBean>()
    private var storeBean: StoreBean? = null
    private var pendingFlag: Boolean = false
    /**
     * Decides which filter runs on text change or the search key, and whether back closes the
     * screen.
     */
    private var showingGroups = true  // 当前显示的是分组列表还是员工列表

    override fun layoutId(): Int = R.layout.activity_stock_preout_employee

    override fun initView() {
        // If `storeBean` is null or its style matches no branch, the title keeps its layout text.
        when {
            storeBean?.mangerStyle == BatchGoodsActivity.styleNone || storeBean?.mangerStyle == BatchGoodsActivity.styleClaim ->
                findViewById<TextView>(R.id.tv_title).text = "选择领用人员"
            storeBean?.mangerStyle == BatchGoodsActivity.styleReturn ->
                findViewById<TextView>(R.id.tv_title).text = "选择返还人员"
            storeBean?.mangerStyle == -1 ->
                findViewById<TextView>(R.id.tv_title).text = "选择销售人员"
        }
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btnStart).setOnClickListener(this)
        setupGroupList()
        setupEmployeeList()
        // Every keystroke re-runs the filter for the list currently on screen.
        findViewById<FilterEditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (showingGroups) {
                    filterGroups()
                } else {
                    filterEmployees()
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * 设置分组列表
     */
    private fun setupGroupList() {
        findViewById<RecyclerView>(R.id.lvEmp).layoutManager = LinearLayoutManager(this)
        // Passing this activity as the listener routes group taps to `onGroupClick`.
        groupAdapter = GroupAdapter(this, displayGroups, R.layout.layout_item_emp_group, this)
        findViewById<RecyclerView>(R.id.lvEmp).adapter = groupAdapter
    }

    /**
     * 设置员工列表
     */
    private fun setupEmployeeList() {
        findViewById<RecyclerView>(R.id.lv_employees).layoutManager = LinearLayoutManager(this)
        employeeAdapter = EmployeeSingleAdapter(this, displayEmployees, R.layout.item_stock_preout_employee)
        findViewById<RecyclerView>(R.id.lv_employees).adapter = employeeAdapter
    }

    override fun onBackPressed() {
        // When employees are showing, back returns to the groups instead of closing.
        // `filterGroups` reapplies the current search text because the search box is shared
        // between both lists.
        if (!showingGroups) {
            // 从员工列表返回分组列表
            showingGroups = true
            findViewById<RecyclerView>(R.id.lvEmp).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.lv_employees).visibility = View.GONE
            filterGroups()  // 应用当前搜索过滤
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                // The toolbar back arrow follows the same two-level back logic as the system back
                // key.
                onBackPressed()  // 使用返回处理逻辑
            }
            R.id.btnStart -> {
                // 确定选中的Workers
                confirmSelection()
            }
        }
    }

    /**
     * 确认选择并进入下一页
     */
    private fun confirmSelection() {
        // Only employees with `selected == 1` in the currently shown (possibly filtered) list
        // count, and only the first of them is used.
        val selectedWorkers = displayEmployees.filter { it.selected == 1 }
        // The toast appears while the group list is showing, when a search has hidden the employee
        // list, or when nothing is selected.
        if (findViewById<RecyclerView>(R.id.lv_employees).visibility == View.VISIBLE && selectedWorkers.isNotEmpty()) {
            val employeeBean = selectedWorkers[0]
            // `!!` throws if `storeBean` or its `storeId` is null.
            employeeBean.storedId = storeBean?.storeId!!
            var intent: Intent? = null
            // The branch depends on `mangerStyle`. `styleNone` opens `PreoutApplyActivity` without
            // copying the style. Claim and return open `BatchGoodsActivity` with the style copied.
            // -1 hands the employee back to the caller.
            when {
                storeBean?.mangerStyle == BatchGoodsActivity.styleNone -> {
                    intent = Intent(this@PreoutOrganListActivity, PreoutApplyActivity::class.java)
                }
                storeBean?.mangerStyle == BatchGoodsActivity.styleClaim -> {
                    employeeBean.mangerStyle = storeBean?.mangerStyle!!
                    intent = Intent(this@PreoutOrganListActivity, BatchGoodsActivity::class.java)
                }
                storeBean?.mangerStyle == BatchGoodsActivity.styleReturn -> {
                    employeeBean.mangerStyle = storeBean?.mangerStyle!!
                    intent = Intent(this@PreoutOrganListActivity, BatchGoodsActivity::class.java)
                }
                // For -1 no activity is started: the employee travels back in the result intent
                // and this screen closes.
                storeBean?.mangerStyle == -1 -> {
                    employeeBean.mangerStyle = storeBean?.mangerStyle!!
                    val intent1 = Intent(this@PreoutOrganListActivity, BatchGoodsActivity::class.java)
                    intent1.putExtra("intent_data", employeeBean)
                    this@PreoutOrganListActivity.setResult(Activity.RESULT_OK, intent1)
                    this@PreoutOrganListActivity.finish()
                    return
                }
            }
            intent?.putExtra("intent_data", employeeBean)
            startActivity(intent)
            // Reports `RESULT_OK` to whoever started this activity, then closes it so back does
            // not return here.
            this@PreoutOrganListActivity.setResult(Activity.RESULT_OK)
            this@PreoutOrganListActivity.finish()
        } else {
            shortShow("请选择随销人员")
        }
    }

    /**
     * 搜索过滤（单选模式使用）
     */
    private fun filterEmployees() {
        // Rebuilds the shown employees from `groupChildren`. Blank text shows the whole group;
        // otherwise only names containing the text match, case-sensitively.
        displayEmployees.clear()
        if (findViewById<FilterEditText>(R.id.etSearch).editableText.toString().trim().isEmpty()) {
            displayEmployees.addAll(groupChildren)
            findViewById<RelativeLayout>(R.id.mEmptyView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.lv_employees).visibility = View.VISIBLE
        } else {
            val collect = groupChildren.filter {
                it.employeeName.contains(findViewById<FilterEditText>(R.id.etSearch).editableText.toString())
            }
            // An empty match swaps the list for the empty view with a no-results tip.
            if (collect.isEmpty()) {
                findViewById<RelativeLayout>(R.id.mEmptyView).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.lv_employees).visibility = View.GONE
                findViewById<TextView>(R.id.tv_emptyTip).text = "暂无搜索结果"
            } else {
                findViewById<RelativeLayout>(R.id.mEmptyView).visibility = View.GONE
                findViewById<RecyclerView>(R.id.lv_employees).visibility = View.VISIBLE
            }
            displayEmployees.addAll(collect)
        }
        employeeAdapter?.notifyDataSetChanged()
    }

    /**
     * 搜索过滤（分组单选模式使用）
     */
    private fun filterGroups() {
        displayGroups.clear()
        // The trimmed keyword matches an employee's name or number; a null number counts as an
        // empty string.
        val keyword = findViewById<FilterEditText>(R.id.etSearch).editableText.toString().trim()

        if (keyword.isEmpty()) {
            // 搜索框为空，显示全部分组
            displayGroups.addAll(allGroups)
            findViewById<RecyclerView>(R.id.lvEmp).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.mEmptyView).visibility = View.GONE
        } else {
            // 根据关键词过滤员工
            val filteredGroups = ArrayList<EmployResponse>()
            // Each group with matches becomes a new `EmployResponse` holding only those employees,
            // so the groups in `allGroups` stay untouched. For example, a group of 3 where 1 name
            // matches shows as a group of 1, and groups with 0 matches are dropped.
            for (group in allGroups) {
                val filteredEmployees = ArrayList<EmployeeBean>()
                filteredEmployees.addAll(group.employees.filter { employee ->
                    findViewById<FilterEditText>(R.id.etSearch).editableText.toString().trim().let { query ->
                        employee.employeeName.contains(query) ||
                                (employee.employeeNo ?: "").contains(query)
                    }
                })
                // 隐藏没有匹配员工的组
                if (filteredEmployees.isNotEmpty()) {
                    filteredGroups.add(EmployResponse(group.csmDept, filteredEmployees))
                }
            }
            displayGroups.addAll(filteredGroups)

            // 检查是否有结果
            if (displayGroups.isEmpty()) {
                findViewById<RelativeLayout>(R.id.mEmptyView).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.lvEmp).visibility = View.GONE
                findViewById<TextView>(R.id.tv_emptyTip).text = "暂无搜索结果"
            } else {
                findViewById<RelativeLayout>(R.id.mEmptyView).visibility = View.GONE
                findViewById<RecyclerView>(R.id.lvEmp).visibility = View.VISIBLE
            }
        }

        // 刷新适配器数据
        findViewById<RecyclerView>(R.id.lvEmp).adapter?.notifyDataSetChanged()
    }

    /**
     * 点击分组条目，显示该分组下的员工列表（单选模式）
     */
    override fun onGroupClick(childListA: ArrayList<EmployeeBean>) {
        // Copies the tapped group's employees into both lists. The full group shows even if search
        // text is present, until the text changes or the search key is pressed.
        groupChildren.clear()
        groupChildren.addAll(childListA)
        displayEmployees.clear()
        displayEmployees.addAll(childListA)
        employeeAdapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.lvEmp).visibility = View.INVISIBLE
        findViewById<RecyclerView>(R.id.lv_employees).visibility = View.VISIBLE
        // From here on, search and back act on the employee list.
        showingGroups = false
    }

    override fun start() {
        // Style -1 loads all sales staff; any other style loads the store's own employees, which
        // needs a non-null `storeBean`.
        if (storeBean != null && storeBean!!.mangerStyle == -1) {
            loadAllEmployees()
        } else {
            loadStoreEmployees()
        }
    }

    override fun initData() {
        // The cast throws if the `intent_data` extra is missing or is not a `StoreBean`.
        storeBean = this.intent.getSerializableExtra("intent_data") as StoreBean
    }

    private fun loadStoreEmployees() {
        showLoadingDialog("加载中...", false)
        // The store id goes in a request body, so the server returns only this store's grouped
        // employees.
        val params = mapOf("storeId" to storeBean!!.storeId)
        StockPreOutApiManager.stockPreoutApi.selectDomainEmployees(RetrofitManager.mapToRequestBody(params))
                .compose(IoMainScheduler())
                .subscribe(object : ListResponseObserver<EmployResponse>() {
                    // On error the message is shown and the loading dialog closed; both lists stay
                    // as they were.
                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        hideLoadingDialog()
                    }

                    // An empty reply hides the content and shows the tip. Otherwise the data is
                    // added both to `allGroups`, the unfiltered copy that searches start from, and
                    // to `displayGroups` for immediate display without applying any search text.
                    override fun handleData(data: ArrayList<EmployResponse>) {
                        hideLoadingDialog()
                        if (data.isEmpty()) {
                            findViewById<RelativeLayout>(R.id.rlContent).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.mEmptyView).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_emptyTip).text = "暂无随销人员信息"
                        } else {
                            findViewById<RelativeLayout>(R.id.rlContent).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.mEmptyView).visibility = View.GONE
                            allGroups.addAll(data)  // 保存原始数据
                            displayGroups.addAll(data)
                            findViewById<RecyclerView>(R.id.lvEmp).adapter?.notifyDataSetChanged()
                        }
                    }
                })
    }

    private fun loadAllEmployees() {
        showLoadingDialog("加载中...", false)
        // Both query fields are sent as empty strings; narrowing by name or number then happens
        // locally through the search box.
        val params = mapOf("employeeName" to "", "employeeNo" to "")
        StoreManager.storeApi.querySalesStaff(RetrofitManager.mapToRequestBody(params))
                .compose(IoMainScheduler())
                .subscribe(object : ListResponseObserver<EmployResponse>() {
                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        hideLoadingDialog()
                    }

                    // Handles the reply the same way as `loadStoreEmployees`, differing only in
                    // the empty-state tip.
                    override fun handleData(data: ArrayList<EmployResponse>) {
                        hideLoadingDialog()
                        if (data.isEmpty()) {
                            findViewById<RelativeLayout>(R.id.rlContent).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.mEmptyView).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_emptyTip).text = "暂无销售人员信息"
                        } else {
                            findViewById<RelativeLayout>(R.id.rlContent).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.mEmptyView).visibility = View.GONE
                            allGroups.addAll(data)  // 保存原始数据
                            displayGroups.addAll(data)
                            findViewById<RecyclerView>(R.id.lvEmp).adapter?.notifyDataSetChanged()
                        }
                    }
                })
    }

    /**
     * Any `RESULT_OK` from a child activity also closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The hardware search key runs the same filter as typing and is consumed by returning
        // true; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // 搜索键点击事件，执行搜索
            if (showingGroups) {
                filterGroups()
            } else {
                filterEmployees()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
