/*
 * Builds two four-column grids of function tiles, one for work tools and one for area tools, and
 * enables or disables each tile by checking a permission string for the current user through
 * MyApplication. initView has to run initFuncs before it creates the adapters and subscribes the
 * observers. The observers read tiles by fixed index in workFuncs, and they skip subscribing when
 * that tile is unusable. Badge counts arrive as LiveData from a HomeViewModel shared with the host
 * activity; each update writes msgDotNum into one tile and refreshes the whole work adapter. A
 * tile tap dispatches on the tile's title, and tapping the operations header opens a web page
 * whose URL carries the stored authorization and the user's department code.
 */
package iot.chinamobile.iotchannel.homeModule.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import pritania.kotlin.netlibrary.base.BaseFragment
import pritania.kotlin.netlibrary.utils.SpUtils
import pritania.kotlin.netlibrary.utils.formatNumber
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.activity.AreaCustomerActivity
import iot.chinamobile.iotchannel.areaInfoModule.activity.AreaInfoActivity
import iot.chinamobile.iotchannel.attendance.activity.AttendanceActivity
import iot.chinamobile.iotchannel.commonBean.FuncBean
import iot.chinamobile.iotchannel.homeModule.adapter.FuncAdapter
import iot.chinamobile.iotchannel.homeModule.bean.ApprovalListBean
import iot.chinamobile.iotchannel.homeModule.viewModel.HomeViewModel
import iot.chinamobile.iotchannel.messageModule.activity.MessageActivity
import iot.chinamobile.iotchannel.messageModule.model.MessageBean
import iot.chinamobile.iotchannel.releaseModule.activity.ReleaseActivity
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity.SmallAndMicroMarketCustomerActivity
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity.SmallMicroMarketActivity
import iot.chinamobile.iotchannel.taskModule.activity.TaskListActivity
import iot.chinamobile.iotchannel.taskModule.model.TaskResponse
import iot.chinamobile.iotchannel.utils.openFlutterPage
import iot.chinamobile.iotchannel.utils.openWebPage
import iot.chinamobile.iotchannel.visitSign.activity.VisitSignActivity
import kotlinx.android.synthetic.main.fragment_worktable.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 工作台
 */
class WorkTableFragment : BaseFragment(), View.OnClickListener, FuncAdapter.OnFuncClickListener {

    private var funcAdapter: FuncAdapter? = null
    private var subFuncAdapter: FuncAdapter? = null
    private var title: String? = null
    private lateinit var viewModel: HomeViewModel

    /**
     * workTitles, workIcons, workIconsDisabled and workPermissions are parallel lists: the entries
     * at one index describe one tile, so all four must keep eight entries in the same order.
     */
    private val workTitles =
        arrayListOf("考勤打卡", "拜访签到", "工作通知", "任务列表", "指标列表", "绩效列表", "审批", "发版通知")
    private val workIcons = arrayListOf(
        R.mipmap.icon_clock_in,
        R.mipmap.icon_sign_in,
        R.mipmap.icon_work_msg,
        R.mipmap.icon_task_list,
        R.mipmap.icon_target_list,
        R.mipmap.icon_perf_list,
        R.mipmap.icon_customer_approval,
        R.mipmap.icon_release_able
    )
    private val workIconsDisabled = arrayListOf(
        R.mipmap.icon_clock_in_disable,
        R.mipmap.icon_sign_in_disable,
        R.mipmap.icon_work_msg_disable,
        R.mipmap.icon_task_list_disable,
        R.mipmap.icon_target_list_disable,
        R.mipmap.icon_perf_list_disable,
        R.mipmap.icon_customer_approval_disable,
        R.mipmap.icon_release_disable
    )
    /**
     * initFuncs walks this list and uses each index to pick the icon and title. Entries 4 and 5
     * share one permission, as do entries 6 and 7, so each pair is enabled or disabled together.
     */
    private var workPermissions: ArrayList<String> = arrayListOf(
        "empapp:gztgl:xxxx",
        "empapp:gztgl:bfqd",
        "empapp:gztgl:gztz",
        "empapp:gztgl:rwlb",
        "empapp:gztgl:zblb",
        "empapp:gztgl:zblb",
        "empapp:gztgl:splb",
        "empapp:gztgl:splb"
    )
    private var workFuncs = ArrayList<FuncBean>()


