/*
 * Shows a paged, pull-to-refresh list of the employee's tasks, filtered by a completion status
 * read from the fragment arguments. initView registers with EventBus, reads that status, builds
 * the views and loads page 1. After that, SmartRecyclerView asks for later pages through onLoad,
 * and swipe refresh goes through its retryLoad. Each response clears or extends the shared
 * taskList that TaskAdapter renders. Tapping a task opens TaskDetailActivity, and an EventBus
 * message with value 1 reloads the first page.
 */
package iot.chinamobile.iotchannel.taskModule.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseFragment
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.taskModule.activity.TaskDetailActivity
import iot.chinamobile.iotchannel.taskModule.activity.TaskListActivity
import iot.chinamobile.iotchannel.taskModule.adapter.TaskAdapter
import iot.chinamobile.iotchannel.taskModule.api.TaskManger
import iot.chinamobile.iotchannel.taskModule.model.TaskBean
import iot.chinamobile.iotchannel.taskModule.model.TaskResponse
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import app.state.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TaskListFragment : BaseFragment(), SmartRecyclerView.OnLoadListener, TaskAdapter.TaskClickListener {
    private var adapter: TaskAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var taskType: String? = null

    /**
     * This list is passed to TaskAdapter, and loads clear or append it in place before notifying
     * the adapter.
     */
    private val taskList = ArrayList<TaskBean>()
    override fun layoutId(): Int {
        return R.layout.fragment_task
    }

    /**
     * Set in initView by casting the host, so hosting this fragment elsewhere throws
     * ClassCastException.
     */
    var taskListActivity: TaskListActivity? = null

    /**
     * The swipe layout and RecyclerView are inflated apart from the fragment layout and then
     * handed to SmartRecyclerView through setContentView.
     */
    private fun initViews() {
        val contentView = View.inflate(context, R.layout.view_swiperefresh, null)
        refreshLayout = contentView.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).apply {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener { refreshList() }
        }
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        // When there is no context the adapter stays null and the RecyclerView gets no adapter.
        adapter = context?.let { TaskAdapter(it, taskList, R.layout.item_list_task, this) }
        recyclerView.adapter = adapter

        // This needs the fragment's root view to already exist, because the !! throws if it does
        // not.
        val smartRecyclerView = view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!
        smartRecyclerView.setEmptyView(
            EmptyListView.EmptyView(
                smartRecyclerView.context, R.mipmap.icon_no_content, "暂无任务信息"
            )
        ).setLoadingViewRes(R.layout.view_list_loading).setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(contentView, recyclerView).setBottomView(
                R.layout.view_list_bottom_loading, R.layout.view_list_bottom_error, R.layout.view_list_bottom_no_more
            ).setOnLoadListener(this).setupRecyclerView()
    }

    /**
     * The index is a 1-based page number. For example, index 3 requests pageIndex 3 with pageSize
     * 10, which appends the next ten tasks.
     */
    private fun loadTasks(index: Int) {
        // This throws NullPointerException when the arguments carried no TYPE string.
        val map = mutableMapOf(Pair("completeStatus", taskType!!), Pair("pageSize", 10), Pair("pageIndex", index))

        TaskManger.taskApi.taskListByEmployee(RetrofitManager.mapToRequestBody(map)).compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<TaskResponse>() {

                override fun showError(errorMsg: String) {
                    // A null context means the fragment is detached, so the error is dropped
                    // without touching views.
                    context?.let {
                        showToast(errorMsg)
                        // Gives the failed page index back to the list view and stops the refresh
                        // spinner.
                        view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)?.finishLoad(index)
                        refreshLayout?.isRefreshing = false
                    }

                }

                override fun handleData(data: TaskResponse) {
                    // Page 1 replaces earlier results so a refresh does not duplicate rows, and
                    // only the all-status list pushes the total count into the activity title.
                    if (index == 1) {
                        taskList.clear()
                        if (taskType == statusAll) taskListActivity?.setProgressTitle(data.count)
                    }
                    taskList.addAll(data.data)
                    adapter?.notifyDataSetChanged()

                    view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)?.finishPaging(index)
                    refreshLayout?.isRefreshing = false
                }

            })
    }


    /**
     * Runs on the main thread, so the reload and its UI updates stay there; a null message or any
     * value other than 1 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: MessageEvent?) {
        if (message?.value == 1) loadTasks(1)
    }

    override fun onTaskClick(taskBean: TaskBean) {
        val intent = Intent(context, TaskDetailActivity::class.java)
        intent.putExtra("taskEmployeeId", taskBean.taskEmployeeId)
        // Forwards the status under the same key it arrived with, so the detail screen knows which
        // list it came from.
        intent.putExtra("iot.chinamobile.iotchannel.constants.TYPE", taskType)
        intent.putExtra("endTime", taskBean.endTime)
        startActivity(intent)
    }

    /**
     * Intentionally empty, because the first load is started from initView.
     */
    override fun loadData() {
    }

    /**
     * SmartRecyclerView calls this with the page it wants next.
     */
    override fun onLoad(page: Int) {
        loadTasks(page)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initView; without it EventBus would keep calling a
        // fragment whose view is gone, and a second register would throw.
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        taskListActivity = activity as TaskListActivity

        taskType = arguments?.getString("iot.chinamobile.iotchannel.constants.TYPE")

        initViews()
        loadTasks(1)
    }

    private fun refreshList() {
        // Swipe refresh goes through the list view's retryLoad instead of calling loadTasks
        // directly.
        view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.retryLoad()
    }

    companion object {
        //任务类型
        var statusAll = "0"
        var statusOngoing = "1"
        var statusDone = "2"
    }
}
