/*
 * Hosts the app's four-tab home screen, switching between lazily created tab fragments and keeping
 * red badge counts on the first two tabs in step with data loaded through HomeViewModel. Startup
 * runs in a fixed order: initData creates the view model and loads user info and permissions, and
 * onCreate then registers observers, builds the tabs and shows the restored or default tab. When
 * user info arrives, it is stored on MyApplication and triggers the count requests in
 * loadHomeData, which onResume repeats once a user has loaded. Each count observer writes only
 * when the user holds the matching permission, and every write ends in updateBadges, which redraws
 * both badges.
 */
package iot.chinamobile.iotchannel.homeModule.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.utils.SpUtils
import pritania.kotlin.netlibrary.utils.StatusBarUtils
import pritania.kotlin.netlibrary.utils.ViewUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.homeModule.bean.ApprovalListBean
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean
import iot.chinamobile.iotchannel.homeModule.fragment.InventoryManagerFragment
import iot.chinamobile.iotchannel.homeModule.fragment.SalesFragment
import iot.chinamobile.iotchannel.homeModule.fragment.StoreManagerFragment
import iot.chinamobile.iotchannel.homeModule.fragment.WorkTableFragment
import iot.chinamobile.iotchannel.homeModule.model.AccountInfo
import iot.chinamobile.iotchannel.homeModule.viewModel.HomeViewModel
import iot.chinamobile.iotchannel.messageModule.model.MessageBean
import iot.chinamobile.iotchannel.stationBarterModule.model.CountBean
import iot.chinamobile.iotchannel.taskModule.model.TaskResponse
import iot.chinamobile.iotchannel.utils.UpdateChecker
import iot.chinamobile.iotchannel.homeModule.bean.TabEntity

