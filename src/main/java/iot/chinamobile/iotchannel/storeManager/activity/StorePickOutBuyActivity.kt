/*
 * Runs the store pick-up sales screen: a paged, filterable product list on the top and a cart of
 * SKUs held in SaleSkuCache under the current saleType. initData must run before initView, because
 * it reads saleType and loads the cache that the list setup and cartDataRefresh then read. Each
 * filter change (type popup, category tree through typeSelected, search, pull-to-refresh) updates
 * goodsTypeId, classFilter or searchKeyword and then calls retryLoad. The load request arrives at
 * onLoad, which sends the current filters to ProductViewModel and hands results to
 * handleLoadResult. cartDataRefresh recomputes counts, the total and per-goods groups, and saves
 * the cache after every cart change.
 */
package iot.chinamobile.iotchannel.storeManager.activity

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.pickOutAndBuy.adapter.GoodsSelectCountBean
import iot.chinamobile.iotchannel.pickOutAndBuy.fragment.FragmentDataSelectInterface
import iot.chinamobile.iotchannel.pickOutAndBuy.fragment.GoodsTypeSelectFragment
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductTypeBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.storeManager.SaleSkuCache
import iot.chinamobile.iotchannel.storeManager.adapter.CartActionListener
import iot.chinamobile.iotchannel.storeManager.adapter.PickOutSkuAdapter
import iot.chinamobile.iotchannel.storeManager.adapter.ProductAdapter
import iot.chinamobile.iotchannel.storeManager.viewModel.ProductViewModel
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.CrumbView
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.GoodsTypeBean
import iot.chinamobile.iotchannel.widget.GoodsTypePopupWindow
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

import java.math.BigDecimal
import java.math.RoundingMode

import typesupport.ViewTypeResolver

/**
 * 门店自提销售页面
 */
class StorePickOutBuyActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener, FragmentDataSelectInterface, CartActionListener{

    /**
     * Inflated inside initRefreshAndList, so it is null before that and is reached through safe
     * calls elsewhere.
     */
    private var refreshLayout: SwipeRefreshLayout? = null

    private var viewModel: ProductViewModel? = null

    private var goodsAdapter: ProductAdapter? = null
    private var cartAdapter: PickOutSkuAdapter? = null
    /**
     * Product type filter set from GoodsTypePopupWindow; null means no type filter, which is what
     * the popup's value -1 entry selects.
     */
    private var goodsTypeId: Int? = null
    //首次打开分类树时才加载 fragment
    private var isFirstTypeLoad = true

    /**
     * Backing list handed to ProductAdapter; handleLoadResult clears it when page 1 arrives.
     */
    private val productList = ArrayList<ProductBean>()

    var cartGoodsData: ArrayList<SkuBean> = ArrayList()

    //每个商品的已选数量
    var selectGoodsCount: ArrayList<GoodsSelectCountBean> = ArrayList()

    //总价
    private var bigTotalPrice: BigDecimal = BigDecimal(0)

    /**
     * Class name from the category tree; an empty string means no class filter, which is what the
     * root "全部" maps to.
     */
    private var classFilter: String = ""
    /**
     * Captured only when tv_search is tapped, so typing alone does not change the query.
     */
    private var searchKeyword: String = ""

    //业务数据
    private var storeDept: String = ""
    private var storeDeptName: String = ""
    /**
     * Key into SaleSkuCache for every cart read, save and clear; isBatchSale compares it against
     * "批发".
     */
    private var saleType: String = ""

