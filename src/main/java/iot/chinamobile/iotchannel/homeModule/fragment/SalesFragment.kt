/*
 * Builds a sales home tab with a code-store card and three grids of function tiles, then sends
 * each tap to an activity or a Flutter page. initView first takes a HomeViewModel that is shared
 * with the host activity. It then fills the tile lists from the user's permission strings, binds
 * the grids and registers LiveData observers. Those observers patch the shared lists in place
 * later: account status adds or removes the withdraw tile, and stock counts set badges. A withdraw
 * tap runs through a chain: the password observer may ask for signing info, and the signing
 * observer then picks the next screen.
 */
package iot.chinamobile.iotchannel.homeModule.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import pritania.kotlin.netlibrary.base.BaseFragment

import com.nanchen.compresshelper.StringUtil
import com.qw.soul.permission.SoulPermission

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.codeStore.CodeOrderManageActivity
import iot.chinamobile.iotchannel.commonBean.FuncBean
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.activity.CertificationActivity
import iot.chinamobile.iotchannel.homeModule.adapter.FuncAdapter
import iot.chinamobile.iotchannel.homeModule.model.AccountInfo
import iot.chinamobile.iotchannel.homeModule.viewModel.HomeViewModel
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.PickOutBuyActivity
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.RewardOutActivity
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.SetPassWordActivity
import iot.chinamobile.iotchannel.remunerationModule.activity.MyRewardActivity
import iot.chinamobile.iotchannel.returnsModule.activity.ReturnsActivity
import iot.chinamobile.iotchannel.saleManagerModule.activity.InputOrderInfoActivity
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderManageActivity
import iot.chinamobile.iotchannel.stationBarterModule.activity.BarterActivity
import iot.chinamobile.iotchannel.utils.openFlutterPage
import iot.chinamobile.iotchannel.widget.DialogHelper

import iot.chinamobile.iotchannel.utils.ImageLoader

import kotlinx.android.synthetic.main.fragment_sale.*

class SalesFragment : BaseFragment(), View.OnClickListener, FuncAdapter.OnFuncClickListener {

    // The title is set directly on the new instance's field. The bundle attached as arguments
    // stays empty.
    companion object SalesFragmentFactory {
        fun newInstance(title: String): SalesFragment {
            val fragment = SalesFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.title = title
            return fragment
        }
    }

    /**
     * 标题
     */
    private var title: String? = null

    // Assigned twice in initView, so after setup it holds the stock grid's adapter, not the sales
    // one. observeMsgCount relies on this to refresh the badges.
    private var adapter: FuncAdapter? = null

    // Scoped to the activity through ViewModelProvider(requireActivity()), so other fragments of
    // the same activity get the same instance and its LiveData.
    private lateinit var viewModel: HomeViewModel

    /**
     * 销售函数区标题
     */
    private val funTitles = arrayListOf("扫码下单", "选购下单", "随销订单", "退换货处理")

    /**
     * 销售函数区图标
     */
    private val funIcons = arrayListOf(
        R.mipmap.icon_sale,
        R.mipmap.icon_pickout_buy,
        R.mipmap.icon_order_manger,
        R.mipmap.icon_aftersale
    )

    /**
     * 销售函数区灰色图标
     */
    private val funIconsDisable = arrayListOf(
        R.mipmap.icon_sale_disable,
        R.mipmap.icon_pickout_buy_disable,
        R.mipmap.icon_order_manger_disable,
        R.mipmap.icon_aftersale_disable
    )

    /**
     * 销售函数区权限列表
     */
    private var funPermissions = arrayListOf(
        "empapp:order:suixiao:all",
        "empapp:sxgl:xgxd",
        "empapp:order:manage:all",
        "empapp:order:afterSale:all"
    )

    /**
     * 销售函数区数据
     */
    private var funItems = arrayListOf<FuncBean>()

    /**
     * 站货库存函数区标题
     */
    private val stockTitles = arrayListOf("我的库存", "领用确认", "返还确认", "站内调货", "站内库存")

    /**
     * 站货库存函数区图标
     */
    private val stockIcons = arrayListOf(
        R.mipmap.icon_my_stock,
        R.mipmap.icon_confirm,
        R.mipmap.icon_return_confirm_a,
        R.mipmap.icon_group_exchange,
        R.mipmap.icon_stock
    )

