/*
 * Shows the store module screen, which asks the user to pick a store and then offers store sale
 * and after-sale functions. initView requests the store list from a HomeViewModel shared with the
 * host activity, and loadStores observes that list to select a store. The chosen store is kept in
 * selectedStore and its deptCode is saved through SpUtils. initView also builds two groups of
 * function tiles from string arrays, and a permission check decides whether each tile gets an
 * enabled or disabled icon. Tile clicks go to onFuncClick, which refuses to act until a store is
 * chosen and then opens a native activity or a Flutter page, passing along the store's code.
 */
package iot.chinamobile.iotchannel.homeModule.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.base.BaseFragment
import pritania.kotlin.netlibrary.utils.SpUtils
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.commonBean.FuncBean
import iot.chinamobile.iotchannel.commonBean.ParentBean
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.activity.MyFlutterActivity
import iot.chinamobile.iotchannel.homeModule.adapter.FuncAdapter
import iot.chinamobile.iotchannel.homeModule.adapter.ParentAdapter
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean
import iot.chinamobile.iotchannel.homeModule.viewModel.HomeViewModel
import iot.chinamobile.iotchannel.storeManager.activity.StoreInputOrderInfoActivity
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderManageActivity
import iot.chinamobile.iotchannel.storeManager.activity.StorePickOutBuyActivity
import iot.chinamobile.iotchannel.storeManager.model.StoreNameBean
import iot.chinamobile.iotchannel.widget.DialogHelper

/**
 *门店模块
 */
class StoreManagerFragment : BaseFragment(), FuncAdapter.OnFuncClickListener, View.OnClickListener {
    private var title: String? = null
    private lateinit var viewModel: HomeViewModel
    /**
     * Null until a store is chosen. onFuncClick blocks every tile while its deptCode is null.
     */
    private var selectedStore: StoreNameBean? = null
    /**
     * Indexed by position in R.array.store_titles, so it needs at least as many entries as that
     * array or initView throws IndexOutOfBoundsException.
     */
    private val storeIcons = arrayListOf(
            R.mipmap.icon_sale,
            R.mipmap.icon_pickout_buy,
            R.mipmap.icon_retail,
            R.mipmap.icon_many_sale
    )
    /**
     * Parallel to storeIcons: the same index gives the disabled look of the same function.
     */
    private val storeIconsDisable = arrayListOf(
            R.mipmap.icon_sale_disable,
            R.mipmap.icon_pickout_buy_disable,
            R.mipmap.icon_retail_disable,
            R.mipmap.icon_many_sale_disable
    )

    /**
     * Holds one entry, so R.array.store_after_titles can have at most one item.
     */
    private val storeAfterSaleIcons = arrayListOf(
            R.mipmap.icon_store_after_sale
    )
    private val storeAfterSaleIconsDisable = arrayListOf(
            R.mipmap.icon_store_after_sale_disable
    )

    /**
     * True for the load started by initView, so a single store is picked silently. onClick sets it
     * false, so a reload the user asks for always shows the picker, even when there is only one
     * store.
     */
    private var autoSelectStore = true

    private val parentBeans = ArrayList<ParentBean>()
    /**
     * Lazy, so requireContext is first called when initView attaches the adapter, after the
     * fragment has a context.
     */
    private val adapter by lazy { ParentAdapter(requireContext(), parentBeans,this) }

    companion object {
        fun newInstance(title: String): StoreManagerFragment {
            return StoreManagerFragment().apply {
                arguments = Bundle()
                this@apply.title = title
            }
        }
    }
    /**
     * Builds the page parameters from the saved token, base URL, selected store and user fields.
     * It sends them over the application's method channel as "initPage" before starting
     * MyFlutterActivity on the cached engine "my_engine_id".
     */
    private fun startFlutterPage(flutterRouter:String,userBean: UserInfoBean, otherParamsMap: Map<String, Any?>? = null){
        val token = SpUtils.getString("login_user_authorization")
        val baseUrl = Constact.getBaseUrl()
        val map = mutableMapOf<String, Any?>("pageName" to flutterRouter,
            "baseUrl" to baseUrl,
            "token" to token,
            "deptCode" to selectedStore?.deptCode,
            "userId" to userBean.id,
            "employeeName" to userBean.realname,
            "employeeTel" to userBean.username,
            "regionCode" to userBean.regionCode)
        // Extra entries are copied last, so a key that is already present is overwritten. For
        // example, passing "token" would replace the saved token.
        if (otherParamsMap != null) {
            for (entry in otherParamsMap.entries) {
                map[entry.key] = entry.value
            }
        }
        MyApplication.getInstance().methodChannel.invokeMethod("initPage",map)
        val intentBuilder = MyFlutterActivity.withCachedEngine("my_engine_id")
        startActivity(activity?.let { intentBuilder.build(it) })
    }


