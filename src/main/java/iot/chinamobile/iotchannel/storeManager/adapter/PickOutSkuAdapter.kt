/*
 * Shows cart SkuBean rows in either a normal-goods or a combo-package layout and lets the user
 * change each row's quantity or delete the row. Changes don't go to the adapter's own list.
 * Instead they update or remove the entry at the bound position in
 * SaleSkuCache.getSkuList(saleTypeStr), then call cartDataRefresh on the hosting
 * StorePickOutBuyActivity. That cache list must therefore match the adapter's rows index for
 * index.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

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
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.storeManager.SaleSkuCache
import iot.chinamobile.iotchannel.storeManager.activity.StorePickOutBuyActivity
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import iot.chinamobile.iotchannel.utils.MoneyUtils
import iot.chinamobile.iotchannel.widget.CartCounterView
import typesupport.ViewHolder
import typesupport.ViewTypeResolver

/**
 * saleTypeStr picks both the SaleSkuCache list and the price shown; pickOutCallback is only passed
 * on to nested combo adapters.
 */
class PickOutSkuAdapter(mContext: Context, listBean: ArrayList<SkuBean>, typeSupport: ViewTypeResolver<SkuBean>,
                        val saleTypeStr: String, private val pickOutCallback: CartActionListener)
    : BaseRecyclerAdapter<SkuBean>(mContext, listBean, typeSupport) {

    override fun bindItem(holder: ViewHolder, data: SkuBean, position: Int) {
        with(holder) {
            val tvName = findView(R.id.tv_name) as TextView
            val tvCountSelect = findView(R.id.tv_count_select) as TextView
            // The view type is compared directly with layout resource ids, so the resolver's type
            // for a SkuBean is its layout id.
            if (getItemViewType(position) == R.layout.layout_order_goods_pickup_item) {
                //普通商品
                when (data.inventoryManage) {
                    // inventoryManage values 0, 1 and 3 each put a label icon left of the name;
                    // any other value sets no drawable in this branch.
                    0 -> {
                        tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.mipmap.icon_lable_sn), null, null, null)
                    }
                    1 -> {
                        tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.mipmap.icon_lable_batch), null, null, null)
                    }
                    3 -> {
                        tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.mipmap.icon_lable_virtual), null, null, null)
                    }
                }
                setText(R.id.tv_name, data.spuName)
                // The thumbnail URL is the base URL, then the literal "image", then the bean's
                // image path, with no separator added.
                loadImage(R.id.iv_thumbnail, Constact.getBaseUrl() + "image" + data.image, context)
                setVisibility(R.id.tv_spec_name, View.VISIBLE)
                setText(R.id.tv_spec_name, JsonApkUtils.joinSpecificValues(data.skuAttr))
            } else if (getItemViewType(position) == R.layout.layout_order_goods_group_item) {
                //组合商品
                setText(R.id.tv_name, "【组合套餐】" + data.goodsName)
                val rvGroup = findView(R.id.rlv_group) as RecyclerView
                rvGroup.layoutManager = LinearLayoutManager(context)
                // A null child list becomes an empty one, so the nested list shows no rows.
                val skuList: ArrayList<SkuBean> = data.childSkuList ?: arrayListOf()
                // Each bind builds a new child adapter that gets the parent bean, the same sale
                // type and the same callback.
                val groupAdapter = StoreSkuAdapter(context, skuList, R.layout.layout_store_goods_confirm_item, data, saleTypeStr, null, pickOutCallback)
                rvGroup.adapter = groupAdapter
                tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            val cartCounterView = findView(R.id.cart_counter_view) as CartCounterView
            // Typing 0 only shows a toast and leaves both the counter and the cache unchanged; any
            // other number is shown and stored.
            cartCounterView.showSpecDialog("请输入选购数量", data.selectedNum, 999, {num ->
                if (num == 0) {
                    ToastUtils.showShort("商品数量不能小于1哦")
                } else {
                    cartCounterView.updateCount(num, CartCounterView.CartStatus.CART_STATUS_NORMAL)
                    // Indexed by the position at bind time, so this row must sit at the same index
                    // in the cache list.
                    SaleSkuCache.getSkuList(saleTypeStr)[position].selectedNum = num
                    (context as StorePickOutBuyActivity).cartDataRefresh()
                }
            })
            setText(R.id.tv_price, "¥" + MoneyUtils.formatBigDecimal(data.getSalePrice(saleTypeStr)))
            cartCounterView.updateCount(data.selectedNum, CartCounterView.CartStatus.CART_STATUS_NORMAL)
            cartCounterView.setUpdateGoodsNumberListener { number, orientation ->
                val targetNumber = if (orientation) number + 1 else number - 1
                if (targetNumber < 1) {
                    ToastUtils.showShort("商品数量不能小于1哦")
                    cartCounterView.updateCount(1, CartCounterView.CartStatus.CART_STATUS_NORMAL)
                } else {
                    cartCounterView.updateCount(targetNumber, CartCounterView.CartStatus.CART_STATUS_NORMAL)
                    SaleSkuCache.getSkuList(saleTypeStr)[position].selectedNum = targetNumber
                    (context as StorePickOutBuyActivity).cartDataRefresh()
                }
            }
            val deleteIcon = findView(R.id.iv_cart_del) as ImageView
            // The click removes the row by the position captured when it was bound.
            deleteIcon.setOnClickListener { removeItem(position) }
        }
    }

    /**
     * Acts only when hosted by StorePickOutBuyActivity. It removes from the cache list, not from
     * the adapter's data, and then calls the activity refresh.
     */
    private fun removeItem(adapterPosition: Int) {
        if (context is StorePickOutBuyActivity) {
            SaleSkuCache.getSkuList(saleTypeStr).removeAt(adapterPosition)
            (context as StorePickOutBuyActivity).cartDataRefresh()
        }
    }


    /**
     * Appends to the adapter's existing list in place.
     */
    fun addItems(listBean: ArrayList<SkuBean>) {
        this.data.addAll(listBean)
    }

    /**
     * Assigns the given list itself as the adapter's data.
     */
    fun replaceItems(listBean: ArrayList<SkuBean>) {
        data = listBean
    }
}
