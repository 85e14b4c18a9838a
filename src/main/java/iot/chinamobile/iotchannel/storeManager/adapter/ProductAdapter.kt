/*
 * Lists sellable products for the store pick-out-and-buy screen and turns counter taps into
 * changes in SaleSkuCache. Binding reads each product's already-chosen quantity from the host
 * activity's selectGoodsCount and wires its CartCounterView to onUpdateGoodsNumber. A set product
 * (saleType 2) is added, incremented, or removed after confirmation at zero, all in place. Other
 * products open a spec dialog whose chosen SKU passes through onSkuSelected to addSkuToCart. Each
 * cart change ends with the activity's cartDataRefresh. The context must be a
 * StorePickOutBuyActivity, because several paths cast it without checking.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import pritania.kotlin.netlibrary.view.LoadingDialog
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.storeManager.SaleSkuCache
import iot.chinamobile.iotchannel.storeManager.activity.StorePickOutBuyActivity
import iot.chinamobile.iotchannel.widget.CartCounterView
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.ProductSpecsDialogs
import typesupport.ViewHolder
import java.util.ArrayList

/**
 * 商品列表适配器
 */
class ProductAdapter(
    mContext: Context,
    listBean: ArrayList<ProductBean>,
    layoutId: Int,
    saleTypeStr: String
) : BaseRecyclerAdapter<ProductBean>(mContext, listBean, layoutId) {
    // The adapter's context under the name these rows use.
    private val mContext: Context get() = context

    /**
     * Sale type key passed to SaleSkuCache.getSkuList and to the spec dialog.
     */
    private var saleTypeStr: String = saleTypeStr
    private var saleDialog: LoadingDialog? = null
    private var selectedPosition = 0  // 当前绑定的商品位置
    /**
     * Quantity from the latest counter tap, held in one field shared by all rows. addProductToCart
     * later reads it as the selected count for a new set product.
     */
    private var currentNum = 0  // 当前商品数量


    override fun bindItem(
        holder: ViewHolder,
        data: ProductBean,
        position: Int
    ) {
        // 设置商品名称
        val tvName = holder.getView<TextView>(R.id.tv_name)
        tvName.text = data.goodsName
        // The host activity's batch-sale mode picks between the batch and the retail price.
        val batchSales = (mContext as StorePickOutBuyActivity).isBatchSale()
        holder.setVisibility(R.id.iv_cart_del, View.INVISIBLE)


        // 根据订购方式设置价格

        if(batchSales){
            holder.setText2(R.id.tv_price, data.batchSalePrice)
        }else{
            holder.setText2(R.id.tv_price, data.retailSalePrice)
        }

        // 加载商品图片
        holder.loadImage(
            R.id.iv_thumbnail,
            "${Constact.getBaseUrl()}image${data.image}",
            mContext
        )

        // 设置数量和规格
        val cartCounterView = holder.getView<CartCounterView>(R.id.cart_counter_view)
        // 初始化商品数量
        val ges =
            (mContext as StorePickOutBuyActivity).selectGoodsCount.firstOrNull { it.goodsId == data.id }
        // The starting count is the selectGoodsCount entry whose goodsId matches the product id,
        // or 0 if there is none. Sets get the normal counter, all other products the multi-spec
        // one.
        cartCounterView.updateCount(
            ges?.num ?: 0,
            if (data.saleType == 2) {
                CartCounterView.CartStatus.CART_STATUS_NORMAL
            } else {
                CartCounterView.CartStatus.CART_STATUS_MULTI_SPEC
            }
        )
        selectedPosition = position

        // 添加数量变化监听
        cartCounterView.setUpdateGoodsNumberListener { num, isAdd ->
            onUpdateGoodsNumber(data, cartCounterView, num, isAdd)
        }

        // 设置商品标签
        setupProductLabels(tvName, data)
    }

    /**
     * For sets, currentNum is num plus one on add and num minus one otherwise. For example, num 1
     * with the minus button gives 0, which asks before removing the cart line.
     */
    private fun onUpdateGoodsNumber(data: ProductBean, cartCounterView: CartCounterView, num: Int, isAdd: Boolean) {
        // isAdd为false表示减少按钮
        // 套装商品 (saleType == 2)
        if (data.saleType == 2) {
            currentNum = if (isAdd) num + 1 else num - 1

            // 检查是否已在购物车
            for ((idx, skuBean) in SaleSkuCache.getSkuList(saleTypeStr).withIndex()) {
                if (skuBean.skuId == data.id) {
                    when (currentNum) {
                        0 -> {
                            showRemoveConfirm(cartCounterView, idx)
                        }

                        else -> {
                            cartCounterView.updateCount(
                                currentNum,
                                CartCounterView.CartStatus.CART_STATUS_NORMAL
                            )
                            // Writes the new count straight into the cached SKU, then refreshes so
                            // the cart totals follow.
                            SaleSkuCache.getSkuList(saleTypeStr)[idx].selectedNum =
                                currentNum
                            // 刷新购物车数据
                            (mContext as StorePickOutBuyActivity).cartDataRefresh()
                        }
                    }
                    return
                }
            }
            // The set is not in the cart yet, so it is added with currentNum as its count, for
            // example 1 after tapping add at 0.
            addProductToCart(data)
        } else {
            // Non-set products always go through the spec dialog, whatever the tap direction.
            addProductToCart(data)
        }
    }
    // 创建SKU信息
    private fun createSkuBean(bean: ProductBean): SkuBean {
        // Builds the cart SKU for a set from product fields by position. The occupancy type comes
        // from the first entry of saleGoodsList, so that list must not be empty.
        return SkuBean(
            bean.advicePriceMin, "", bean.goodsName, bean.category,
            bean.categoryId, "", bean.id, 4, bean.num, "",
            "", 0, bean.proPriceMax, bean.proPriceMin,
            0, bean.saleType, "", bean.id, bean.spuName,
            "", "", bean.spuName, 0, bean.tradePriceMax,
            bean.tradePriceMin, "", bean.image, false,
            0, false, null, "", bean.goodsName,
            0.0, bean.saleGoodsList[0].wishOccupancyType, 0, null
        ).apply {
            goodsImage = bean.image
        }
    }

    // 处理添加商品到购物车
    private fun addProductToCart(bean: ProductBean) {
        when (bean.saleType) {
            2 -> {
                // 套装商品 - 直接添加
                createSkuBean(bean).apply {
                    // currentNum holds the count from the tap just handled in onUpdateGoodsNumber.
                    selectedNum = currentNum
                    childSkuList = ArrayList(bean.saleGoodsList)
                    goodsId = bean.id

                    // The occupancy type must be initialised before it is copied onto every child
                    // SKU.
                    initDefaultOccupancyType()
                    // 设置子SKU的占用方式
                    childSkuList?.forEach { it.defaultOccupancyType = this.defaultOccupancyType }
                }.also(::addSkuToCart)
            }
            else -> {
                // 单品 - 显示规格选择弹窗
                ProductSpecsDialogs.MultiSpecsDialog(
                    mContext, bean.saleGoodsList,
                    bean.saleGoodsList,
                    bean, saleTypeStr
                ).apply {
                    // The SKU chosen in the dialog continues through onSkuSelected into the cart.
                    setListener { skuBean ->
                        onSkuSelected(bean, skuBean)
                    }
                }.show()
            }
        }
    }

    // 处理SKU选择回调
    private fun onSkuSelected(bean: ProductBean, skuBean: SkuBean) {
        skuBean.apply {
            // Tags the SKU with its parent product id and sets its default occupancy type before
            // it enters the cart.
            goodsId = bean.id
            initDefaultOccupancyType()
        }.also(::addSkuToCart)
    }

    // 添加SKU到购物车缓存
    private fun addSkuToCart(data: SkuBean) {
        (mContext as? StorePickOutBuyActivity)?.let { activity ->
            SaleSkuCache.run {
                // With a context other than StorePickOutBuyActivity this does nothing. An empty
                // cart takes the SKU as is. Otherwise a line with a matching skuId is raised by
                // one and the new SKU is not added, so re-picking a spec adds one rather than its
                // own selectedNum.
                if (countSkus() == 0) {
                    addSku(data)
                } else {
                    var isNew = true
                    for (i in 0 until countSkus()) {
                        if (getSku(i).skuId == data.skuId) {
                            getSku(i).selectedNum += 1  // 增加选中数量
                            isNew = false
                            break
                        }
                    }
                    if (isNew) {
                        addSku(data)
                    }
                }
            }
            activity.cartDataRefresh()
        }
    }


    private fun showMessage(string: String) {
        saleDialog = LoadingDialog.Builder(mContext)
            .setMessage(string)
            .setCancelOutside(false)
            .setCancelable(false)
            .create()
        saleDialog?.show()
    }

    // 显示移除确认对话框
    private fun showRemoveConfirm(cartCounterView: CartCounterView, position: Int) {
        // Shown when a set's count would reach 0. Confirming removes the cached line at the index
        // found for this sale type; cancelling puts the counter back to 1, the count before the
        // tap.
        ConfirmDialog().showDoubleDialog(
            mContext as AppCompatActivity,
            strCancel = "取消",
            strOK =  "确认",
            strContent = "是否移除该商品？",
            listener2 = object : ConfirmDialog.OnConfirmListener{
                override fun onClickComplete(content: String?, btnText: String?) {
                    currentNum = 0
                    cartCounterView.updateCount(0, CartCounterView.CartStatus.CART_STATUS_NORMAL)
                    SaleSkuCache.removeSkuAt(position)
                    (mContext as StorePickOutBuyActivity).cartDataRefresh()
                }

                override fun onCancel() {
                    currentNum = 1
                    cartCounterView.count = 1
                }
            }
        ).show()
    }

    private fun setupProductLabels(tvName: TextView, data: ProductBean) {
        // Sets get the group label and skip the inventory labels. Other products are labeled by
        // inventoryManage 0, 1 or 3, and any other value sets no drawable.
        if (data.saleType == 2) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(
                    mContext,
                    R.mipmap.icon_lable_group
                ), null, null, null
            )
            return
        }
        when (data.inventoryManage.toInt()) {
            0 -> tvName.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(
                    mContext,
                    R.mipmap.icon_lable_sn
                ),
                null,
                null,
                null
            )

            1 -> tvName.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(
                    mContext,
                    R.mipmap.icon_lable_batch
                ),
                null,
                null,
                null
            )

            3 -> tvName.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(
                    mContext,
                    R.mipmap.icon_lable_virtual
                ),
                null,
                null,
                null
            )
        }
    }

    // 添加更多商品到列表
    fun addItems(listBean: ArrayList<ProductBean>) {
        // Appends without notifying the adapter, so the caller triggers the redraw.
        data.addAll(listBean)
    }

    fun release() {

    }

    companion object {
        const val VIEW_TYPE_0 = 0
        const val VIEW_TYPE_1 = 1
        const val VIEW_TYPE_2 = 2
        const val VIEW_TYPE_3 = 3
        const val VIEW_TYPE_4 = 4
    }

    fun setData2(listBean: ArrayList<ProductBean>) {
        // Replaces the backing list without notifying; callers refresh afterwards.
        data = listBean
    }
}