@Suppress("DEPRECATION")
class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Each fragment stays null until its tab is first selected; after that the same instance is
     * only shown or hidden, so its state survives tab switches.
     */
    private var workbenchFragment: WorkTableFragment? = null
    private var salesFragment: SalesFragment? = null
    private var inventoryFragment: InventoryManagerFragment? = null
    private var storeFragment: StoreManagerFragment? = null
    /**
     * Badge for tab 1: the sum of the stock approval counts the user is permitted to see.
     */
    private var materialBadgeCount = 0
    /**
     * Badge for tab 0, recomputed in updateBadges as the sum of badgeCounts.
     */
    private var workbenchBadgeCount = 0
    /**
     * Stays false until the first non-null userInfo arrives, so onResume skips reloading counts
     * before a user is known.
     */
    private var userLoaded = false
    /**
     * Assigned in initData; the observe calls in onCreate run after super.onCreate and read this
     * lateinit property, so it must be set by then or the access throws.
     */
    private lateinit var viewModel: HomeViewModel
    /**
     * Tab order here fixes the positions used by showTab, updateBadges and tabIcons, so all arrays
     * must stay the same length and order.
     */
    private val tabTitles = arrayOf("工作台", "员工销售", "仓库管理", "门店管理")
    private val tabIcons = intArrayOf(
        R.mipmap.icon_workertable,
        R.mipmap.icon_sale_manger,
        R.mipmap.icon_stock_manger,
        R.mipmap.icon_store_manger,
    )
    private val tabSelectedIcons = intArrayOf(
        R.mipmap.icon_worktable_select,
        R.mipmap.icon_sale_manger_select,
        R.mipmap.icon_stock_manger_select,
        R.mipmap.icon_store_manger_select,
    )


    private val tabEntities = ArrayList<CustomTabEntity>()
    private fun initTabs() {
        // Cleared first because initTabs runs again each time permissions arrive, and re-adding
        // would duplicate the tabs.
        tabEntities.clear()
        // 添加 Tab 项
        for (i in tabTitles.indices) {
            tabEntities.add(
                TabEntity(
                    tabTitles[i],
                    tabSelectedIcons[i], // 选中图标
                    tabIcons[i], // 未选中图标

                )
            )
        }
        // 绑定到 CommonTabLayout
        findViewById<CommonTabLayout>(R.id.tabLayout).apply {
            setTabData(tabEntities) // 设置数据源
            // Re-applies the current counts, because setTabData rebuilds the tab views.
            updateBadges()
            // 设置点击监听
            setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabReselect(position: Int) {
                }

                override fun onTabSelect(position: Int) {
                    // 处理切换逻辑
                    showTab(position)
                }
            })
        }
    }

    /**
     * Defaults to 1, so the sales tab is shown on a fresh start; onCreate overrides it with the
     * saved index.
     */
    private var currentTab = 1

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initView() {


        findViewById<ImageView>(R.id.userIcon).setOnClickListener(this)
        findViewById<ImageView>(R.id.scanIcon).setOnClickListener(this)
        findViewById<TextView>(R.id.searchView).setOnClickListener(this)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the restored index is already set when the tabs are built
        // below.
        if (savedInstanceState != null) {
            currentTab =
                savedInstanceState.getInt("currTabIndex")
        }
        super.onCreate(savedInstanceState)
        UpdateChecker(this).checkVersion(false)
        StatusBarUtils.setLightStatusBar(this, false)
        StatusBarUtils.setTitleBarPadding(this, findViewById<View>(R.id.titleBar))
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#2C68FF"))
        observeTabList()
        observeUserBean()

        initTabs()

        findViewById<CommonTabLayout>(R.id.tabLayout).setMsgMargin(
            1,
            0f, 10f
        );
        findViewById<CommonTabLayout>(R.id.tabLayout).setCurrentTab(
            currentTab
        )
        // 设置默认显示的 Fragment
        showTab(currentTab)
        // Registering the observers here means results from the loads started in initData are
        // delivered once they arrive.
        observeViewModel()
        // 监听用户资料加载结果

        observeUserInfo()

    }

    override fun start() {

    }


    private fun updateBadges() {
        // 工作台显示消息和任务数量
        workbenchBadgeCount = badgeCounts.sum()
        // Example: badgeCounts [3, 2, 0, 1] gives 6, shown on tab 0; when every entry is 0 the
        // badge is hidden.
        if (workbenchBadgeCount > 0) {
            findViewById<CommonTabLayout>(R.id.tabLayout).showMsg(
                0, workbenchBadgeCount
            )
            findViewById<CommonTabLayout>(R.id.tabLayout).setMsgMargin(
                0, ViewUtils.dipToPxContext(this, -5f).toFloat(), 3f
            );
        } else {
            findViewById<CommonTabLayout>(R.id.tabLayout).hideMsg(0)
        }

        // 第二个Tab显示物料审批数量
        if (materialBadgeCount > 0) {
            findViewById<CommonTabLayout>(R.id.tabLayout).showMsg(
                1, materialBadgeCount
            )
            findViewById<CommonTabLayout>(R.id.tabLayout).setMsgMargin(
                1, ViewUtils.dipToPxContext(this, -5f).toFloat(), 3f
            );
        } else {
            findViewById<CommonTabLayout>(R.id.tabLayout).hideMsg(1)
        }
    }

    private fun observeViewModel() {
        // Each stock count counts only if its permission value is exactly 1. Example: lyNum 4 and
        // zlNum 1 permitted, fhNum 2 not, gives a tab 1 badge of 5.
        viewModel.stock.observe(this) { bean ->
            if (bean == null) return@observe
            var zlCount = 0
            var fhCount = 0
            var lyCount = 0
            //  待办中的 物料审批    仓库审批权限
            if (MyApplication.instance.getUserPermission("material:AppTminal:approveForTminal") == 1) {
                lyCount = bean.lyNum
            }
            if (MyApplication.instance.getUserPermission("material:AppRelease:approveForReleas") == 1) {
                fhCount = bean.fhNum
            }
            if (MyApplication.instance.getUserPermission("material:Appinventory:diaohuo:apply") == 1) {
                zlCount = bean.zlNum
            }
            materialBadgeCount = zlCount + fhCount + lyCount
            updateBadges()
        }

        // 获取工作台通知数量
        viewModel.workNotice.observe(this) {
            if (MyApplication.instance.getUserPermission("empapp:gztgl:gztz") == 1) {
                if (it != null) {
                    // badgeCounts slots: 0 work notices, 1 approvals, 2 tasks, 3 release notices;
                    // a slot without permission keeps its last value, 0 at first.
                    badgeCounts[0] = it.totalCount
                    updateBadges()
                }
            }


        }

        // 获取审批数量
        viewModel.approveMsg.observe(this) { allCount ->
            if (MyApplication.instance.getUserPermission("empapp:gztgl:splb") == 1) {

                if (allCount != null) {
                    badgeCounts[1] = allCount.totalCount
                    updateBadges()
                }
            }

        }

        // 获取任务数量
        viewModel.taskMsg.observe(this) {
            if (it == null) return@observe
            if (MyApplication.instance.getUserPermission("empapp:gztgl:rwlb") == 1) {

                badgeCounts[2] = it.count

                updateBadges()
            }

        }
        // 获取发布通知数量
        viewModel.releaseCount.observe(this) {
            if (MyApplication.instance.getUserPermission("empapp:gztgl:fbtz") == 1) {

                // Unlike the other count observers, the value is stored without a null check.
                badgeCounts[3] = it
                updateBadges()
            }

        }

    }

    private fun showTab(position: Int) {
        // All four fragments are hidden first, so only the selected one is visible when this one
        // transaction commits.
        val transaction = supportFragmentManager.beginTransaction()
        // 隐藏所有已存在的 Fragment
        hideAllFragments(transaction)

        when (position) {
            0 -> {
                if (workbenchFragment == null) {
                    workbenchFragment = WorkTableFragment.create(tabTitles[position])
                    // Tags name the fragment in the FragmentManager; the lookups in this class use
                    // the fields, not the tags.
                    transaction.add(R.id.fl_container, workbenchFragment!!, "workbench")
                } else {
                    transaction.show(workbenchFragment!!)
                }
            }

            1 -> {
                if (salesFragment == null) {
                    salesFragment = SalesFragment.newInstance(tabTitles[position]);
                    transaction.add(R.id.fl_container, salesFragment!!, "mall")
                } else {
                    transaction.show(salesFragment!!)
                }
            }

            2 -> {
                if (inventoryFragment == null) {
                    inventoryFragment = InventoryManagerFragment.newInstance(tabTitles[position])
                    transaction.add(R.id.fl_container, inventoryFragment!!, "inventoryManager")
                } else {
                    transaction.show(inventoryFragment!!)
                }
            }

            3 -> {
                if (storeFragment == null) {
                    storeFragment = StoreManagerFragment.newInstance(tabTitles[position])
                    transaction.add(R.id.fl_container, storeFragment!!, "customerManager")
                } else {
                    transaction.show(storeFragment!!)
                }
            }
        }
        currentTab = position;


        // Keeps the tab bar highlight in step when showTab is called from code rather than by a
        // tap.
        findViewById<CommonTabLayout>(R.id.tabLayout).setCurrentTab(
            currentTab
        )
        transaction.commit()
    }

    private fun hideAllFragments(transaction: FragmentTransaction) {
        workbenchFragment?.let { transaction.hide(it) }
        inventoryFragment?.let { transaction.hide(it) }
        salesFragment?.let { transaction.hide(it) }
        storeFragment?.let { transaction.hide(it) }
    }

    override fun layoutId(): Int {
        return R.layout.activity_main;
    }

    override fun initData() {
        // 初始化ViewModel
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        // 加载基础数据
        viewModel.loadUserInfo()
        viewModel.loadUserPermissions()
    }

    override fun onClick(view: View) {
        // Search box and scan icon open the same screen.
        if (view.id == R.id.searchView || view.id == R.id.scanIcon) {
            startActivity(MainSearchSnActivity::class.java)
        } else if (view.id == R.id.userIcon) {
            val intent = Intent(this, MyInfoActivity::class.java)
            // Until the sales tab has been created, salesFragment is null and an empty AccountInfo
            // is sent instead.
            intent.putExtra(
                "intent_data",
                salesFragment?.accountInfo ?: AccountInfo()
            )
            startActivity(intent)
        }
    }

    /**
     * Initialised when the activity is constructed, so it already exists when onCreate calls
     * initTabs and then updateBadges.
     */
    private val badgeCounts = arrayListOf(0, 0, 0, 0)
    private fun observeTabList() {
        // The tabs are rebuilt whenever a non-null permission list arrives; the list itself is not
        // read here.
        viewModel.userPermission.observe(this) { list ->
            if (list != null) {
                initTabs()

            }
        }
    }

    private var lastBackPressTime: Long = 0L
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTime = System.currentTimeMillis()
            // A second back press within 2000 ms finishes the activity; otherwise the time is
            // stored and a hint is shown. Returning true consumes every back key event.
            if (currentTime - lastBackPressTime <= 2000) {
                // 2秒内第二次按返回键，退出程序
                finish()
            } else {
                // 第一次按返回键，记录时间并显示提示
                lastBackPressTime = currentTime
                shortShow("再按一次退出程序")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes counts and account info on each return to the screen, but only after the first
        // user info has arrived.
        if (userLoaded) {
            loadHomeData()
            MyApplication.instance.userBean.employeeType
            viewModel.loadAccountInfo()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {

        if (findViewById<CommonTabLayout>(R.id.tabLayout) != null) {
            // Only the selected tab index is saved, under the key that onCreate reads back.
            outState.putInt(
                "currTabIndex",
                currentTab
            )
        }
    }


    private fun updateStoreTabVisibility() {
        val userBean = MyApplication.instance.userBean
        // Indexing [0] requires deptCode to be non-empty; the transaction begun here is only used
        // when the code starts with '1'.
        if (userBean.deptCode[0] == '1') {
            val transaction = supportFragmentManager.beginTransaction()
            storeFragment?.let {
                transaction.hide(it)
            }
        }
    }

    private fun observeUserBean() {

        // Copies only employeeType onto the shared user bean, then requests account info again.
        viewModel.userByPhone.observe(this) { bean ->
            val userBean1 = MyApplication.instance.userBean
            userBean1.employeeType = bean.employeeType
            MyApplication.instance.userBean = userBean1
            viewModel.loadAccountInfo()
        }
    }

    private fun observeUserInfo() {

        // The first non-null user info sets userLoaded, stores the user, requests the user by
        // username, saves the province code and starts loading the home counts.
        viewModel.userInfo.observe(this) { info ->
            if (info != null) {

                userLoaded = true
                MyApplication.instance.userBean = info
                viewModel.loadUserByPhone(info.username)
                updateStoreTabVisibility()
                SpUtils.put("user_province_code", info.provinceInfo) // 保存用户省份信息
                loadHomeData()
            }
        }
    }

    private fun loadHomeData() {


        // These five requests run every time; their results reach the badges through the observers
        // in observeViewModel.
        viewModel.loadStockCount()
        viewModel.loadWorkNotices()
        viewModel.loadApprovals()
        viewModel.loadTasks()
        viewModel.loadReleaseCount("EMPLOYEE_APP")

        // The mall request needs a permission value of exactly 1, while the income request uses
        // the boolean permission check and passes the user's deptCode.
        if (MyApplication.instance.getUserPermission("ygapp:sxgl:wdmd") == 1) {
            viewModel.loadCodeMall()
        }
        if (MyApplication.instance.getUserPermissionBoolean("empapp:ywsj:yysj")) {
            MyApplication.instance.userBean?.let { viewModel.loadInCome(it.deptCode) }
        }

    }

}