    /**
     * The area lists follow the same parallel-index rule as the work lists, with four entries
     * each.
     */
    private val areaTitles = arrayListOf("小区信息", "小区客户", "小微市场信息", "小微市场客户")
    private val areaIcons = arrayListOf(
        R.mipmap.icon_area_data,
        R.mipmap.icon_renew_customer,
        R.mipmap.icon_small_marke_main,
        R.mipmap.icon_small_customer
    )
    private val areaIconsDisabled = arrayListOf(
        R.mipmap.icon_area_data_disable,
        R.mipmap.icon_renew_customer_disable,
        R.mipmap.icon_small_marke_main_disable,
        R.mipmap.icon_small_customer_disable
    )
    private var areaPermissions: ArrayList<String> = arrayListOf(
        "customer:small-customer:page",
        "customer:xquser:page",
        "customer:xwmarket:page",
        "customer:xwuser:page"
    )
    private val areaFuncs = ArrayList<FuncBean>()

    /**
     * Appends one FuncBean per permission to workFuncs and areaFuncs, which start empty; this runs
     * once, from initView, before the adapters are given these lists.
     */
    private fun initFuncs() {
        // The operations section rlOperate is shown only when the user holds empapp:ywsj:yysj, and
        // is removed from layout otherwise.
        if (MyApplication.getInstance().getUserPermissionBoolean("empapp:ywsj:yysj")) {
            rlOperate.visibility = View.VISIBLE
        } else {
            rlOperate.visibility = View.GONE
        }
        workPermissions.forEachIndexed { index, permission ->
            if (MyApplication.getInstance().getUserPermissionBoolean(permission)) {
                workFuncs.add(FuncBean(workIcons[index], workTitles[index], true, 0))
            } else {
                workFuncs.add(FuncBean(workIconsDisabled[index], workTitles[index], false, 0))
            }
        }
        areaPermissions.forEachIndexed { index, permission ->
            if (MyApplication.getInstance().getUserPermissionBoolean(permission)) {
                areaFuncs.add(FuncBean(areaIcons[index], areaTitles[index], true, 0))
            } else {
                areaFuncs.add(FuncBean(areaIconsDisabled[index], areaTitles[index], false, 0))
            }
        }
    }