    /**
     * 站货库存函数区灰色图标
     */
    private val stockIconsDisable = arrayListOf(
        R.mipmap.icon_mystock_disable, R.mipmap.icon_confirm_disable,
        R.mipmap.icon_return_confirg_a_disable,
        R.mipmap.icon_group_exchange_disable,
        R.mipmap.icon_stock_disable
    )

    /**
     * 站货库存函数区权限列表
     */
    private val stockPermissions =
        arrayListOf(
            "material:inventory:selectmy",
            "material:AppTminal:approveForTminal",
            "material:AppRelease:approveForReleas",
            "material:Appinventory:diaohuo:apply",
            "material:inventory:selectmy",
        )

    /**
     * 站货库存函数区数据
     */
    private val stockItems = arrayListOf<FuncBean>()

    /**
     * 业绩与收入函数区标题
     */
    private val kpiTitles = arrayListOf("业绩统计", "酬金")

    /**
     * 业绩与收入函数区图标
     */
    private val kpiIcons = arrayListOf(R.mipmap.icon_kpi_able, R.mipmap.icon_commission)

    /**
     * 业绩与收入函数区灰色图标
     */
    private val kpiIconsDisable = arrayListOf(R.mipmap.icon_kpi_disable, R.mipmap.icon_commission_disable)

    /**
     * 业绩与收入函数区权限列表
     */
    private val kpiPermissions = arrayListOf("empapp:sxgl:yjtj", "ygapp:sxgl:wdcj")

    /**
     * 业绩与收入函数区数据
     */
    private val kpiItems = arrayListOf<FuncBean>()

    /**
     * 余额提现
     */
    private var rewardItem = FuncBean(R.mipmap.icon_reward_able, "余额提现", true)
    // Starts as a default AccountInfo and is replaced on every accountResponse emission. Its
    // status decides whether the withdraw tile is shown, and type 2 adds a signing step before
    // withdrawal. The current value is passed to RewardOutActivity or SetPassWordActivity.
    var accountInfo: AccountInfo = AccountInfo()

    // Inflated by BaseFragment; the synthetic view properties used below come from this layout.
    override fun layoutId(): Int {
        return R.layout.fragment_sale
    }