    override fun layoutId(): Int {
        return R.layout.activity_order_cart
    }
    companion object {
        /**
         * Reloading through SmartRecyclerView.retryLoad is the common path for every filter or
         * refresh in this screen.
         */
        private fun refreshList(
            activity: StorePickOutBuyActivity
        ) {
            activity.findViewById<SmartRecyclerView>(R.id.recyclerView_pick_out_product).retryLoad()
        }

        private fun handleLoadResult(
            page: Int,
            activity: StorePickOutBuyActivity,
            it: ArrayList<ProductBean>?
        ) {
            // A null list takes the finishLoad branch; a non-null list, even an empty one, takes
            // the finishPaging branch.
            if (it != null) {
                // Page 1 replaces the shown products, so a new filter or a pull-to-refresh drops
                // old results; later pages are appended to the existing items.
                if (page == 1) {
                    activity.productList.clear()
                    activity.goodsAdapter?.setData2(it)
                } else {
                    activity.goodsAdapter?.addItems(it)
                }
                activity.findViewById<SmartRecyclerView>(R.id.recyclerView_pick_out_product)
                    ?.finishPaging(page)
            } else {
                activity.findViewById<SmartRecyclerView>(R.id.recyclerView_pick_out_product)?.finishLoad(page)
            }
            // Runs on both branches, so the spinner and the loading dialog are dismissed whether
            // or not data arrived.
            activity.refreshLayout?.isRefreshing = false
            activity.hideLoadingDialog()
        }
    }

    private fun initRecyclerView() {

        //初始化显示数据
        val skuList = SaleSkuCache.getSkuList(saleType)

        // The cart list shows the SkuBean list from SaleSkuCache for the current saleType, so
        // saleType must already be set by initData.
        findViewById<RecyclerView>(R.id.recyclerView_cart).let { recycler ->
            recycler.layoutManager = LinearLayoutManager(this)

            // Passing this as the CartActionListener lets cart row edits call back into
            // updatePrice and onCouponClick.
            cartAdapter = PickOutSkuAdapter(
                this,
                skuList,
                object : ViewTypeResolver<SkuBean> {
                    // Chooses the row layout per SKU: the SKU's own saleType 2 gets the group
                    // layout, and any other value gets the pickup layout.
                    override fun getItemViewType(item: SkuBean, position: Int): Int {
                        // 动态选择布局
                        return when (item.saleType) {
                            2 -> R.layout.layout_order_goods_group_item
                            else -> R.layout.layout_order_goods_pickup_item
                        }
                    }
                },saleType,this
            )
            recycler.adapter = cartAdapter
        }
    }

