/*
 * Shows a paged, filterable product list and a shopping cart of SkuBean rows on one screen. The
 * cart is saved under "key_product_cart" through SpUtils and is loaded from there in initData and
 * again in onRestart. cartDataRefresh is the single point that recomputes the counts, the total
 * and the per-goods counts, then writes the cart back. Each filter change (inventory popup,
 * category fragment, search text) updates inventoryManage, category or goodsName and then calls
 * retryLoad. SmartRecyclerView then calls onLoad(pageNum), and the view model's pages return
 * through onLoadResult.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.activity

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener

import com.google.gson.reflect.TypeToken

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.pickOutAndBuy.adapter.CartGoodsAdapter
import iot.chinamobile.iotchannel.pickOutAndBuy.adapter.GoodsSelectCountBean
import iot.chinamobile.iotchannel.pickOutAndBuy.adapter.PickOutProductAdapter
import iot.chinamobile.iotchannel.pickOutAndBuy.fragment.GoodsTypeSelectFragment
import iot.chinamobile.iotchannel.pickOutAndBuy.fragment.FragmentDataSelectInterface
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductTypeBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.pickOutAndBuy.viewModel.PickOutAndBuyViewModel
import iot.chinamobile.iotchannel.utils.SpUtils
import iot.chinamobile.iotchannel.widget.DialogHelper
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.GoodsTypeBean
import iot.chinamobile.iotchannel.widget.GoodsTypePopupWindow
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import kotlinx.android.synthetic.main.activity_order_cart.*
import typesupport.ViewTypeResolver

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 购物车
 */
class PickOutBuyActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener,
    FragmentDataSelectInterface {
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var viewModel: PickOutAndBuyViewModel? = null
    private var goodsAdapter: PickOutProductAdapter? = null
    private var cartAdapter: CartGoodsAdapter? = null
    /**
     * Null means no inventory filter and is passed that way to loadProducts; it is set only from
     * the GoodsTypePopupWindow choice in onClick.
     */
    var inventoryManage: Int? = null

    /**
     * 是否第一次加载商品分类
     */
    private var firstCategoryLoad = true
    /**
     * This list is handed to PickOutProductAdapter when the adapter is built, and onLoadResult
     * clears it when page 1 arrives.
     */
    private var goodsList: ArrayList<ProductBean> =
        ArrayList()//商品商城列表清单

    /**
     * The same list instance is shown by CartGoodsAdapter and sent to ConfirmOrderActivity, so its
     * contents are replaced in place (clear plus addAll) and never reassigned.
     */
    var cartGoodsData: ArrayList<SkuBean> =
        ArrayList()//购物车的商品清单

    /**
     * 选中的各个商品的数量
     */
    var selectGoodsCount: ArrayList<GoodsSelectCountBean> = ArrayList()
    /**
     * Holds the unrounded sum; it is rounded to two places only for display and for the order
     * intent.
     */
    private var totalPrice = BigDecimal(0)
    override fun layoutId(): Int {
        return R.layout.activity_order_cart
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(PickOutAndBuyViewModel::class.java)

        //从缓存的购物车数据初始化
        val savedCartList = SpUtils.get("key_product_cart", object : TypeToken<List<SkuBean?>?>() {}.type) as List<SkuBean>?
        if (savedCartList != null) {
            // Clearing first makes the saved list replace the current contents rather than add to
            // them; if nothing was saved, the list keeps what it already holds.
            cartGoodsData.clear()
            cartGoodsData.addAll(savedCartList)
        }
    }

    override fun initView() {

        btn_clear_cart.setOnClickListener(this)
        btn_buy_now.setOnClickListener(this)
        iv_action_back.setOnClickListener(this)
        view_place_holer.setOnClickListener(this)
        parent_layout.setOnClickListener(this)
        tv_goods.setOnClickListener(this)
        tv_goods_type.setOnClickListener(this)
        iv_cart.setOnClickListener(this)
        tv_search.setOnClickListener(this)

        setupGoodsList()//设置商品显示列表
        setupCartList()//设置购物车显示列表
        cartDataRefresh()//刷新购物车数据
        // The cart panel starts hidden; iv_cart toggles it and view_place_holer closes it.
        cl_cart_data.visibility = View.GONE
    }

    private fun setupGoodsList() {
        goodsAdapter = PickOutProductAdapter(this, goodsList, R.layout.layout_order_goods_pickup_item)
        // The swipe layout is inflated separately and given to SmartRecyclerView as its content
        // view, with the inner RecyclerView; pull-to-refresh goes through refreshGoodsList, which
        // only calls retryLoad.
        val view = LayoutInflater.from(this).inflate(R.layout.view_swiperefresh, null)
        swipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        swipeRefreshLayout!!.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout!!.setOnRefreshListener {
            refreshGoodsList(this)
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.adapter = goodsAdapter
        // Besides the empty, loading, error and bottom views, this chain registers the activity as
        // the OnLoadListener, so every page request ends up in onLoad.
        recyclerView_pick_out_product.setEmptyView(EmptyListView.EmptyView(
                recyclerView_pick_out_product.context, R.mipmap.icon_no_goods, "暂无商品哦"))
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(view, recyclerView)
            .setBottomView(R.layout.view_list_bottom_loading, R.layout.view_list_bottom_error, R.layout.view_list_bottom_no_more)
            .setBottomLoadEnabled(true)
            .setOnLoadListener(this)
            .setupRecyclerView()
        goodsAdapter?.setOnItemClickListener(ProductClickListener())
    }

    /**
     * 刷新界面数据
     */
    fun cartDataRefresh() {
        // Both badges show the sum of selectedNum over all cart rows, for example rows with 2 and
        // 3 show 5.
        tv_cart_cnt.text = getTotalSelectedNum().toString()
        tv_select_goods_count.text = getTotalSelectedNum().toString()
        totalPrice = BigDecimal.ZERO
        for (bean in cartGoodsData) {
            // Each row's salePriceCount is added as it is, with no multiplication by selectedNum
            // here. For example, 12.5 plus 7.345 gives 19.845, which HALF_UP at scale 2 displays
            // as ¥19.85.
            totalPrice = totalPrice.add(bean.salePriceCount)
        }
        tv_total.text = "¥" + totalPrice.setScale(2, RoundingMode.HALF_UP)
        if (cartGoodsData.size == 0) {
            ll_empty_data.visibility = View.VISIBLE
        } else {
            ll_empty_data.visibility = View.GONE
        }
        // selectGoodsCount is rebuilt before the cart adapter is notified and refreshState runs,
        // so anything that reads it during the redraw sees the new counts.
        groupSelectedGoods()
        cartAdapter?.notifyDataSetChanged()
        recyclerView_pick_out_product.refreshState()
        // The cart is saved on every refresh, including an empty one after clearing, so initData
        // and onRestart restore exactly this state.
        SpUtils.put("key_product_cart", cartGoodsData)
    }

    /**
     * 商品分组增加已选商品数量
     */
    private fun groupSelectedGoods() {
        // groupBy keeps the order in which each key first appears. For example, rows (goodsId 1,
        // 2), (1, 1) and (2, 4) become the entries 1→3 and 2→4.
        val group = cartGoodsData.groupBy { it.goodsId }
        // Cleared and refilled on each call, so goods that have left the cart drop out of the
        // counts.
        selectGoodsCount.clear()

        for ((k, v) in group) {
            val bean = GoodsSelectCountBean(k, 0)
            for (t in v) {
                bean.num = bean.num + t.selectedNum
            }
            selectGoodsCount.add(bean)
        }
    }

    private fun setupCartList() {
        recyclerView_cart.layoutManager = LinearLayoutManager(this)
        cartAdapter = CartGoodsAdapter(this, cartGoodsData, SkuLayoutProvider())
        recyclerView_cart.adapter = cartAdapter
        viewModel?.loadMockGoods()?.observe(this, Observer<ArrayList<*>?> { data: ArrayList<*>? -> onFragmentResult(data) })
    }

    override fun onLoad(pageNum: Int) {
        // Each page request carries the filters as they are at that moment, so a retryLoad after
        // changing a filter fetches results for the new values.
        viewModel?.loadProducts(pageNum, inventoryManage, category, goodsName)?.observe(this, Observer { data -> onLoadResult(pageNum, this, data) })
    }

    /**
     * Starts empty; it changes only when tv_search is clicked, and category changes only in
     * typeSelected.
     */
    var goodsName: String = ""
    var category: String = ""

    /**
     * Shows the refresh spinner before retrying; onLoadResult is what hides it again.
     */
    override fun start() {
        swipeRefreshLayout?.isRefreshing = true
        recyclerView_pick_out_product.retryLoad()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.view_place_holer -> {
                //部分区域点击消失
                cl_cart_data.visibility = View.GONE
            }
            R.id.parent_layout -> {
                //部分区域点击消失
                resetPanels()
            }
            R.id.iv_action_back -> {
                onBackPressed()
            }
            // Opening the category panel disables search and hides the product list; resetPanels
            // undoes each of these steps, and clicking again while the panel is open closes it.
            R.id.tv_goods_type -> {
                if (ll_content_type.visibility == View.VISIBLE) {
                    resetPanels()
                } else {
                    edit_search.isEnabled = false
                    tv_search.isEnabled = false
                    swipeRefreshLayout?.visibility = View.GONE
                    tv_goods_label.visibility = View.GONE
                    ll_content_type.visibility = View.VISIBLE
                    view_divider.visibility = View.GONE
                    // The category fragment is added only on the first open; later opens show the
                    // fragment already in frag_container, with its breadcrumb state kept.
                    if (firstCategoryLoad) {
                        crumb_view.setActivity(this)
                        val transaction = supportFragmentManager.beginTransaction()
                        // This title, "全部", is the root crumb that typeSelected turns into an
                        // empty category.
                        transaction.setBreadCrumbTitle("全部") //面包屑标题
                        transaction.replace(R.id.frag_container, GoodsTypeSelectFragment.newInstance(1, ""))
                        transaction.addToBackStack(null) //入栈
                        transaction.commit() // 提交事务

                        firstCategoryLoad = false
                    }
                }
            }
            R.id.tv_goods -> {
                resetPanels()
                val popupWindow = GoodsTypePopupWindow(this)
                popupWindow.onItemClickListener = object : OnItemClickListener {
                    override fun onItemClick(type: Any?, position: Int) {
                        val bean = type as GoodsTypeBean

                        // A value of -1 clears the inventory filter by storing null; any other
                        // value is stored as the filter.
                        if (bean.value == -1) {
                            inventoryManage = null
                            tv_goods.text = bean.name
                        } else {
                            inventoryManage = bean.value
                            tv_goods.text = bean.name
                        }
                        swipeRefreshLayout?.isRefreshing = true
                        recyclerView_pick_out_product.retryLoad()
                    }
                }
                popupWindow.showAsDropDown(tv_goods_type)
            }
            R.id.tv_search -> {
                resetPanels()
                goodsName = edit_search.text.toString()
                swipeRefreshLayout?.isRefreshing = true
                recyclerView_pick_out_product.retryLoad()
            }
            R.id.btn_buy_now -> {
                // An empty cart shows a toast and does not open the order screen.
                if (cartGoodsData.size == 0) {
                    shortShow("请添加商品后在操作")
                    return
                }
                val intent = Intent(this, ConfirmOrderActivity::class.java)
                intent.putExtra("intent_data", cartGoodsData)
                // The total goes out rounded to two places as a Double, for example 19.845 becomes
                // 19.85.
                intent.putExtra("intent_data_total_price", totalPrice.setScale(2, RoundingMode.HALF_UP).toDouble())
                startActivity(intent)
            }
            R.id.btn_clear_cart -> {
                // Nothing happens on an empty cart, not even the dialog.
                if (cartGoodsData.size == 0) {
                    return
                }
                val dialogHelper = DialogHelper()
                dialogHelper.showConfirmDialog(this,
                    object : DialogHelper.OnCompleteListener {
                        override fun onClickComplete(content: String?, btn: String?) {
                            // Clearing and then calling cartDataRefresh also saves the empty list,
                            // so onRestart does not bring the old cart back.
                            cartGoodsData.clear()
                            cartAdapter?.notifyDataSetChanged()
                            cartDataRefresh()
                            shortShow("购物车数据已清空")
                        }
                    },
                    "取消",
                    "确定",
                    "确认清空购物车 ？"
                ).show()
            }
            R.id.iv_cart -> {
                if (cl_cart_data.visibility == View.GONE) {
                    // The dimmed backdrop is applied on each opening.
                    view_place_holer.setBackgroundColor(Color.parseColor("#60000000"))
                    cl_cart_data.visibility = View.VISIBLE
                } else {
                    cl_cart_data.visibility = View.GONE
                }
            }
            else -> {
            }
        }
    }

    override fun typeSelected(type: ProductTypeBean?) {
        tv_goods_type.text = crumb_view.curType
        // The crumb title "全部" maps to an empty category, and any other title is used as it is. A
        // non-null type overrides this with its className, so selecting a type named X filters by
        // X even if the crumb differs.
        category = if (crumb_view.curType == "全部") "" else crumb_view.curType
        if (type != null) {
            category = type.className
        }
        swipeRefreshLayout?.isRefreshing = true
        recyclerView_pick_out_product.retryLoad()
        // resetPanels runs after the reload has started, so the list becomes visible again with
        // its spinner already on.
        resetPanels()
    }

    /**
     * 获取选中商品的总数
     */
    private fun getTotalSelectedNum(): Int {
        // Sums selectedNum across the cart rows and returns 0 for an empty cart.
        var count = 0
        for (`object` in cartGoodsData) {
            count += `object`.selectedNum
        }
        return count
    }

    /**
     * 重置界面显示元素
     */
    private fun resetPanels() {
        edit_search.isEnabled = true
        tv_search.isEnabled = true
        tv_goods_label.visibility = View.VISIBLE
        ll_content_type.visibility = View.GONE
        view_divider.visibility = View.VISIBLE
        swipeRefreshLayout?.visibility = View.VISIBLE
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads the cart when the activity comes back, for example from ConfirmOrderActivity.
        // Unlike initData, missing saved data empties the cart here, and cartDataRefresh then
        // saves that state again.
        val savedCartList = SpUtils.get("key_product_cart", object : TypeToken<List<SkuBean?>?>() {}.type) as List<SkuBean>?
        if (savedCartList != null) {
            cartGoodsData.clear()
            cartGoodsData.addAll(savedCartList)
        } else {
            cartGoodsData.clear()
        }
        cartDataRefresh()
    }

    override fun onBackPressed() {
        // finish is called without super, so the back key closes the screen and does not pop the
        // category fragment entries added with addToBackStack.
        finish()
    }

    override fun typeCancel() {
        resetPanels()
    }

    class SkuLayoutProvider : ViewTypeResolver<SkuBean> {
        override fun getItemViewType(item: SkuBean, position: Int): Int {
            // The returned layout id doubles as the view type: saleType 2 uses the group item
            // layout, and every other value uses the pickup item layout.
            return if (item.saleType == 2) {
                R.layout.layout_order_goods_group_item
            } else {
                R.layout.layout_order_goods_pickup_item
            }
        }
    }

    class ProductClickListener : OnItemClickListener {
        override fun onItemClick(obj: Any?, position: Int) {
            val bean: ProductBean = obj as ProductBean
        }
    }

    companion object {

        private fun refreshGoodsList(activity: PickOutBuyActivity) {
            activity.recyclerView_pick_out_product.retryLoad()
        }

        /**
         * A non-null result replaces the list on page 1 and is appended on later pages, then
         * finishPaging is called. A null result calls finishLoad instead. Either way the refresh
         * spinner and the loading dialog are hidden.
         */
        private fun onLoadResult(pageNum: Int, activity: PickOutBuyActivity, result: ArrayList<ProductBean>?) {
            if (result != null) {
                if (pageNum == 1) {
                    activity.goodsList.clear()
                    activity.goodsAdapter?.replaceItems(result)
                } else {
                    activity.goodsAdapter?.addItems(result)
                }
                activity.recyclerView_pick_out_product?.finishPaging(pageNum)
            } else {
                activity.recyclerView_pick_out_product?.finishLoad(pageNum)
            }
            activity.swipeRefreshLayout?.isRefreshing = false
            activity.hideLoadingDialog()
        }

        private fun onFragmentResult(data: ArrayList<*>?) {}
    }
}
