/*
 * Shows one filtered, paged list of release notices inside a SmartRecyclerView, which calls onLoad
 * with a page index whenever it needs data. initView reads the filter type from the arguments,
 * wraps a RecyclerView in a pull-to-refresh layout, and hands both to SmartRecyclerView along with
 * empty, loading, error and footer views. On success, onLoad edits dataList, the same list the
 * adapter holds, before telling SmartRecyclerView the page is finished. onResume and the pull
 * gesture both restart loading through retryLoad.
 */
package iot.chinamobile.iotchannel.releaseModule.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.base.BaseFragment
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.releaseModule.adapter.ReleaseNoticeAdapter
import iot.chinamobile.iotchannel.releaseModule.api.ReleaseManager
import iot.chinamobile.iotchannel.releaseModule.model.ReleaseBean
import iot.chinamobile.iotchannel.releaseModule.model.ReleaseInfo
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

class ReleaseListFragment : BaseFragment(), SmartRecyclerView.OnLoadListener {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var adapter: ReleaseNoticeAdapter? = null

    private val dataList = ArrayList<ReleaseInfo>()
    /**
     * Defaults to TYPE_ALL until initView reads the argument.
     */
    private var type = -1

    override fun onLoad(pageIndex: Int) {
        val map = mutableMapOf<String, Any>(
            "pageIndex" to pageIndex, "pageSize" to 10,
            "channel" to "EMPLOYEE_APP"
        )
        // All notices send an empty read value. The other types send true for TYPE_READ and false
        // for TYPE_UNREAD.
        if (type == TYPE_ALL) {
            map["read"] = ""
        } else {
            map["read"] = type == TYPE_READ
        }
        ReleaseManager.releaseApi.queryNotices(map).compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ReleaseBean>() {
                override fun showError(errorMsg: String) {
                    // Callbacks can arrive after the fragment is detached, so UI work is skipped
                    // when context is null.
                    if (context != null) {
                        showToast(errorMsg)
                        view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
                            ?.finishLoad(pageIndex)
                        swipeRefreshLayout?.isRefreshing = false
                    }
                }

                override fun handleData(data: ReleaseBean) {
                    if (context != null) {
                        // Page 1 replaces the list and later pages append, so a refresh drops old
                        // rows rather than duplicating them.
                        if (pageIndex == 1) {
                            dataList.clear()
                        }
                        dataList.addAll(data.data)
                        view?.findViewById<SmartRecyclerView>(
                            R.id.smartRecyclerView
                        )?.finishPaging(pageIndex)
                        swipeRefreshLayout?.isRefreshing = false
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Depends on initView having already set swipeRefreshLayout and the view, or the !! calls
        // throw. Reloading here refreshes the list each time the fragment resumes.
        swipeRefreshLayout!!.isRefreshing = true
        val smartRecyclerView = view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
        smartRecyclerView!!.retryLoad()
    }

    override fun initView() {
        // arguments must exist. A missing ARG_TYPE key reads as 0, which is TYPE_UNREAD.
        type = arguments!!.getInt(ARG_TYPE)
        val smartRecyclerView = view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
        val mContext = smartRecyclerView!!.context
        val mContentView = View.inflate(mContext, R.layout.view_swiperefresh, null)
        val recyclerView = mContentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        swipeRefreshLayout = mContentView.findViewById(R.id.mSwipeRefreshLayout)
        swipeRefreshLayout!!.setColorSchemeResources(R.color.colorPrimary)
        // A pull gesture reuses the same retryLoad path as onResume instead of calling onLoad
        // directly.
        swipeRefreshLayout!!.setOnRefreshListener {
            val recyclerView = view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
            recyclerView!!.retryLoad()
        }
        adapter = context?.let {
            ReleaseNoticeAdapter(
                it, dataList, R.layout.layout_message_item
            )
        }
        recyclerView.adapter = adapter
        // The builder calls are chained and end in setupRecyclerView. setOnLoadListener(this) is
        // what routes page requests to onLoad.
        view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.setEmptyView(
            EmptyListView.EmptyView(
                mContext, R.mipmap.icon_no_content, "暂无发版通知"
            )
        )
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(mContentView, recyclerView)
            .setBottomView(
                R.layout.view_list_bottom_loading, R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            ).setOnLoadListener(this)
            .setupRecyclerView()
    }

    override fun loadData() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * TYPE_ALL matches the initial value of type. TYPE_UNREAD and TYPE_READ map to false and
         * true in onLoad's read parameter.
         */
        const val ARG_TYPE = "type"
        const val TYPE_ALL = -1
        const val TYPE_UNREAD = 0
        const val TYPE_READ = 1
    }
}