    /**
     * Every listener is this activity, so all taps are dispatched by view id in onClick.
     */
    private fun bindClickListeners() {
        findViewById<TextView>(R.id.tv_goods_type).setOnClickListener(this)//右上的树
        findViewById<RelativeLayout>(R.id.parent_layout).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_cart).setOnClickListener(this)//打开进货车
        findViewById<View>(R.id.view_place_holer).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_goods).setOnClickListener(this)//分类
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)//返回按钮
        findViewById<TextView>(R.id.btn_buy_now).setOnClickListener(this)//提交订单
        findViewById<TextView>(R.id.btn_clear_cart).setOnClickListener(this)//清空进货车
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)//搜索
    }

    private fun initRefreshAndList() {
        //初始化列表数据
        goodsAdapter = ProductAdapter(this,productList,R.layout.layout_order_goods_pickup_item,saleType)

        //绑定刷新框架
        val contentView =
            LayoutInflater.from(this).inflate(R.layout.view_swiperefresh, null)
        // The swipe layout lives in the inflated contentView, which SmartRecyclerView later hosts
        // as its content; the !! needs view_swiperefresh to contain this id.
        refreshLayout = contentView.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout!!.setColorSchemeResources(R.color.colorPrimary)
        refreshLayout!!.setOnRefreshListener{
            // Pull-to-refresh reloads with whatever filters are currently stored.
            refreshList(this)
        }
        val mRecyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The adapter goes on the inner RecyclerView of contentView, not on SmartRecyclerView
        // itself.
        mRecyclerView.adapter = goodsAdapter

        //绑定滑动加载更多控件
        findViewById<SmartRecyclerView>(R.id.recyclerView_pick_out_product)
            .setEmptyView(
                EmptyListView.EmptyView(
                    this.findViewById<SmartRecyclerView>(
                        R.id.recyclerView_pick_out_product
                    ).context,
                    R.mipmap.icon_no_goods,
                    "暂无商品哦"
                )
            )
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(contentView, mRecyclerView)
            .setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            )
            .setBottomLoadEnabled(true)
            .setOnLoadListener(this)
            .setupRecyclerView()

        goodsAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(itemBean: Any?, position: Int) {
                itemBean as ProductBean
            }
        })

    }

    /**
     * Returns to list mode and undoes what the tv_goods_type branch hides: it re-enables search,
     * shows title, divider and list, and hides the category tree panel.
     */
    private fun restoreViewState() {
        findViewById<EditText>(R.id.edit_search).isEnabled = true
        findViewById<TextView>(R.id.tv_search).isEnabled = true
        findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        findViewById<View>(R.id.view_divider).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_content_type).visibility = View.GONE
        refreshLayout?.visibility = View.VISIBLE
    }

    /**
     * Recomputes the cart footer from SaleSkuCache. For example, SKU subtotals of 3.333 and 1.2
     * sum to 4.533, which prints as "¥4.53" after HALF_UP rounding to 2 places. It then rebuilds
     * the per-goods counts, refreshes both lists so product rows reflect the cart, and persists
     * the cache.
     */
    fun cartDataRefresh() {
        findViewById<TextView>(R.id.tv_select_goods_count).text =
            "${sumSelectedCount()}"
        findViewById<TextView>(R.id.tv_cart_cnt).text = "${sumSelectedCount()}"
        // Resetting before the loop is needed because this method runs many times; otherwise
        // totals would accumulate across calls.
        bigTotalPrice = BigDecimal.ZERO
        for (sku in SaleSkuCache.getSkuList(saleType)) {
            bigTotalPrice = bigTotalPrice.add(sku.getSalePriceStoreCount(saleType))
        }
        findViewById<TextView>(R.id.tv_total).text =
            "¥" + bigTotalPrice.setScale(2, RoundingMode.HALF_UP)

        //判断列表表示
        if (SaleSkuCache.countSkus() == 0) {
            findViewById<LinearLayout>(R.id.ll_empty_data).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_empty_data).visibility = View.GONE
        }

        groupCartItems()
        cartAdapter?.notifyDataSetChanged()
        findViewById<SmartRecyclerView>(R.id.recyclerView_pick_out_product).refreshState()

        // Saving here means every cart change, including a clear, is persisted for this saleType.
        SaleSkuCache.saveSaleCache(saleType)
    }

    /**
     * The starting Intent must carry store_dept, sale_type and store_dept_name; a missing extra
     * makes the !! throw NullPointerException.
     */
    override fun initData() {
        storeDept = intent.getStringExtra("store_dept")!!
        saleType = intent.getStringExtra("sale_type")!!
        storeDeptName = intent.getStringExtra("store_dept_name")!!
        //初始化网络请求
        viewModel = ViewModelProvider(this).get(ProductViewModel::class.java)

        // Loads the saved cart before initView builds the cart adapter from it.
        SaleSkuCache.loadSaleCache(saleType)
    }

    /**
     * Order matters: the product list must exist before cartDataRefresh calls refreshState, and
     * cartAdapter must exist before it is notified. The cart panel then starts hidden.
     */
    override fun initView() {
        bindClickListeners()
        initRefreshAndList()
        initRecyclerView()
        cartDataRefresh()
        findViewById<LinearLayout>(R.id.cl_cart_data).visibility = View.GONE
    }

    /**
     * Both the system back key and iv_action_back clear the SKUs in SaleSkuCache before finishing.
     */
    override fun onBackPressed() {
        SaleSkuCache.clearSkus()
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_buy_now -> {
                //提交订单
                if (SaleSkuCache.countSkus() == 0) {
                    shortShow("请添加商品后在操作")
                } else {
                    //传递数据
                    val intent = Intent(this, StoreConfirmOrderActivity::class.java)
                    intent.putExtra("sale_type", saleType)
                    intent.putExtra("store_dept", storeDept)
                    intent.putExtra("store_dept_name", storeDeptName)
                    startActivity(intent)
                }
            }

            R.id.btn_clear_cart -> {
                // With an empty cart no confirmation dialog is shown.
                if (SaleSkuCache.countSkus() == 0) {
                    return
                }
                ConfirmDialog()
                    .showDoubleDialog(this,
                        object : ConfirmDialog.OnCompleteListener {
                            override fun onClickComplete(content: String?, btn: String?) {

                                // Runs only from the dialog's completion callback; cartDataRefresh
                                // afterwards recomputes zero totals and saves the emptied cache.
                                SaleSkuCache.removeSaleCache(saleType)

                                //刷新界面
                                cartAdapter?.notifyDataSetChanged()
                                cartDataRefresh()
                                shortShow("购物车数据已清空")
                            }
                        },
                        "取消", "确定", "确认清空购物车 ？"
                    ).show()
            }

            R.id.iv_action_back -> {
                onBackPressed()
            }

            R.id.iv_cart -> {
                // Toggles the cart panel, and dims the placeholder with semi-transparent black
                // when the panel opens.
                if (findViewById<LinearLayout>(R.id.cl_cart_data).visibility == View.GONE) {
                    findViewById<View>(R.id.view_place_holer).setBackgroundColor(
                        Color.parseColor(
                            "#60000000"
                        )
                    )
                    findViewById<LinearLayout>(R.id.cl_cart_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.cl_cart_data).visibility = View.GONE
                }
            }

            R.id.parent_layout -> {
                restoreViewState()
            }

            //商品类型弹窗
            R.id.tv_goods -> {

                restoreViewState()

                val popupWindow = GoodsTypePopupWindow(this)
                popupWindow.onItemClickListener = (object : OnItemClickListener {
                    override fun onItemClick(itemBean: Any?, position: Int) {
                        itemBean as GoodsTypeBean
                        // Value -1 is the "all" entry, so goodsTypeId goes back to null and onLoad
                        // sends no type filter.
                        if (itemBean.value == -1) {
                            //包含全部的情况
                            goodsTypeId = null
                            findViewById<TextView>(R.id.tv_goods).text =
                                itemBean.name
                        } else {
                            goodsTypeId = itemBean.value
                            findViewById<TextView>(R.id.tv_goods).text =
                                itemBean.name
                        }

                        refreshLayout?.isRefreshing = true
                        findViewById<SmartRecyclerView>(R.id.recyclerView_pick_out_product).retryLoad()
                    }
                })
                popupWindow.showAsDropDown(findViewById<TextView>(R.id.tv_goods_type))
            }

            //树形结构
            R.id.tv_goods_type -> {
                // A second tap on the tree button while the panel is open just closes it.
                if (findViewById<LinearLayout>(R.id.ll_content_type).visibility == View.VISIBLE) {
                    restoreViewState()
                    return
                }
                findViewById<EditText>(R.id.edit_search).isEnabled = false
                findViewById<TextView>(R.id.tv_search).isEnabled = false
                refreshLayout?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_content_type).visibility = View.VISIBLE
                findViewById<View>(R.id.view_divider).visibility = View.GONE
                // The type fragment is added only on the first open; later opens only show the
                // panel.
                if (isFirstTypeLoad) {
                    findViewById<CrumbView>(R.id.crumb_view).setActivity(this)
                    //在第一次进入时加载 fragment
                    val fTrans =
                        supportFragmentManager.beginTransaction()
                    // "全部" is the root title that typeSelected later treats as no class filter.
                    fTrans.setBreadCrumbTitle("全部")
                    fTrans.replace(
                        R.id.frag_container,
                        GoodsTypeSelectFragment.newInstance(
                            1,
                            ""
                        )
                    )
                    fTrans.addToBackStack(null)
                    fTrans.commit()//进行事务提交
                    isFirstTypeLoad = false
                }
            }

            R.id.tv_search -> {
                restoreViewState()

                // The keyword is read only here, then the list reloads with it.
                searchKeyword =
                    findViewById<EditText>(R.id.edit_search).text.toString()

                refreshLayout?.isRefreshing = true
                findViewById<SmartRecyclerView>(R.id.recyclerView_pick_out_product).retryLoad()
            }

            // Tapping the dimmed area outside the cart panel closes it.
            R.id.view_place_holer -> {
                findViewById<LinearLayout>(R.id.cl_cart_data).visibility = View.GONE
            }
        }
    }

    /**
     * Each load creates and observes a new LiveData with this activity as owner, and results go to
     * handleLoadResult with the same page number.
     */
    override fun onLoad(page: Int) {
        val liveData = viewModel?.loadProducts(
            page, goodsTypeId, classFilter, searchKeyword
        )
        liveData?.observe(this) {
            handleLoadResult(page, this, it)
        }
    }

    /**
     * Coming back from another screen, such as order confirmation, re-reads the cache so counts
     * and totals match.
     */
    override fun onRestart() {
        super.onRestart()
        cartDataRefresh()
    }

    /**
     * Starts the first product load with the spinner showing.
     */
    override fun start() {
        refreshLayout?.isRefreshing = true
        findViewById<SmartRecyclerView>(R.id.recyclerView_pick_out_product).retryLoad()
    }

    /**
     * Sets classFilter in three steps: the crumb's current title, then "" if it is "全部", then
     * type.className whenever type is non-null. For example, with a null type and the crumb on
     * "全部", the filter is "" and no class filter is applied.
     */
    override fun typeSelected(type: ProductTypeBean?) {
        findViewById<TextView>(R.id.tv_goods_type).text =
            findViewById<CrumbView>(R.id.crumb_view).getCurType()
        classFilter = findViewById<CrumbView>(R.id.crumb_view).getCurType()
        if (findViewById<CrumbView>(R.id.crumb_view).getCurType() == "全部") {
            classFilter = ""
        }
        if (type != null) {
            classFilter = type.className
        }
        refreshLayout?.isRefreshing = true
        findViewById<SmartRecyclerView>(R.id.recyclerView_pick_out_product).retryLoad()
        restoreViewState()
    }

    override fun typeCancel() {
        restoreViewState()
    }

    /**
     * Total pieces in the cart, for example selectedNum values 2 and 3 give 5.
     */
    private fun sumSelectedCount(): Int {
        return SaleSkuCache.getSkuList(saleType)
            .sumOf { it.selectedNum }
    }

    /**
     * Rebuilds selectGoodsCount as one entry per goodsId. For example, two SKUs of the same goods
     * with 1 and 2 selected give one entry with num 3. groupBy keeps the goods in the order they
     * first appear.
     */
    private fun groupCartItems() {
        val skuList = SaleSkuCache.getSkuList(saleType)

        val grouped = skuList.groupBy { it.goodsId }

        selectGoodsCount.clear()
        for ((goodsId, skuList) in grouped) {
            val groupItem = GoodsSelectCountBean(goodsId, 0)
            for (sku in skuList) {
                groupItem.num = groupItem.num + sku.selectedNum
            }
            selectGoodsCount.add(groupItem)
        }
    }

    /**
     * Returns the cache's list for saleType as the data to submit.
     */
    override fun getSubmitDataList(): ArrayList<SkuBean> {
        return SaleSkuCache.getSkuList(saleType)
    }

    /**
     * True only when saleType is exactly "批发".
     */
    fun isBatchSale(): Boolean = saleType == "批发"

    override fun onCouponClick(data: SkuBean) {

    }

    /**
     * Any price change reported by the cart adapter triggers a full recompute of the footer.
     */
    override fun updatePrice() {
        cartDataRefresh()
    }
}