    companion object {
        /**
         * The title goes into the instance field, while arguments is set to a Bundle with nothing
         * put in it.
         */
        fun create(title: String): WorkTableFragment {
            val workTableFragment = WorkTableFragment()
            val args = Bundle()
            workTableFragment.arguments = args
            workTableFragment.title = title
            return workTableFragment
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_worktable
    }

    override fun initView() {
        rlOperateTitle.setOnClickListener(this)
        // Scoping the provider to requireActivity() gives this fragment the same HomeViewModel
        // instance, and so the same LiveData, as its activity.
        viewModel =
            ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
        // Must come before the observe calls below, because those read workFuncs[n].usable and
        // would index an empty list otherwise.
        initFuncs()
        // If the fragment has no context, the adapter stays null, and the later
        // funcAdapter?.notifyDataSetChanged() calls do nothing.
        funcAdapter = context?.let { FuncAdapter(it, workFuncs, R.layout.item_func_item_rlv, this) }
        subFuncAdapter = context?.let { FuncAdapter(it, areaFuncs, R.layout.item_func_item_rlv, this) }
        rvWorkFunc.adapter = funcAdapter
        rvWorkFunc.layoutManager = GridLayoutManager(context, 4)
        rvAreaFunc.adapter = subFuncAdapter
        rvAreaFunc.layoutManager = GridLayoutManager(context, 4)

        observeApprovalDot()
        observeTaskDot()
        observeMessageDot()
        observeUpdateTime()
        observeReleaseDot()
    }

    /**
     * A null value leaves both text views unchanged. The second line shows the device's current
     * time converted to GMT+08, not a time taken from s. For example, a clock at 02:30:00 UTC
     * prints 10:30:00.
     */
    private fun showUpdateTime(s: String?) {
        s?.let {
            tvUpdateTime1.text = formatNumber(it)
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT+08")
            tvUpdateTime2.text =
                "截至北京时间：" + simpleDateFormat.format(
                    Date(
                        System.currentTimeMillis()
                    )
                )
        }

    }

    private fun observeUpdateTime() {
        // Observing with the fragment as lifecycle owner ties delivery to the fragment's started
        // state.
        viewModel.inComeResponse.observe(this) { s ->
            showUpdateTime(s)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeReleaseDot() {
        viewModel.releaseCount.observe(this, { r ->
            updateReleaseDot(r)
        })
    }

    /**
     * Index 7 is the release-notice tile. Unlike the task, approval and message dots, this
     * observer subscribes without checking the tile's usable flag.
     */
    private fun updateReleaseDot(r: Int) {
        workFuncs[7].msgDotNum = r
        funcAdapter?.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeTaskDot() {
        // Index 3 is the task-list tile; when the user lacks its permission, nothing subscribes
        // and the tile never gets a badge.
        if (!workFuncs[3].usable) {
            return
        }
        viewModel.taskMsg.observe(this) {
            updateTaskDot(it)
        }
    }

    /**
     * The badge number is TaskResponse.count; a null response leaves the previous badge in place.
     */
    private fun updateTaskDot(it: TaskResponse?) {
        it?.let {
            workFuncs[3].msgDotNum = it.count
            funcAdapter?.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeApprovalDot() {
        // Index 6 is the approval tile, so its usable flag comes from empapp:gztgl:splb, the same
        // permission as the release tile.
        if (!workFuncs[6].usable) {
            return
        }
        viewModel.approveMsg.observe(this) {
            if (null == it) {
                return@observe
            }
            updateApprovalDot(it)

        }
    }

    private fun updateApprovalDot(it: ApprovalListBean?) {

        it?.let {
            // The approval badge shows totalCount from the list response, and every update redraws
            // all work tiles.
            workFuncs[6].msgDotNum = it.totalCount
            funcAdapter?.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeMessageDot() {
        // Index 2 is the work-notice tile; the subscription is skipped when it is disabled.
        if (!workFuncs[2].usable) {
            return
        }
        viewModel.workNotice.observe(this) {
            if (null == it) {
                return@observe
            }
            updateMessageDot(it)
        }
    }

    private fun updateMessageDot(it: MessageBean?) {
        it?.let {
            // The message badge takes MessageBean.totalCount.
            workFuncs[2].msgDotNum = it.totalCount
            funcAdapter?.notifyDataSetChanged()
        }
    }

    override fun loadData() {
    }

    /**
     * Dispatch matches on funcName, so each branch string must equal the title in workTitles or
     * areaTitles exactly. This method does not check data.usable. Three titles go through
     * openFlutterPage with a page key; the rest start an activity.
     */
    override fun onFuncClick(data: FuncBean) {
        when (data.funcName) {
            "考勤打卡" -> {
                startActivity(AttendanceActivity::class.java)
            }
            "拜访签到" -> {
                startActivity(VisitSignActivity::class.java)
            }
            "工作通知" -> {
                startActivity(MessageActivity::class.java)
            }
            "任务列表" -> {
                startActivity(TaskListActivity::class.java)
            }
            "发版通知" -> {
                startActivity(ReleaseActivity::class.java)
            }
            "小微市场客户" -> {
                startActivity(SmallAndMicroMarketCustomerActivity::class.java)
            }
            "小微市场信息" -> {
                startActivity(SmallMicroMarketActivity::class.java)
            }
            "审批" -> {
                requireActivity().openFlutterPage("ApprovalList")
            }
            "指标列表" -> {
                requireActivity().openFlutterPage("targetListPage")
            }
            "绩效列表" -> {
                requireActivity().openFlutterPage("PerfListPage")
            }
            "小区信息" -> {
                startActivity(AreaInfoActivity::class.java)
            }
            "小区客户" -> {
                startActivity(AreaCustomerActivity::class.java)
            }
            else -> {
            }
        }
    }

    /**
     * Only taps on rlOperateTitle are handled. If MyApplication has no user bean, the method
     * returns without opening anything.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.rlOperateTitle) {
            //获取用户信息
            val userBean = MyApplication.getInstance().getUserBean()?:return
            //运营数据
            val url = String.format(
                "operationView?token=%s&nowDeptCode=%s",
                SpUtils.get("login_user_authorization"),
                userBean.deptCode
            )
            // The URL is a relative path, operationView, with token and nowDeptCode query values
            // filled by %s, and "运营数据" is passed as the page title.
            requireActivity().openWebPage(url,"运营数据")
        }
    }
}
