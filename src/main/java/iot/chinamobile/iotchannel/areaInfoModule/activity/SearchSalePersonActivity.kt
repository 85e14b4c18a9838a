/*
 * Lets the user search sales employees in their department by name or phone number, page through
 * the results and pick one to return to the calling screen. initView wires up the search field and
 * buttons, builds a swipe-refresh list inside a SmartRecyclerView and starts the first load. The
 * SmartRecyclerView, registered with this activity as its load listener, calls onLoad with a page
 * number. onLoad posts a query and then fills or extends the shared employees list that the
 * adapter displays. Tapping a row marks it as the one selected entry, and confirming returns it
 * under "selectEmp" with a result code chosen by selectMode.
 */
package iot.chinamobile.iotchannel.areaInfoModule.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.activity.SearchSalePersonViewIds as ViewIds
import iot.chinamobile.iotchannel.areaInfoModule.adapter.SaleEmployeeAdapter
import iot.chinamobile.iotchannel.areaInfoModule.api.AreaManager
import iot.chinamobile.iotchannel.areaInfoModule.bean.SaleEmployeeBean
import iot.chinamobile.iotchannel.areaInfoModule.bean.SaleEmployeePageBean
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.DividerItemDecoration

class SearchSalePersonActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener {

    /**
     * Values expected in the "intent_data" extra; onClick compares selectMode against the literals
     * 1 and 2 rather than these names.
     */
    companion object {
        const val SELECT_SALE_PERSON = 1
        const val SELECT_INSTALL_PERSON = 2
    }

    /**
     * Nullable because it is only assigned in initView; the response callbacks reach it with safe
     * calls.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * 营销人员列表
     */
    private var employees = arrayListOf<SaleEmployeeBean>()
    /**
     * List适配器
     */
    private val itemAdapter by lazy { SaleEmployeeAdapter(this, employees, R.layout.item_stock_preout_employee) }

    /**
     * 来源：1营销人员；2安装人员
     */
    private var selectMode: Int = 1
    /**
     * 查询关键词
     */
    private var searchKeyword = ""

