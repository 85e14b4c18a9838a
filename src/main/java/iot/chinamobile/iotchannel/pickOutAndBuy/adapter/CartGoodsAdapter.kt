/*
 * Binds shopping-cart rows of SkuBean in one of two layouts: a plain SKU row, or a combo-package
 * row that nests a GroupGoodsAdapter for the package's child SKUs. Quantity edits and deletions do
 * not change this adapter's list directly. They write to the hosting PickOutBuyActivity's
 * cartGoodsData at the bound row position and then call cartDataRefresh, so the activity owns the
 * cart state and is expected to be the adapter's context. Quantity changes come either from a
 * typed-entry dialog or from the counter's step buttons, and both reject values below 1.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.view.ToastUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.PickOutBuyActivity
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import iot.chinamobile.iotchannel.widget.CartCounterView
import typesupport.ViewHolder
import typesupport.ViewTypeResolver

class CartGoodsAdapter : BaseRecyclerAdapter<SkuBean> {
    // The host context the rows are bound with (the adapter's context).
    private val mContext: Context get() = context
    constructor(
        mContext: Context,
        listBean: ArrayList<SkuBean>,
        typeSupport: ViewTypeResolver<SkuBean>
    ) : super(mContext, listBean, typeSupport)

    override fun bindItem(holder: ViewHolder, data: SkuBean, position: Int) {
        val tvName = holder.getView(R.id.tv_name) as TextView
        val tvCountSelect = holder.getView(R.id.tv_count_select) as TextView

        // The view type is compared with layout ids, so the ViewTypeResolver given at construction
        // decides which branch runs.
        if (getItemViewType(position) == R.layout.layout_order_goods_pickup_item) {
            // inventoryManage 0, 1 and 3 each pick a label icon on the left of the name; any other
            // value sets no drawable here.
            when(data.inventoryManage){
                0 -> tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(mContext, R.mipmap.icon_lable_sn),null, null, null);
                1 -> tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(mContext, R.mipmap.icon_lable_batch),null, null, null);
                3 -> tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(mContext, R.mipmap.icon_lable_virtual),null, null, null);
            }
            holder.setText2(R.id.tv_name, data.spuName)
            // The thumbnail URL is the base URL, then "image", then the bean's image path.
            holder.loadImage(R.id.iv_thumbnail, Constact.getBaseUrl() + "image" + data.image, context)
            holder.setVisibility(R.id.tv_spec_name, View.VISIBLE)
            holder.setText2(R.id.tv_spec_name, JsonApkUtils.joinSpecificValues(data.skuAttr))
        } else if (getItemViewType(position) == R.layout.layout_order_goods_group_item) {
            holder.setText2(R.id.tv_name, "【组合套餐】" + data.goodsName)

            // A new LinearLayoutManager and GroupGoodsAdapter are attached on every bind of a
            // combo row.
            val rlv_group = holder.getView(R.id.rlv_group) as RecyclerView
            rlv_group.layoutManager = LinearLayoutManager(mContext)
            var lendingInfosList = data.childSkuList
            // A null childSkuList becomes an empty list, so the nested adapter gets a non-null
            // list and shows no child rows.
            if (lendingInfosList == null){
                lendingInfosList = ArrayList()
            }
            // The package's selectedNum is passed as the child multiplier, and the null listener
            // makes the child rows hide their coupon area.
            val lendingAdapter = GroupGoodsAdapter(mContext, lendingInfosList, R.layout.layout_group_goods_item, data.selectedNum, null)
            rlv_group.adapter = lendingAdapter
            // Combo rows clear any label icon left on the name view.
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

        val cartCounterView = holder.getView(R.id.cart_counter_view) as CartCounterView
        // The typed-quantity callback captures this bind's position, which is used later to index
        // the activity's cart list.
        cartCounterView.showSpecDialog("请输入选购数量", data.selectedNum, 999) { count ->
            onCartNumInput(cartCounterView, this, position, count)
        }
        holder.setText2(R.id.tv_price, "¥"+ data.advicePrice.toString())
        // The counter starts from the bean's current selectedNum.
        cartCounterView.updateCount(data.selectedNum, CartCounterView.CartStatus.CART_STATUS_NORMAL)

        cartCounterView.setUpdateGoodsNumberListener { count, isIncrease ->
            onCartStepClick(cartCounterView, this, position, count, isIncrease)
        }

        val ivDel = holder.getView(R.id.iv_cart_del) as ImageView
        ivDel.setOnClickListener {
            onDeleteClick(this, position, it)
        }
    }

    private fun onCartNumInput(
        cartCounterView: CartCounterView,
        adapter: CartGoodsAdapter,
        position: Int,
        count: Int
    ) {
        // A typed 0 shows a toast and returns, leaving the counter and the cart data unchanged.
        if (count == 0) {
            ToastUtils.showShort("商品数量不能小于1哦")
            return
        }
        // The counter is updated first, then the activity's matching bean is updated and the
        // activity refreshes the cart.
        cartCounterView.updateCount(count, CartCounterView.CartStatus.CART_STATUS_NORMAL)
        (adapter.mContext as PickOutBuyActivity).cartGoodsData[position].selectedNum = count
        (adapter.mContext as PickOutBuyActivity).cartDataRefresh()
    }

    private fun onCartStepClick(
        cartCounterView: CartCounterView,
        adapter: CartGoodsAdapter,
        position: Int,
        countNow: Int,
        isIncrease: Boolean
    ) {
        // Example: countNow 3 with increase gives 4, which is stored. countNow 1 with decrease
        // gives 0, so the toast shows and the counter is reset to 1 without writing to the data.
        val count = if (isIncrease) countNow + 1 else countNow - 1
        if (count < 1) {
            ToastUtils.showShort("商品数量不能小于1哦")
            cartCounterView.updateCount(1, CartCounterView.CartStatus.CART_STATUS_NORMAL)
            return
        }
        cartCounterView.updateCount(count, CartCounterView.CartStatus.CART_STATUS_NORMAL)
        (adapter.mContext as PickOutBuyActivity).cartGoodsData[position].selectedNum = count
        (adapter.mContext as PickOutBuyActivity).cartDataRefresh()
    }

    private fun onDeleteClick(
        adapter: CartGoodsAdapter,
        position: Int,
        v: View?
    ) {
        // Deletion goes through removeItem, which edits the activity's list rather than this
        // adapter's.
        adapter.removeItem(position)
    }

    private fun removeItem(position: Int) {
        // The removal only happens when the context is a PickOutBuyActivity. The row leaves
        // cartGoodsData by position, and cartDataRefresh is left to redraw the list.
        if (mContext is PickOutBuyActivity) {
            (mContext as PickOutBuyActivity).cartGoodsData.removeAt(position)
            (mContext as PickOutBuyActivity).cartDataRefresh()
        }
    }

    /**
     * Appends in place to the current data list. No notify call is made here.
     */
    fun addItems(listBean: ArrayList<SkuBean>) {
        data.addAll(listBean)
    }

    /**
     * Replaces the list reference, so later addItems calls mutate the list passed in here.
     */
    fun setItems(listBean: ArrayList<SkuBean>) {
        data = listBean
    }
}
