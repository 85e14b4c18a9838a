/*
 * Builds the inventory screen's menu groups from user permissions, lets the user pick a store, and
 * sends menu taps to a Flutter page or to activities. initView first calls initFunctions to fill
 * menuGroups from paired string-array resources and permission codes, then binds them to a
 * ParentAdapter. loadData, or a tap on the store row, calls loadStores, whose result reaches
 * selectedStore and the store label through applyStore. onFuncClick refuses every action until
 * selectedStore is non-null, then passes the store's id to Flutter or the whole StoreBean to an
 * activity.
 */
package iot.chinamobile.iotchannel.homeModule.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.user.UserApiHolder
import pritania.kotlin.netlibrary.base.BaseFragment
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.SpUtils
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.commonBean.FuncBean
import iot.chinamobile.iotchannel.commonBean.ParentBean
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.activity.MyFlutterActivity
import iot.chinamobile.iotchannel.homeModule.adapter.FuncAdapter
import iot.chinamobile.iotchannel.homeModule.adapter.ParentAdapter
import iot.chinamobile.iotchannel.homeModule.model.StoreBean
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutListActivity
import iot.chinamobile.iotchannel.stockPreOutModule.activity.ReturnListActivity
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import java.util.HashMap

/**
 * 库存管理
 */
class InventoryManagerFragment : BaseFragment(), View.OnClickListener, FuncAdapter.OnFuncClickListener {

    private var title: String? = null
    /**
     * True when any one of three permission codes returns 1; it decides whether the store row is
     * shown and whether loadData fetches stores.
     */
    private var hasInventoryPermission = false
    /**
     * Stays null until a store is chosen; while null, all three menu actions stop at
     * hasStoreSelected.
     */
    private var selectedStore: StoreBean? = null

    private val menuGroups = ArrayList<ParentBean>()
    /**
     * Lazy, so requireContext runs only when initView first reads funAdapter, by which time the
     * fragment is attached.
     */
    private val funAdapter by lazy {
        ParentAdapter(this.requireContext(), menuGroups, this)
    }

    /**
     * Read by the same index as R.array.stock_titles, so every title index needs an icon here and
     * in stockIconsDisabled.
     */
    private val stockIcons = arrayListOf(
        R.mipmap.icon_grou_stock
    )
    private val stockIconsDisabled = arrayListOf(
        R.mipmap.icon_group_manger_disable
    )

    /**
     * Two entries, read by index alongside R.array.stock_product_titles and productIconsDisabled.
     */
    private val productIcons = arrayListOf(
        R.mipmap.icon_get_confirm,
        R.mipmap.icon_return,
    )
    private val productIconsDisabled = arrayListOf(
        R.mipmap.icon_get_confirm_disable,
        R.mipmap.icon_return_disable,
    )

    companion object {
        fun newInstance(title: String): InventoryManagerFragment {
            return InventoryManagerFragment().apply {
                arguments = Bundle()
                this.title = title
            }
        }
    }

    private fun initFunctions() {
        // Compared with 1 as the granted value; for example, a user with only applyForTminal
        // granted still sees the store row.
        hasInventoryPermission =
            MyApplication.getInstance().getUserPermission("material:inventory:select") == 1
                    || MyApplication.getInstance().getUserPermission("material:AppTminal:applyForTminal") == 1
                    || MyApplication.getInstance().getUserPermission("material:AppRelease:applyForReleas") == 1

        // 库存管理
        val titles = resources.getStringArray(R.array.stock_titles)
        val perms = resources.getStringArray(R.array.stock_permissions)
        val funcs = ArrayList<FuncBean>()
        // titles and perms are paired by index, so perms must be at least as long as titles.
        titles.forEachIndexed { index, text ->
            val hasFunc = MyApplication.getInstance().getUserPermissionBoolean(perms[index])
            funcs.add(
                FuncBean(
                    if (hasFunc) stockIcons[index]
                    else stockIconsDisabled[index],
                    text,
                    hasFunc
                )
            )
        }
        val manager = ParentBean("库存管理", funcs)
        // initFunctions clears menuGroups before adding, so each call rebuilds both groups.
        menuGroups.clear()
        menuGroups.add(manager)

        // 商品领用
        val productTitles = resources.getStringArray(R.array.stock_product_titles)
        val productPerms = resources.getStringArray(R.array.stock_product_permissions)
        val productFuncs = ArrayList<FuncBean>()
        productTitles.forEachIndexed { index, text ->
            val hasFunc = MyApplication.getInstance().getUserPermissionBoolean(productPerms[index])
            productFuncs.add(
                FuncBean(
                    if (hasFunc) productIcons[index]
                    else productIconsDisabled[index],
                    text,
                    hasFunc
                )
            )
        }
        val product = ParentBean("商品领用返还", productFuncs)
        menuGroups.add(product)
    }

    /**
     * Shows the prompt and returns false when no store is set; every caller in onFuncClick returns
     * early on false.
     */
    private fun hasStoreSelected(): Boolean {
        if (selectedStore == null) {
            showToast("请先选择仓库")
            return false
        }
        return true
    }