    override fun initView() {
        findViewById<EditText>(ViewIds.etSearch).hint = "请输入姓名或手机号"
        // Defaults to 0 when the extra is absent, and then confirming sets neither result code
        // before finishing.
        selectMode = intent.getIntExtra("intent_data", 0)!!
        findViewById<ImageView>(ViewIds.ivHidden).visibility = View.GONE
        findViewById<TextView>(ViewIds.tvSearch).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnConfirm).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(this)
        // Only hides the keyboard and consumes the action; the typed text is used when onLoad next
        // reads the field.
        findViewById<EditText>(ViewIds.etSearch).setOnEditorActionListener { v, actionId, _ -> // 点击软件盘右下角按钮
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                // 隐藏键盘
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.etSearch).windowToken, 0)
                return@setOnEditorActionListener true
            }
            false
        }

        // 设置列表
        val contentView = LayoutInflater.from(findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView).context).inflate(R.layout.view_swiperefresh, null)
        swipeRefreshLayout = contentView.findViewById(R.id.mSwipeRefreshLayout)
        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout?.setOnRefreshListener { onSwipeRefresh() }

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The divider is 1dp, converted to pixels for this context.
        recyclerView.addItemDecoration(DividerItemDecoration(this, ViewUtils.dipToPxContext(this, 1F), Color.parseColor("#f2f2f2"),1))
        // This is the first access to the lazy itemAdapter, so the adapter is created here, over
        // the employees list.
        recyclerView.setAdapter(itemAdapter)

        val emptyView = LayoutInflater.from(findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView).context).inflate(R.layout.view_search_empty, null)
        // All empty, loading, error and bottom paging views are configured before
        // setupRecyclerView, which is called last.
        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)
            .setEmptyView(emptyView)
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(contentView, recyclerView)
            .setBottomView(R.layout.view_list_bottom_loading, R.layout.view_list_bottom_error, R.layout.view_list_bottom_no_more)
            .setOnLoadListener(this)
            .setupRecyclerView()
        itemAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(`object`: Any?, position: Int) {
                val item = `object` as SaleEmployeeBean
                // Every entry is reset first, so a tapped item that belongs to employees is always
                // 0 at the check below and becomes 1, leaving exactly one selected entry.
                for (em in employees) {
                    em.selected = 0
                }
                if (item.selected == 0) {
                    item.selected = 1
                } else {
                    item.selected = 0
                }
                // The selected flags change without changing the list, so the view is refreshed
                // here to redraw the marks.
                findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView).refreshState()
            }
        })

        // The initial load goes through the same SmartRecyclerView path as a pull-to-refresh.
        reloadList()
    }

    override fun start() {

    }

    override fun initData() {

    }

    /**
     * Dispatches on the clicked view's R id: back, confirm (btnStart) or search (tv_search).
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_action_back-> onBackPressed()
            R.id.btnStart -> {
                //确定
                var isSelected = false
                for (em in employees) {
                    if (em.selected == 1) {
                        var intent: Intent
                        // Reuses the launching intent when one exists, so its existing extras go
                        // back with "selectEmp".
                        if (getIntent() == null) intent = Intent() else intent = getIntent()
                        intent.putExtra("selectEmp", em)
                        // selectMode 1 yields result code 100 and selectMode 2 yields 101.
                        if (selectMode == 1) {
                            setResult(100, intent)
                        }
                        if (selectMode == 2) {
                            setResult(101, intent)
                        }
                        isSelected = true
                        finish()
                    }
                }
                // Reached only when no entry has selected == 1, for example before any row was
                // tapped.
                if (!isSelected) {
                    shortShow("请选择营销人员")
                }
            }
            R.id.tv_search-> {
                //搜索
                reloadList()
            }
        }
    }


    override fun layoutId(): Int {
        return R.layout.activity_empty_search_info
    }

    override fun onLoad(page: Int) {
        val userBean: UserInfoBean? = MyApplication.getInstance().getUserBean()
        // Without a user bean, no request is sent for this page.
        if (userBean == null) {
            return
        }
        val deptCode = userBean.deptCode
        // Matches an optional minus sign and digits with an optional decimal part; "12345678901"
        // passes, "Zhang" does not.
        val regex = Regex("^-?\\d+(\\.\\d+)?$")
        //判断是电话还是姓名
        val isTelephone = regex.matches(findViewById<EditText>(ViewIds.etSearch).text.toString()) && findViewById<EditText>(ViewIds.etSearch).length() == 11
        var employeeName = ""
        var telephone = ""
        if (isTelephone) {
            telephone = findViewById<EditText>(ViewIds.etSearch).text.toString()
        } else {
            employeeName = findViewById<EditText>(ViewIds.etSearch).text.toString()
        }
        // Both search fields are always sent, and the one not chosen stays empty. Each page holds
        // 10 rows.
        val map = mapOf(
            "deptCode" to deptCode,
            "pageIndex" to page,
            "pageSize" to 10,
            "employeeName" to employeeName,
            "phone" to telephone
        )
        AreaManager.areaApi
            .querySaleEmployees(RetrofitManager.mapToRequestBody(map))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<SaleEmployeePageBean>() {

                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)?.finishPaging(page)
                    swipeRefreshLayout?.setRefreshing(false)
                }

                override fun handleData(data: SaleEmployeePageBean) {
                    // Page 1 replaces the list, as after a new search or refresh, while later
                    // pages append to it.
                    if (page == 1) {
                        employees.clear()
                        employees.addAll(data.data)
                    } else {
                        employees.addAll(data.data)
                    }
                    // Called on both success and error so the SmartRecyclerView can update its
                    // paging state for this page, and the refresh spinner is stopped either way.
                    findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)?.finishPaging(page)
                    swipeRefreshLayout?.setRefreshing(false)
                }
            })
    }

    /**
     * 下拉刷新
     */
    private fun onSwipeRefresh() {
        // Pull-to-refresh delegates to the SmartRecyclerView, which loads again through onLoad.
        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView).retryLoad()
    }

    /**
     * 重新加载
     */
    private fun reloadList() {
        // Used for the first load and for the search button, so a new keyword is picked up by
        // onLoad.
        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView).retryLoad()
    }
}