    /**
     * Observes the store list. Each emission either reports that there are no stores, auto-selects
     * the only store, or opens a picker dialog. A chosen store updates tvStoreName and is saved
     * with SpUtils.
     */
    private fun loadStores() {
        showLoadingDialog("获取门店列表中", false)
        // 加载门店列表
        viewModel.storeList.observe(viewLifecycleOwner) { storeList ->
            if (storeList.isNullOrEmpty()) {
                showToast("暂无门店")
                hideLoadingDialog()
                return@observe
            }
            // 如果只有一个门店，自动选中
            if (storeList.size == 1 && autoSelectStore) {
                selectedStore = storeList[0]
                requireView().findViewById<TextView>(R.id.tvStoreName).text = selectedStore?.deptName
                SpUtils.saveStoreDeptCode(selectedStore?.deptCode)
            } else {
                if (storeList.size > 0) {
                    DialogHelper().showStoreListDialog(requireActivity(), object : DialogHelper.OnStoreNameSelectListener {
                        override fun onStoreSelected(data: StoreNameBean) {
                            selectedStore = data
                            requireView().findViewById<TextView>(R.id.tvStoreName).text = selectedStore?.deptName
                            SpUtils.saveStoreDeptCode(selectedStore?.deptCode)
                        }
                    }, storeList).show()
                }
            }
            // The loading dialog is hidden as soon as the picker is shown. The picker stays open
            // until the user chooses.
            hideLoadingDialog()
        }
    }

    /**
     * Matches the tile's funcName text against fixed labels, so these must equal the strings in
     * the title arrays. A name that matches nothing does nothing.
     */
    override fun onFuncClick(data: FuncBean) {
        if(null == selectedStore?.deptCode){
            showToast("请选择门店！")
            return
        }
        when (data.funcName) {
            "售后服务单" -> {
                val userBean = MyApplication.getInstance().userBean
                // Without a regionCode the Flutter page is not opened, and only a toast is shown.
                if(userBean?.regionCode == null){
                    showToast("用户信息有误,请联系管理员!")
                }else{
                    val map = mutableMapOf<String, Any?>(
                        "from" to "store"
                    )
                    startFlutterPage("AfterSalesListPage",userBean,map)
                }
            }
            "批发订单"->{//查看门店订单
                // Opens the order list filtered to wholesale sales for the selected store.
                val intent = Intent(requireActivity(), StoreOrderManageActivity::class.java)
                intent.putExtra(StoreSaleConstants.SALE_TYPE_KEY,StoreSaleConstants.WHOLESALE_LABEL)
                intent.putExtra(StoreSaleConstants.STORE_DEPT_KEY,selectedStore?.deptCode)
                startActivity(intent)
            }

            "扫码下单" -> {
                //确认商品销售方式
                DialogHelper().showBarterDialog(requireActivity(), object : DialogHelper.OnCompleteListener{
                    override fun onClickComplete(content: String?, btn: String?) {
                        val intent = Intent(requireActivity(), StoreInputOrderInfoActivity::class.java)
                        // Any button other than the retail label, including null, is treated as
                        // wholesale.
                        if(btn == StoreSaleConstants.RETAIL_LABEL){
                            intent.putExtra(StoreSaleConstants.SALE_TYPE_KEY,StoreSaleConstants.RETAIL_LABEL)
                        }else{
                            intent.putExtra(StoreSaleConstants.SALE_TYPE_KEY,StoreSaleConstants.WHOLESALE_LABEL)
                        }
                        intent.putExtra(StoreSaleConstants.STORE_DEPT_NAME_KEY,selectedStore?.deptName)
                        intent.putExtra(StoreSaleConstants.STORE_DEPT_KEY,selectedStore?.deptCode)
                        startActivity(intent)
                    }
                },"商品销售方式",StoreSaleConstants.RETAIL_LABEL,StoreSaleConstants.WHOLESALE_LABEL).show()

            }

            "选购下单"->{//确认商品销售方式后跳转
                DialogHelper().showBarterDialog(requireActivity(), object : DialogHelper.OnCompleteListener{
                    override fun onClickComplete(content: String?, btn: String?) {
                        val intent = Intent(requireActivity(), StorePickOutBuyActivity::class.java)
                        if(btn == StoreSaleConstants.RETAIL_LABEL){
                            intent.putExtra(StoreSaleConstants.SALE_TYPE_KEY,StoreSaleConstants.RETAIL_LABEL)
                        }else{
                            intent.putExtra(StoreSaleConstants.SALE_TYPE_KEY,StoreSaleConstants.WHOLESALE_LABEL)
                        }
                        // The store is checked again when the dialog button is pressed, because
                        // the dialog answers some time after the first check.
                        if(selectedStore?.deptCode == null){
                            showToast("请选择门店！")
                        }else{
                            intent.putExtra(StoreSaleConstants.STORE_DEPT_NAME_KEY,selectedStore?.deptName)
                            intent.putExtra(StoreSaleConstants.STORE_DEPT_KEY,selectedStore?.deptCode)
                            startActivity(intent)
                        }
                    }
                },"商品销售方式",StoreSaleConstants.RETAIL_LABEL,StoreSaleConstants.WHOLESALE_LABEL).show()
            }

            "零售订单"->{
                // Same screen as the wholesale order list, but with the retail sale type.
                val intent = Intent(requireActivity(), StoreOrderManageActivity::class.java)
                intent.putExtra(StoreSaleConstants.SALE_TYPE_KEY,StoreSaleConstants.RETAIL_LABEL)
                intent.putExtra(StoreSaleConstants.STORE_DEPT_KEY,selectedStore?.deptCode)
                startActivity(intent)
            }
        }
    }

