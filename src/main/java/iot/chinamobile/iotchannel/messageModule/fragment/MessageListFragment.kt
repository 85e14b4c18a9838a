/*
 * Shows one paged list of announcements, optionally filtered by read state through the "type"
 * argument. initView wraps a RecyclerView with MessageAdapter in a SwipeRefreshLayout and hands
 * both to a SmartRecyclerView. The SmartRecyclerView calls onLoad with a page index. onLoad posts
 * the query and fills the shared messages list, then reports the page as finished or failed.
 * Swipe-to-refresh and every onResume restart loading through retryLoad, so read states are
 * refreshed on return from the detail screen. onResume dereferences refreshLayout, so initView
 * must have run first.
 */
package iot.chinamobile.iotchannel.messageModule.fragment

import android.annotation.SuppressLint
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseFragment
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.messageModule.adapter.MessageAdapter
import iot.chinamobile.iotchannel.messageModule.api.MessageManager
import iot.chinamobile.iotchannel.messageModule.model.MessageBean
import iot.chinamobile.iotchannel.messageModule.model.MessageInfo
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

class MessageListFragment : BaseFragment(), SmartRecyclerView.OnLoadListener {
    /**
     * These values become the readStatus filter; TYPE_ALL is negative, so onLoad sends no filter
     * for it.
     */
    companion object {
        const val TYPE_KEY = "type"
        const val TYPE_ALL = -1
        const val TYPE_UNREAD = 0
        const val TYPE_READ = 1
    }

    override fun layoutId(): Int {
        return R.layout.fragment_list
    }

    private var refreshLayout: SwipeRefreshLayout? = null
    private var adapter: MessageAdapter? = null
    /**
     * Only a default; initView overwrites it from the arguments.
     */
    private var readStatus = TYPE_ALL
    /**
     * The adapter receives this same list instance, so onLoad's clear and addAll change what the
     * adapter shows.
     */
    private val messages = ArrayList<MessageInfo>()

    override fun initView() {
        // Throws if there are no arguments; a bundle without the key returns 0, which means
        // unread.
        readStatus = arguments!!.getInt(TYPE_KEY)

        val mListContainer = view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!
        val inflater = LayoutInflater.from(mListContainer.context)
        @SuppressLint("InflateParams")
        val mContentView = inflater.inflate(R.layout.view_swiperefresh, null)
        refreshLayout = mContentView.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout!!.setColorSchemeResources(R.color.colorPrimary)
        refreshLayout!!.setOnRefreshListener { refreshData() }
        val mRecyclerView = mContentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        // With a null context the adapter stays null and the RecyclerView gets no adapter.
        adapter = context?.let { MessageAdapter(it, messages, R.layout.layout_message_item) }
        mRecyclerView.adapter = adapter

        val smartRecyclerView = view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!
        // The configuration calls return the view, so they chain; setupRecyclerView comes after
        // all of them.
        smartRecyclerView
                .setEmptyView(EmptyListView.EmptyView(smartRecyclerView.context, R.mipmap.icon_no_content, "暂无工作通知"))
                .setLoadingViewRes(R.layout.view_list_loading)
                .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
                .setContentView(mContentView, mRecyclerView)
                .setBottomView(R.layout.view_list_bottom_loading, R.layout.view_list_bottom_error, R.layout.view_list_bottom_no_more)
                .setOnLoadListener(this)
                .setupRecyclerView()
    }

    private fun refreshData() {
        val mSmartView = view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!
        // Refresh goes through SmartRecyclerView, so the view chooses the page index passed to
        // onLoad.
        mSmartView.retryLoad()
    }

    /**
     * Loading is driven only through onLoad.
     */
    override fun loadData() {

    }

    override fun onLoad(pageIndex: Int) {
        // Without a logged-in user no request is sent and the load is never marked finished.
        val user = MyApplication.getInstance().getUserBean() ?: return
        // E.g. pageIndex 2 sends {"pageIndex":2,"pageSize":PAGE_SIZE}; page 1 is the first page.
        val queryHelper = mapOf("pageIndex" to pageIndex, "pageSize" to Constact.PAGE_SIZE)
        val params = mutableMapOf<String, Any?>(
                "userDeptCode" to user.deptCode,
                "queryHelper" to queryHelper,
                "userUuid" to user.id,
                "channel" to 2
        )
        // Filter by read state only when a specific status was requested
        if (readStatus >= 0) {
            // E.g. TYPE_UNREAD sends readStatus 0, and TYPE_ALL adds no key.
            params["readStatus"] = readStatus
        }
        val requestBody = RetrofitManager.mapToRequestBody(params)
        MessageManager.messageApi.queryMessageList(requestBody)
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<MessageBean>() {
                    override fun handleData(data: MessageBean) {
                        // A null context means the fragment is detached, so a late reply is
                        // dropped.
                        if (context != null) {
                            if (pageIndex == 1) {
                                // Page 1 replaces the list and later pages append, e.g. 10 items
                                // on page 1 plus 10 on page 2 gives 20.
                                messages.clear()
                            }
                            messages.addAll(data.list)
                            view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)?.finishPaging(pageIndex)
                            refreshLayout?.isRefreshing = false
                        }
                    }

                    override fun showError(errorMsg: String) {
                        if (context != null) {
                            showToast(errorMsg)
                            // Marks this page's load as ended after a failure, instead of calling
                            // finishPaging as on success.
                            view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)?.finishLoad(pageIndex)
                            refreshLayout?.isRefreshing = false
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Shows the spinner before reloading from the view's retryLoad.
        refreshLayout!!.isRefreshing = true
        view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.retryLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
