/*
 * Shows a paged, searchable list of goods that an employee can check off for a claim, return or
 * transfer, then hands the checked items to InputGoodsNumActivity. initData reads the
 * EmployeeBean, and its mangerStyle picks the title, the adapter mode and which endpoint onLoad
 * calls. start builds the list and triggers the first load. Each later reload, whether from
 * search, pull-to-refresh or a class pick, goes back through the list's retryLoad into onLoad. The
 * loaders share skuList with the adapter and read the search text and classId on every request.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.SkuCheckAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.api.StockPreOutApiManager
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.LevelBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.SkuBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.SkuResponseBean
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.SpinnerPopupHelper

import app.state.MessageEvent

import iot.chinamobile.iotchannel.widget.DividerItemDecoration

import kotlinx.android.synthetic.main.activity_batch_goods.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BatchGoodsActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener,
    SpinnerPopupHelper.LevelClickListener {
    /**
     * Required: initData casts the intent extra without a null check, so starting this screen
     * without "intent_data" throws. The same bean is forwarded unchanged to the next screen.
     */
    private var employee: EmployeeBean? = null
    private val popupUtil by lazy { SpinnerPopupHelper(this) }
    private var adapter: SkuCheckAdapter? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * The adapter holds this list itself, so the loaders change it in place and then call
     * notifyDataSetChanged instead of handing over a new list.
     */
    private val skuList = arrayListOf<SkuBean>()
    /**
     * Cached after the first fetch so later sort taps open the popup without another request.
     */
    private var levelList = arrayListOf<LevelBean>()
    /**
     * Empty means no class filter; it is sent with every page request and changes only in
     * onClickComplete.
     */
    private var classId: String = ""

    companion object {
        /**
         * These values are compared against employee.mangerStyle to choose the title, the loader
         * and the storeid field.
         */
        val styleNone = 0
        val styleClaim = 1      //领用
        val styleReserve = 2
        val styleReturn = 3     //退货
        val styleTransfer = 4   //调货

        // Styles the starting screens pass on: serial-code claims, batch claims, transfers.
        fun serialStyle() = styleNone
        fun batchStyle() = styleClaim
        fun style() = styleTransfer
    }

    override fun layoutId(): Int = R.layout.activity_batch_goods

    override fun initData() {
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        employee = intent.getSerializableExtra("intent_data") as EmployeeBean
    }

    override fun initView() {
        // Styles without a branch keep whatever title the layout sets.
        when (employee?.mangerStyle) {
            styleClaim -> titleText.text = "选择领用商品"
            styleReturn -> titleText.text = "选择返还商品"
            styleTransfer -> titleText.text = "选择调货商品"
        }
        iv_action_back.setOnClickListener(this)
        iv_action_option.setOnClickListener(this)
        rl_sort.setOnClickListener(this)
        tv_next.setOnClickListener(this)

        // The keyboard closes on any editor action, but only the search action reloads and
        // consumes the event.
        et_search_view.setOnEditorActionListener { _, actionId, _ ->
            closeKeyBord(et_search_view, this)
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                smartRecyclerView!!.retryLoad()
                true
            } else false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
            // The first tap swaps the title for the search field and darkens the icon; while the
            // field is showing, each tap runs the search.
            R.id.iv_action_option -> {
                if (titleText.visibility == View.VISIBLE) {
                    titleText.visibility = View.GONE
                    et_search_view.visibility = View.VISIBLE
                    iv_action_option.imageTintList = ColorStateList
                        .valueOf(Color.parseColor("#212121"))
                } else
                    smartRecyclerView!!.retryLoad()
            }

            R.id.rl_sort -> {
                // The first tap fetches the classes and opens the popup from the callback; later
                // taps reuse the cache.
                if (levelList.isEmpty()) {
                    loadClassLevels()
                } else {
                    // The "all" choice carries an empty classId, so picking it clears the filter
                    // in onClickComplete.
                    val allLevelBean = LevelBean("", "全部", 0, "")
                    popupUtil.toggleConditionPopup(
                        this, levelList.clone() as ArrayList<LevelBean>, allLevelBean, rl_sort
                    )
                }
            }

            R.id.tv_next -> {
                //选中商品非空验证
                val checkItem = adapter?.getCheckedItems()
                // An empty selection stops here with a toast; otherwise the employee and the
                // checked items go out under "intent_data" and "Goods".
                if (checkItem?.size == 0) {
                    shortLongShow("请选择商品")
                    return
                }
                startActivity(
                    Intent(this, InputGoodsNumActivity::class.java).apply {
                        putExtra("intent_data", employee)
                        putExtra("Goods", checkItem)
                    }
                )
            }
        }
    }

    override fun start() {
        // Must run before retryLoad, because it registers this activity as the load listener and
        // sets the content view.
        setupRefreshAndList()
        smartRecyclerView!!.retryLoad()
    }

    private fun setupRefreshAndList() {
        // The inflated wrapper holds both the refresh layout and the RecyclerView, and it becomes
        // the list's content view.
        val view = View.inflate(this, R.layout.view_swiperefresh, null)
        swipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout) as SwipeRefreshLayout
        swipeRefreshLayout?.apply { setColorSchemeResources(R.color.colorPrimary) }
        // Pull-to-refresh reloads through the same path as search.
        swipeRefreshLayout?.setOnRefreshListener { smartRecyclerView!!.retryLoad() }
        //构建recyclerview
        val recyclerView = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        // A 1 dp divider is converted to pixels for the current screen density.
        val divider = ViewUtils.dip2px(this, 1.0f)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this, divider, Color.parseColor("#f2f2f2"), LinearLayoutManager.VERTICAL
            )
        )

        // The adapter is built only when an employee is present; mangerStyle is passed through to
        // it.
        adapter = employee?.let {
            SkuCheckAdapter(this, it.mangerStyle, skuList, R.layout.item_batch_goods)
        }
        recyclerView.setAdapter(adapter)

        // Configures the empty, loading, error and bottom-of-list views, with tv_refresh inside
        // the error layout. setupRecyclerView comes last, after every setting is in place.
        smartRecyclerView!!
            .setEmptyView(
                EmptyListView.EmptyView(
                    smartRecyclerView.getContext()!!,
                    R.mipmap.icon_no_goods,
                    "暂无商品信息"
                )
            )
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(view, recyclerView)
            .setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error, R.layout.view_list_bottom_no_more
            )
            .setOnLoadListener(this)
            .setupRecyclerView()
    }

    /**
     * Claims and returns use the personal-stock endpoint, and transfers use the store endpoint.
     * Styles other than these three send no request.
     */
    override fun onLoad(page: Int) {
        when (employee?.mangerStyle) {
            styleClaim, styleReturn -> loadSkusByStaff(page)
            styleTransfer -> loadSkusByStore(page)
        }
    }

    private fun loadSkusByStore(page: Int) {
        // For example, page 2 with "abc" typed sends currentPage 2, pageSize 10, the current
        // classId, skuNameApp "abc" and storeid employee.id.
        val map = mapOf(
            "currentPage" to page,
            "pageSize" to 10,
            "classId" to classId,
            "skuNameApp" to et_search_view.text.toString().trim(),
            "storeid" to employee!!.id
        )
        StockPreOutApiManager.stockPreoutApi
            .selectPersonStore(RetrofitManager.mapToRequestBody(map))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<SkuResponseBean>() {
                override fun showError(errorMsg: String) {
                    swipeRefreshLayout!!.isRefreshing = false
                    // finishLoad hands the failed page number back to the list so it can settle
                    // its loading state.
                    smartRecyclerView.finishLoad(page)
                    swipeRefreshLayout!!.isRefreshing = false
                }

                override fun handleData(data: SkuResponseBean) {
                    swipeRefreshLayout!!.isRefreshing = false
                    // Page 1 replaces the list and later pages append to it. For example, 10 items
                    // on page 1 and then 4 on page 2 leave 14 rows.
                    if (page == 1) {
                        skuList.clear()
                    }
                    skuList.addAll(data.list)
                    // Paging is closed only after the new rows are in skuList and before the
                    // adapter is notified.
                    smartRecyclerView.finishPaging(page)
                    adapter?.notifyDataSetChanged()
                }
            })
    }

    private fun loadSkusByStaff(page: Int) {
        //退货，storeId写用户ID
        val isReturn = employee?.mangerStyle == styleReturn
        val map = mapOf(
            "currentPage" to page,
            "pageSize" to 10,
            "classId" to classId,
            "skuNameApp" to et_search_view.text.toString().trim(),
            "storeid" to if (isReturn) employee!!.userId else employee!!.storedId
        )
        StockPreOutApiManager.stockPreoutApi
            .selectLyPersonStore(RetrofitManager.mapToRequestBody(map))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<SkuResponseBean>() {
                override fun showError(errorMsg: String) {
                    swipeRefreshLayout!!.isRefreshing = false
                    smartRecyclerView.finishLoad(page)
                    swipeRefreshLayout!!.isRefreshing = false
                }

                override fun handleData(data: SkuResponseBean) {
                    swipeRefreshLayout!!.isRefreshing = false
                    if (page == 1) {
                        skuList.clear()
                    }
                    skuList.addAll(data.list)
                    smartRecyclerView.finishPaging(page)
                    adapter?.notifyDataSetChanged()
                }
            })
    }

    /**
     * Popup callback: the label falls back to "商品分类" when "全部" is picked. The spinner is switched
     * on by hand because this reload does not come from a pull gesture.
     */
    override fun onClickComplete(levelBean: LevelBean) {
        sortLabel.text =
            if (levelBean.className == "全部") "商品分类" else levelBean.className
        classId = levelBean.classId
        swipeRefreshLayout!!.isRefreshing = true
        smartRecyclerView!!.retryLoad()
    }

    private fun loadClassLevels() {
        // The dialog is closed in both callbacks, so it never stays up after the request ends.
        showLoadingDialog("查询中", true)
        StockPreOutApiManager.stockPreoutApi.getProductClassAll()
            .compose(IoMainScheduler())
            .subscribe(object : ListResponseObserver<LevelBean>() {
                override fun handleData(data: ArrayList<LevelBean>) {
                    hideLoadingDialog()
                    // Appends to the cache, which was empty when this request was made from
                    // rl_sort.
                    levelList.addAll(data)
                    val allLevelBean = LevelBean("", "全部", 0, "")
                    // Unlike the cached path, the popup here receives levelList itself rather than
                    // a copy.
                    popupUtil.toggleConditionPopup(
                        this@BatchGoodsActivity, levelList, allLevelBean, rl_sort
                    )
                }

                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. A null event or value is ignored, and only value 2 closes the
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageEvent?) {
        val eventType = messageEvent?.value
        if (eventType != null) {
            if (eventType == 2)
                finish()
        }
    }
}