    /**
     * Left empty because loading starts in initView.
     */
    override fun loadData() {}

    override  fun onClick(v: View) {
        when (v.id) {
            // The user asked to change store: auto-select is turned off and the list is requested
            // again. The result reaches the observer that loadStores registered.
            R.id.llStoreOption -> {
                autoSelectStore = false
                showLoadingDialog("获取门店列表中", false);
                viewModel.getStoreList()
            }
        }
    }

    override fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.llStoreOption).setOnClickListener(this)
        // Scoped to the activity, so this fragment shares the ViewModel instance with other
        // fragments in the same activity.
        viewModel = ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
        // The request is sent before loadStores attaches the observer. autoSelectStore is reset so
        // a recreated view auto-selects again.
        viewModel.getStoreList()
        autoSelectStore = true
        loadStores()
        // Cleared first so that building the view again does not add the two groups twice.
        parentBeans.clear()
        val titleArray = resources.getStringArray(R.array.store_titles)
        val hasArray = resources.getStringArray(R.array.store_permissions)
        val titleBeanList = ArrayList<FuncBean>()
        // Index i links the title, the permission key and the icon. For example, index 1 with
        // permission gets icon_pickout_buy, and without permission gets icon_pickout_buy_disable.
        titleArray.forEachIndexed { index, s ->
            val has = MyApplication.getInstance().getUserPermissionBoolean(hasArray[index])
            val icon = if(has){
                storeIcons[index]
            }else{
                storeIconsDisable[index]
            }
            // The permission result is also stored in FuncBean alongside the icon.
            titleBeanList.add(FuncBean(icon, titleArray[index], has)) }

        parentBeans.add(ParentBean("门店销售", titleBeanList))

        // Built the same way as the sale group, using the after-sale arrays and icons.
        val titleArray2 = resources.getStringArray(R.array.store_after_titles)
        val hasArray2 = resources.getStringArray(R.array.store_after_permissions)
        val titleBeanList2 = ArrayList<FuncBean>()
        titleArray2.forEachIndexed { index,_ ->
            val has = MyApplication.getInstance().getUserPermissionBoolean(hasArray2[index])
            val icon = if(has){
                storeAfterSaleIcons[index]
            }else{
                storeAfterSaleIconsDisable[index]
            }
            titleBeanList2.add(FuncBean(icon, titleArray2[index], has)) }

        parentBeans.add(ParentBean("门店售后", titleBeanList2))
        requireView().findViewById<RecyclerView>(R.id.rvFunc).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvFunc).adapter = adapter
    }

    override fun layoutId(): Int {
        // This layout must contain llStoreOption, tvStoreName and rvFunc, because this class looks
        // them up with requireView().
        return R.layout.fragment_customer
    }

    /**
     * Only calls the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