    override fun onFuncClick(data: FuncBean) {
        // The branch is chosen by comparing data.funcName with these literal texts, so a name that
        // matches none of them does nothing.
        when (data.funcName) {
            "库存查询" -> {
                if (!hasStoreSelected()) return
                val args = HashMap<String, String>()
                args["storeId"] = selectedStore!!.storeId
                // For a store with id S1, the map starts as {storeId=S1}, and openFlutterPage adds
                // pageName=ProductSearch, token and baseUrl before sending it.
                openFlutterPage("ProductSearch", args)
            }
            "领用分发" -> {
                if (!hasStoreSelected()) return
                val intent = Intent(activity, PreoutListActivity::class.java)
                intent.putExtra("intent_data", selectedStore)
                startActivity(intent)
            }
            "领用返还" -> {
                if (!hasStoreSelected()) return
                val intent = Intent(activity, ReturnListActivity::class.java)
                intent.putExtra("intent_data", selectedStore)
                startActivity(intent)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A tap on the store row fetches the list again, so the user can switch stores or
            // retry after an error.
            R.id.llRepositoyOption -> loadStores()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_inventory_manager
    }

    override fun initView() {
        initFunctions()
        requireView().findViewById<RecyclerView>(R.id.rvFuncGroup).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvFuncGroup).adapter = funAdapter
        // The row is only hidden; its click listener is still attached below.
        if (!hasInventoryPermission) {
            requireView().findViewById<RelativeLayout>(R.id.llRepositoyOption).visibility = View.GONE
        }
        requireView().findViewById<RelativeLayout>(R.id.llRepositoyOption).setOnClickListener(this)
    }

    private fun loadStores() {
        // A non-cancelable dialog that both observer callbacks hide before doing anything else.
        showLoadingDialog("加载中...", false)
        UserApiHolder().getUserApi().getStoreList()
            .compose(IoMainScheduler())
            .subscribe(object : ListResponseObserver<StoreBean>() {
                // On failure, the row is enabled again for a retry, and the current store is
                // reapplied so the label matches selectedStore.
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    activity?.apply {
                        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
                        view?.findViewById<RelativeLayout>(R.id.llRepositoyOption)?.isEnabled =
                            true
                        applyStore(selectedStore)
                    }
                }

                override fun handleData(data: ArrayList<StoreBean>) {
                    hideLoadingDialog()
                    // An empty list keeps whatever store was selected before and disables the row,
                    // so it can no longer be tapped.
                    if (data.isEmpty()) {
                        activity?.apply {
                            Toast.makeText(this, "暂无可用仓库", Toast.LENGTH_SHORT).show()
                        }
                        applyStore(selectedStore)
                        view?.findViewById<RelativeLayout>(R.id.llRepositoyOption)?.isEnabled =
                            false
                    } else if (data.size == 1) {
                        selectedStore = data[0]
                        applyStore(selectedStore)
                        view?.findViewById<RelativeLayout>(R.id.llRepositoyOption)?.isEnabled =
                            false
                    } else if (data.size > 1) {
                        view?.findViewById<RelativeLayout>(R.id.llRepositoyOption)?.isEnabled =
                            true
                        activity?.apply {
                            ConfirmDialog()
                                .showStockListDialog(this, object : ConfirmDialog.OnStoreSelectListener {
                                    override fun onStoreSelect(data: StoreBean) {
                                        applyStore(data)
                                    }
                                }, data)
                                .show()
                        }
                    }
                }
            })
    }

    /**
     * Fetches only when no store is chosen yet and the user has permission, so a store selected
     * earlier is kept.
     */
    override fun loadData() {
        // 初始化获取默认仓库
        if (selectedStore ==
            null && hasInventoryPermission
        ) {
            loadStores()
        }
    }

    private fun openFlutterPage(flutterRouter: String, arguments: MutableMap<String, String>) {
        // The token, base URL and page name are written into the caller's map, overwriting any
        // entries with the same keys.
        val token = SpUtils.getString("login_user_authorization")
        val baseUrl = Constact.getBaseUrl()
        arguments.apply {
            this["pageName"] = flutterRouter
            this["token"] = token
            this["baseUrl"] = baseUrl
        }
        // The arguments are sent on the app's method channel before the activity that uses the
        // cached engine my_engine_id is started.
        MyApplication.getInstance().methodChannel.invokeMethod(
            "initPage", arguments
        )
        val intentBuilder = MyFlutterActivity.withCachedEngine("my_engine_id")
        // The intent is built only when the fragment has a context.
        val intent = context?.let { intentBuilder.build(it) }
        startActivity(intent)
    }

    /**
     * Always overwrites selectedStore, even with null; a null store shows "- -" as the label,
     * otherwise the store's name.
     */
    private fun applyStore(bean: StoreBean?) {
        selectedStore = bean
        if (bean == null) {
            view?.findViewById<TextView>(R.id.tvRepositoryText)?.text = "- -"
        } else {
            view?.findViewById<TextView>(R.id.tvRepositoryText)?.text = selectedStore!!.storeName
        }
    }

}
