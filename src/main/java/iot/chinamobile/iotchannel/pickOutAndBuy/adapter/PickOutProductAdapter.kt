/*
 * Binds product rows in a pick-out-and-buy list and keeps the host activity's cart in step with
 * each row's counter. bindItem fills name, price, thumbnail and label icon, restores the counter
 * from the activity's selectGoodsCount, and attaches a counter listener. For saleType 2 goods
 * already in cartGoodsData, the listener edits or removes that cart entry directly. Otherwise it
 * calls loadProductDetail, which either builds a SkuBean itself or shows a spec dialog; both
 * routes end in addToCart, which merges by skuId and calls cartDataRefresh. bindItem casts the
 * context to PickOutBuyActivity without a check, so the adapter needs that host.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.LoadingDialog
import pritania.kotlin.netlibrary.view.ToastUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.PickOutBuyActivity
import iot.chinamobile.iotchannel.pickOutAndBuy.api.PickOutAndBuyManager
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductDetailBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.widget.CartCounterView
import iot.chinamobile.iotchannel.widget.ProductSpecsDialogs
import typesupport.ViewHolder

class PickOutProductAdapter(mContext: Context, listBean: ArrayList<ProductBean>, layoutId: Int) : BaseRecyclerAdapter<ProductBean>(mContext, listBean, layoutId) {
    private var loadingDialog: LoadingDialog? = null
    private var lastPosition: Int = 0
    /**
     * Shared by all rows. It is set only by the saleType 2 branch of a counter listener, and
     * loadProductDetail later copies it into the new SkuBean.
     */
    private var selectedNum: Int = 0

    override fun bindItem(holder: ViewHolder, data: ProductBean, position: Int) {
        val tvName = holder.getView(R.id.tv_name) as TextView
        tvName.setText(data.goodsName)
        holder.setVisibility(R.id.iv_cart_del, View.INVISIBLE)
        // With min 10 and max 10 the row shows "¥10"; with min 10 and max 20 it shows "¥10-20".
        if ((data.advicePriceMin == data.advicePriceMax)) {
            holder.setText2(R.id.tv_price, "¥${data.advicePriceMin}")
        } else {
            holder.setText2(R.id.tv_price, "¥${data.advicePriceMin}-${data.advicePriceMax}")
        }
        // The base URL, "image" and the image path are joined with no separator added.
        holder.loadImage(R.id.iv_thumbnail, Constact.getBaseUrl() + "image" + data.image, context)
        val cartCounterView = holder.getView(R.id.cart_counter_view) as CartCounterView?
        val goodsSelectCountBean = (context as PickOutBuyActivity).selectGoodsCount.firstOrNull { it.goodsId == data.id }
        if (goodsSelectCountBean != null) {
            // saleType 2 uses the normal counter state; every other sale type uses the multi-spec
            // state.
            if (data.saleType == 2) {
                cartCounterView!!.updateCount(goodsSelectCountBean.num, CartCounterView.CartStatus.CART_STATUS_NORMAL)
            } else {
                cartCounterView!!.updateCount(goodsSelectCountBean.num, CartCounterView.CartStatus.CART_STATUS_MULTI_SPEC)

            }
        } else {
            if (data.saleType == 2) {
                cartCounterView!!.updateCount(0, CartCounterView.CartStatus.CART_STATUS_NORMAL)
            } else {
                cartCounterView!!.updateCount(0, CartCounterView.CartStatus.CART_STATUS_MULTI_SPEC)
            }
        }

        lastPosition = position
        cartCounterView!!.setUpdateGoodsNumberListener { number, addByUser ->

            if (data.saleType == 2) {
                if (addByUser) {
                    // Derives the new count from the one the counter reports: number 2 with
                    // addByUser gives 3, otherwise 1.
                    selectedNum = number + 1
                } else {
                    selectedNum = number - 1
                }
                //修改选中商品数量
                for ((idx, value) in (context as PickOutBuyActivity).cartGoodsData.withIndex()) {
                    // Cart entries are matched by comparing their skuId with this product's id.
                    if (value.skuId == data.id) {
                        // A count of 0 takes the entry out of the cart. The return right after the
                        // removal keeps the loop from going on over the changed list.
                        if (selectedNum == 0) {
                            cartCounterView.updateCount(0, CartCounterView.CartStatus.CART_STATUS_NORMAL)
                            (context as PickOutBuyActivity).cartGoodsData.removeAt(idx);
                        } else {
                            cartCounterView.updateCount(selectedNum, CartCounterView.CartStatus.CART_STATUS_NORMAL)
                            (context as PickOutBuyActivity).cartGoodsData[idx].selectedNum = selectedNum
                        }
                        (context as PickOutBuyActivity).cartDataRefresh()

                        // Ends the listener here, so loadProductDetail runs only when no cart
                        // entry matched or the product is not saleType 2.
                        return@setUpdateGoodsNumberListener
                    }
                }
            }
            //当前的商品没有添加到购物车中,则需要获取商品规格数据
            loadProductDetail(data)

        }
        //总价商品如果加入了购物车，则不可以选择规格，
        if (data.saleType == 2) {
            // Overwrites the price set above, so saleType 2 rows always show the minimum price and
            // never a range.
            holder.setText2(R.id.tv_price, "¥${data.advicePriceMin}")

            tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.mipmap.icon_lable_group), null, null, null)
        } else {
            // Values 0, 1 and 3 each pick a label icon; any other value sets no icon in this
            // method.
            when ((data.inventoryManage.toInt())) {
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
        }
    }

    private fun loadProductDetail(product: ProductBean) {
        // The dialog can't be cancelled by the user, so both showError and handleData dismiss it.
        showLoadingDialog("加载中...")
        val request = PickOutAndBuyManager.getPickOutAndBuyApi().getProductDetail(product.id)
        request
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<ProductDetailBean>() {
                    override fun showError(errorMsg: String) {
                        loadingDialog?.dismiss()
                        ToastUtils.showShort(errorMsg)
                    }

                    override fun handleData(data: ProductDetailBean) {
                        loadingDialog?.dismiss()
                        // Total-price goods skip the spec dialog. The SkuBean is built from the
                        // detail, takes the shared selectedNum, and carries a copy of skuList as
                        // its children.
                        if (data.saleType == 2) {//总价
                            val skuBean = buildSkuBean(data)
                            skuBean.selectedNum = selectedNum
                            skuBean.childSkuList = ArrayList(data.skuList)
                            skuBean.goodsId = data.id
                            addToCart(skuBean)

                        } else {
                            // For other goods, the user picks a SKU in the dialog, and its
                            // callback stamps goodsId before adding the SKU to the cart.
                            val dialog = ProductSpecsDialogs.MultiSpecsDialog(context, data.skuList, data.skuList, product, "")
                            dialog.setListener { skuBean ->
                                skuBean.goodsId = data.id
                                addToCart(skuBean)
                            }
                            dialog.show()
                        }
                    }

                })
    }

    fun buildSkuBean(bean: ProductDetailBean): SkuBean {
        // Positional constructor: the detail's fields go into fixed slots, with bean.id used twice
        // and spuName and goodsName each used twice. The remaining slots get literal defaults.
        return SkuBean(bean.advicePriceMin, "", bean.goodsName, bean.category, bean.categoryId, "", bean.id, 4, bean.num, "", "", 0, bean.proPriceMax, bean.proPriceMin, 0, bean.saleType, "", bean.id, bean.spuName, "", "", bean.spuName, 0, bean.tradePriceMax, bean.tradePriceMin, "", bean.image, false, 0, false, null, "", bean.goodsName, 0.0, "", 1, null)
    }

    fun addToCart(data: SkuBean) {

        // Does nothing when the adapter is not hosted by PickOutBuyActivity.
        if (context is PickOutBuyActivity) {
            if ((context as PickOutBuyActivity).cartGoodsData.size == 0) {
                (context as PickOutBuyActivity).cartGoodsData.add(data)
            } else {
                for (item in 0 until (context as PickOutBuyActivity).cartGoodsData.size) {
                    // A matching skuId replaces the stored count rather than adding to it. If the
                    // cart holds sku A with 2 and A arrives with 5, A ends with 5. Unmatched items
                    // are appended.
                    if ((context as PickOutBuyActivity).cartGoodsData[item].skuId == data.skuId) {
                        (context as PickOutBuyActivity).cartGoodsData[item].selectedNum = data.selectedNum
                        (context as PickOutBuyActivity).cartDataRefresh()
                        return
                    }
                }
                (context as PickOutBuyActivity).cartGoodsData.add(data)
            }
            (context as PickOutBuyActivity).cartDataRefresh()
        }
    }

    /**
     * 添加更多数据
     */
    fun addItems(listBean: ArrayList<ProductBean>) {
        // Only appends to the backing list; no notify call is made here.
        data.addAll(listBean)
    }

    /**
     * 替换数据
     */
    fun replaceItems(listBean: ArrayList<ProductBean>) {
        // Swaps the list reference; no notify call is made here.
        data = listBean
    }

    private fun showLoadingDialog(msg: String) {
        /**创建进度对话框*/
        val packageBuilder = LoadingDialog.Builder(context)
        packageBuilder
                .setMessage(msg)
                .setCancelOutside(false)
                .setCancelable(false)
        // Each call builds a new dialog and overwrites the field, so only the latest one can be
        // dismissed through it.
        loadingDialog = packageBuilder.create()
        loadingDialog?.show()
    }

    fun release() {
    }

    companion object {

        const val MODE_ZERO = 0
        const val MODE_ONE = 1
        const val MODE_TWO = 2
        const val MODE_THREE = 3
        const val MODE_FOUR = 4
    }
}