    override fun initView() {
        bindThrottledClick(rl_store, this)
        // Must run before the observe calls below, because they all read this lateinit field.
        viewModel = ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
        // Fills the three item lists before the adapters are built over them. The adapters hold
        // these same list objects, so later in-place edits only need a notify call.
        refreshFuncLists()
        //余额提现相关回调
        observeSignInfo()
        observeReward()
        // Stays null if the fragment has no context yet, and the grid is then left without an
        // adapter.
        adapter = context?.let { FuncAdapter(it, funItems, R.layout.item_func_item_rlv, this) }
        rv_xs_store.adapter = adapter
        // Four columns with vertical scrolling turned off, so the grid does not scroll on its own
        // inside the page.
        rv_xs_store.layoutManager = object : GridLayoutManager(context, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // Reuses the adapter field, which drops the reference to the sales adapter; only the grid
        // still holds it.
        adapter = context?.let { FuncAdapter(it, stockItems, R.layout.item_func_item_rlv, this) }
        rv_stock.adapter = adapter
        rv_stock.layoutManager = object : GridLayoutManager(context, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        context?.let {
            // The KPI adapter is not stored in a field; observeAccountInfo reaches it through
            // rv_kpi.adapter instead.
            rv_kpi.adapter = FuncAdapter(it, kpiItems, R.layout.item_func_item_rlv, this)
            rv_kpi.layoutManager = object : GridLayoutManager(context, 4) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        }

        // The lists are already filled at this point, so the fixed stock indexes read by
        // observeMsgCount exist when its observer fires.
        observeMsgCount()
        observeCodeMall()
        observeAccountInfo()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeAccountInfo() {
        // Each emission re-checks the status. With status 1 the withdraw tile is appended once;
        // the contains check stops repeated emissions from adding the same rewardItem instance
        // again. Any other status removes it, which does nothing if it is not there.
        viewModel.accountResponse.observe(this) {
            accountInfo = it
            if (accountInfo.status == 1) {
                if (!kpiItems.contains(rewardItem)) {
                    kpiItems.add(rewardItem)
                }
            } else {
                kpiItems.remove(rewardItem)
            }
            // The whole list is refreshed, because the tile may have been added or removed at the
            // end.
            rv_kpi.adapter?.notifyDataSetChanged()
        }
    }

    private fun observeCodeMall() {
        //知道码店信息
        viewModel.codeMallResponse.observe(this) {
            // Null means the user has no code store, and placeholder texts are shown. Status 1
            // shows the plain name, and status 2 wraps the name in the discontinued string. Any
            // other status leaves the previous texts and image as they were.
            if (it != null) {
                when (it.status) {
                    1 -> {
                        tv_code_store_name.text = it.codeMallName
                        tv_code_store_belongs.text =
                            String.format(getString(R.string.string_belongs), it.shopName)
                        // The image URL is the base URL, then the literal "image", then
                        // photoAddress, so photoAddress must supply any separator it needs.
                        ImageLoader.load(
                            activity,
                            Constact.getBaseUrl().plus("image").plus(it.photoAddress),
                            iv_code_store,
                            R.mipmap.icon_code_no,
                            3
                        )
                    }
                    2 -> {
                        tv_code_store_name.text =
                            String.format(getString(R.string.string_discontinued), it.codeMallName)
                        tv_code_store_belongs.text =
                            String.format(getString(R.string.string_belongs), it.shopName)
                        ImageLoader.load(
                            activity,
                            Constact.getBaseUrl().plus("image").plus(it.photoAddress),
                            iv_code_store,
                            R.mipmap.icon_code_no,
                            3
                        )
                    }
                }
            } else {
                tv_code_store_name.text = "您还未开通码店"
                tv_code_store_belongs.text = "点击填写码店相关信息并开通"
                iv_code_store.setImageResource(R.mipmap.icon_code_no)
            }
        }
    }

    /**
     * 检查相机权限
     */
    private fun hasCameraPermission(): Boolean {
        // This only reads the current grant state; no runtime permission request is made here.
        return if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // Camera permission not granted.
            false
        } else true
    }

    /**
     * 刷新销售区、站货库存区、业绩与收入区列表数据
     */
    private fun refreshFuncLists() {
        //判断我的码店是否要显示
        var myStore: Int = MyApplication.instance.getUserPermission("ygapp:sxgl:wdmd")
        // This permission is checked as an Int equal to 1, while the order permission below uses
        // the Boolean variant.
        val hasPermissionMyStore = myStore == 1
        val hasPermissionMyStoreOrder: Boolean =
            MyApplication.instance.getUserPermissionBoolean("empapp:sxgl:mddd")
        // All four combinations of store and order permission are handled. Example: store
        // permission 1 and order permission false greys out the order entry and removes its click
        // listener. Store permission missing and order permission true greys out the store part
        // and binds only the order click.
        if (!hasPermissionMyStore && !hasPermissionMyStoreOrder) { //没码店权限，也没码店订单权限
            rl_code_store.visibility = View.GONE
        } else if (hasPermissionMyStore && !hasPermissionMyStoreOrder) { //有码店的权限，没有码店订单的权限
            rl_code_store.visibility = View.VISIBLE
            tv_meddian_order.setTextColor(Color.parseColor("#FFC1C1C1"))
            tv_meddian_order.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, ContextCompat.getDrawable(
                    requireActivity(), R.mipmap.icon_order_gray
                ), null, null
            )
            tv_code_store_name.setTextColor(Color.parseColor("#FF272727"))
            tv_code_store_belongs.visibility = View.VISIBLE
            // Passing null clears any listener bound earlier, so a greyed entry stops responding.
            ll_store_order.setOnClickListener(null)
        } else if (!hasPermissionMyStore && hasPermissionMyStoreOrder) { //有码店订单权限，但是没有码店权限
            rl_code_store.visibility = View.VISIBLE
            tv_meddian_order.setTextColor(Color.parseColor("#FF272727"))
            tv_meddian_order.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, ContextCompat.getDrawable(
                    requireActivity(), R.mipmap.icon_store
                ), null, null
            )
            iv_code_store.setImageResource(R.mipmap.icon_code_no_gray)
            tv_code_store_name.setTextColor(Color.parseColor("#FFC1C1C1"))
            // Overwrites the store name text. observeCodeMall may later replace it when
            // codeMallResponse emits.
            tv_code_store_name.text = "暂无该功能权限"
            tv_code_store_belongs.visibility = View.GONE
            // The store header rl_store stays clickable from initView, but onClick returns early
            // there when the store permission is 0.
            bindThrottledClick(ll_store_order, this)

        } else if (hasPermissionMyStore && hasPermissionMyStoreOrder) {
            rl_code_store.visibility = View.VISIBLE
            tv_meddian_order.setTextColor(Color.parseColor("#FF272727"))
            tv_meddian_order.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, ContextCompat.getDrawable(
                    requireActivity(), R.mipmap.icon_store
                ), null, null
            )
            tv_code_store_name.setTextColor(Color.parseColor("#FF272727"))
            tv_code_store_belongs.visibility = View.VISIBLE
            bindThrottledClick(ll_store_order, this)

        }
        // The titles, icons, disabled icons and permission lists are read by the same index, so
        // each group's lists must stay the same length and order. Sales items without permission
        // are marked unusable and shown with the disabled icon.
        funPermissions.forEachIndexed { index, s ->
            if (MyApplication.instance.getUserPermission(s) == 1) {
                funItems.add(FuncBean(funIcons[index], funTitles[index], true))
            } else {
                funItems.add(FuncBean(funIconsDisable[index], funTitles[index], false))
            }
        }
        // The first and last stock tiles share the same permission string, so they are always
        // enabled or disabled together.
        stockPermissions.forEachIndexed { index, s ->
            if (MyApplication.instance.getUserPermission(s) == 1) {
                stockItems.add(FuncBean(stockIcons[index], stockTitles[index], true))
            } else {
                stockItems.add(FuncBean(stockIconsDisable[index], stockTitles[index], false))
            }
        }
        // Only two KPI tiles are created here; observeAccountInfo appends the withdraw tile as a
        // third.
        kpiPermissions.forEachIndexed { index, s ->
            if (MyApplication.instance.getUserPermission(s) == 1) {
                kpiItems.add(FuncBean(kpiIcons[index], kpiTitles[index], true))
            } else {
                kpiItems.add(FuncBean(kpiIconsDisable[index], kpiTitles[index], false))
            }
        }
    }

    // Every tile needs a user with a non-empty id. Otherwise a toast is shown and nothing else
    // happens.
    override fun onFuncClick(data: FuncBean) {
        if (MyApplication.instance.userBean == null ||
            StringUtil.isEmpty(MyApplication.instance.userBean!!.id)
        ) {
            showToast("用户信息有误,请联系管理员!")
            return
        }
        // Dispatch is by display title, so these strings must match the title lists and
        // rewardItem's text exactly. A title with no branch does nothing.
        when (data.funcName) {//区分点击进入的功能
            "余额提现" -> {
                // No navigation happens here. observeReward and observeSignInfo open the next
                // screen when their LiveData emit.
                viewModel.loadRewardStatus()
            }
            "酬金" -> {
                startActivity(MyRewardActivity::class.java)
            }
            "业绩统计" -> {
                activity?.let {
                    it.openFlutterPage("PerformanceStatisticsPage")
                }
            }
            "我的库存" -> {
                activity?.let {
                    it.openFlutterPage("MyStation")
                }
            }
            "领用确认" -> {
                activity?.let {
                    it.openFlutterPage("GetUseListPage")
                }
            }
            "返还确认" -> {
                activity?.let {
                    it.openFlutterPage("returnListPage")
                }
            }
            "站内调货" -> {
                startActivity(BarterActivity::class.java)
            }
            "站内库存" -> {
                activity?.let {
                    it.openFlutterPage("ProductInStaton")
                }
            }
            "扫码下单" -> {
                // The three order entries also need a non-empty provinceInfo. The safe call also
                // catches a missing userBean, because isNullOrEmpty treats null as empty.
                if (MyApplication.instance.userBean?.provinceInfo.isNullOrEmpty()) {
                    showToast("用户信息有误,请联系管理员!")
                    return
                }
                startActivity(InputOrderInfoActivity::class.java)
            }
            "选购下单" -> {
                if (MyApplication.instance.userBean?.provinceInfo.isNullOrEmpty()) {
                    showToast("用户信息有误,请联系管理员!")
                    return
                }
                startActivity(PickOutBuyActivity::class.java)
            }
            "随销订单" -> {
                if (MyApplication.instance.userBean?.provinceInfo.isNullOrEmpty()) {
                    showToast("用户信息有误,请联系管理员!")
                    return
                }
                startActivity(OrderManageActivity::class.java)
            }
            "退换货处理" -> {
                // Returns handling only needs the id check above, not provinceInfo.
                startActivity(ReturnsActivity::class.java)
            }
        }
    }

    // Handles only the two views bound with bindThrottledClick. ll_store_order is bound only in
    // the permission branches that grant store orders.
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.ll_store_order -> {
                    startActivity(CodeOrderManageActivity::class.java)
                }
                R.id.rl_store -> { //如果没有我的码店的权限，就不进行跳转
                    // Only a permission value of exactly 0 blocks the store page here.
                    if (MyApplication.instance.getUserPermission("ygapp:sxgl:wdmd") == 0) {
                        return
                    }
                    // Without camera access the user is only offered the system settings through
                    // SoulPermission, and the store page is not opened.
                    if (!hasCameraPermission()) {
                        DialogHelper().showConfirmDialog(
                            requireActivity(),
                            object : DialogHelper.OnCompleteListener {
                                override fun onClickComplete(content: String?, btn: String?) {
                                    SoulPermission.getInstance().goApplicationSettings()
                                }
                            },
                            "取消",
                            "确定",
                            "请设置允许摄像头权限,否则将无法使用该功能"
                        ).show()
                        return
                    }
                    // deptCode is the only value sent to the Flutter store page. A missing user
                    // shows a toast instead.
                    MyApplication.instance.userBean?.let { userInfo ->
                        val datas = HashMap<String, Any>()
                        datas["deptCode"] = userInfo.deptCode
                        activity?.let {
                            it.openFlutterPage("MyCodeShop", datas)
                        }
                    } ?: showToast("用户信息有误，")
                }

            }
        }
    }

    /**
     * 监听消息数变化
     *
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun observeMsgCount() {
        // Indexes 1, 2 and 3 are the pickup-confirm, return-confirm and in-station transfer tiles,
        // following the stockTitles order. Badges are set only on usable tiles, so a disabled tile
        // never shows a count.
        viewModel.stock.observe(this) {
            if (it != null) {
                if (stockItems[1].usable) {
                    stockItems[1].msgDotNum = it.lyNum
                }
                if (stockItems[2].usable) {
                    stockItems[2].msgDotNum = it.fhNum
                }
                if (stockItems[3].usable) {
                    stockItems[3].msgDotNum = it.zlNum
                }
                // Refreshes the stock grid, because the adapter field ends up holding the stock
                // adapter after initView.
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 监听余额提现密码
     *
     */
    private fun observeReward() {
        // true means a withdrawal password exists. Account type 2 then needs a signing check
        // through loadSignInfo, and any other type goes straight to withdrawal. false sends the
        // user to set a password, with the set type and the account attached.
        viewModel.hasCashOutPwd.observe(this) {
            if (it != null) {
                if (it) {
                    if (accountInfo.type == 2) { //透传渠道还需要签约透传渠道
                        viewModel.loadSignInfo()
                    } else {
                        val intent = Intent(activity, RewardOutActivity::class.java)
                        intent.putExtra("intent_data", accountInfo)
                        startActivity(intent)
                    }
                } else {//需要设置密码
                    var intent = Intent(activity, SetPassWordActivity::class.java)
                    var type = SetPassWordActivity.getSetType()
                    intent.putExtra("intent_data", type)
                    intent.putExtra("funAccount", accountInfo)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * 监听透传渠道
     *
     */
    private fun observeSignInfo() {
        // signed equal to 0 opens certification with the signing info. Any other value opens
        // withdrawal with the current accountInfo.
        viewModel.signInfo.observe(this) {
            if (it != null) {
                if (it.signed == 0) {//跳转签约界面
                    var intent = Intent(activity, CertificationActivity::class.java)
                    intent.putExtra("intent_data", it)
                    startActivity(intent)
                } else {//跳转提现界面
                    var intent = Intent(activity, RewardOutActivity::class.java)
                    intent.putExtra("intent_data", accountInfo)
                    startActivity(intent)
                }
            }
        }
    }

    // Left empty; all screen data arrives through the observers registered in initView.
    override fun loadData() {
    }

    // Adds nothing beyond the base class behavior.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
