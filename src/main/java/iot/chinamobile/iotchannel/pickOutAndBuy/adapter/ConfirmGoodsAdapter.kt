/*
 * Binds order-confirmation rows of SkuBean: plain SKU rows with price, coupon discount and an
 * optional price editor, and combo rows that nest a GroupGoodsAdapter. The nested adapter gets the
 * same coupon listener, so child rows show their own coupon areas. When alterPrice is 1, tapping a
 * plain row's price opens a DialogHelper edit dialog. A numeric result is written to
 * ConfirmOrderActivity.submitData at the row position, followed by updatePrice, so the activity
 * holds the prices that are submitted. Coupon button taps go to OnCouponClickListener with the
 * row's bean, at most once per 1200 ms per subscription.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.jakewharton.rxbinding2.view.RxView
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.ConfirmOrderActivity
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import iot.chinamobile.iotchannel.widget.DialogHelper
import typesupport.ViewHolder
import typesupport.ViewTypeResolver
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class ConfirmGoodsAdapter: BaseRecyclerAdapter<SkuBean> {
    // The host context the rows are bound with (the adapter's context).
    private val mContext: Context get() = context

    /**
     * Receives coupon taps from plain rows here and from the child rows of combo packages.
     */
    val listener: OnCouponClickListener
    /**
     * A value of 1 enables tapping the price to edit it. Any other value strips the price view's
     * background and drawables so it looks static.
     */
    private val alterPrice: Int

    /**
     * Callback used to pick a coupon for one SKU, either a plain item or a child of a combo.
     */
    interface OnCouponClickListener {
        fun onCouponClick(skuBean: SkuBean)
    }

    constructor(
        mContext: Context,
        listBean: ArrayList<SkuBean>,
        listener: OnCouponClickListener,
        typeSupport: ViewTypeResolver<SkuBean>,
        alterPrice: Int
    ) : super(mContext, listBean, typeSupport) {
        this.listener = listener
        this.alterPrice = alterPrice
    }

    override fun bindItem(holder: ViewHolder, data: SkuBean, position: Int) {
        val tvName = holder.getView(R.id.tv_name) as TextView
        val tvCountSelect = holder.getView(R.id.tv_count_select) as TextView
        if (getItemViewType(position) == R.layout.layout_order_goods_confirm_item) {
            val tvPrice = holder.getView(R.id.tv_price) as TextView
            when (data.inventoryManage) {
                0 -> tvName.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(
                        mContext,
                        R.mipmap.icon_lable_sn
                    ), null, null, null
                );
                1 -> tvName.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(
                        mContext,
                        R.mipmap.icon_lable_batch
                    ), null, null, null
                );
                3 -> tvName.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(
                        mContext,
                        R.mipmap.icon_lable_virtual
                    ), null, null, null
                );
            }

            // The price is formatted through the string_rmb resource with advicePrice as its
            // argument.
            tvPrice.text = String.format(context.getString(R.string.string_rmb), data.advicePrice)
            if (alterPrice == 1) {
                tvPrice.setOnClickListener{
                    showPriceDialog(this, data, tvPrice, position, it)
                }
            } else {
                tvPrice.setBackground(null)
                tvPrice.setCompoundDrawables(null, null, null, null)
            }
            //普通商品
            holder.setText2(R.id.tv_name, data.spuName)
            holder.loadImage(
                R.id.iv_thumbnail,
                Constact.getBaseUrl() + "image" + data.image,
                mContext
            )
            holder.setVisibility(R.id.tv_spec_name, View.VISIBLE)
            holder.setText2(R.id.tv_spec_name, JsonApkUtils.joinSpecificValues(data.skuAttr))
            // The discount is couponPrice times selectedNum in BigDecimal. For example, 5.00 × 3
            // gives "-￥15.00".
            var couponMoney = data.couponPrice.multiply(BigDecimal(data.selectedNum))
            (holder.getView(R.id.tv_discount_money) as TextView).text =
                "-￥" + couponMoney
            // Each bind subscribes a new click stream, and throttleFirst passes only the first tap
            // in any 1200 ms window.
            RxView.clicks(holder.getView(R.id.tv_btn)).throttleFirst(1200, TimeUnit.MILLISECONDS).subscribe {
                this.listener.onCouponClick(data)
            }
        } else if (getItemViewType(position) == R.layout.layout_order_goods_group_item) {
            //组合套餐
            holder.setText2(R.id.tv_name, "【组合套餐】" + data.spuName)
            // Combo rows show advicePrice as plain text and hide the counter and delete controls,
            // so quantities cannot be edited here.
            holder.setText2(R.id.tv_price, data.advicePrice.toString())
            holder.setVisibility(R.id.cart_counter_view, View.GONE)
            holder.setVisibility(R.id.iv_cart_del, View.GONE)

            val rlvGroup = holder.getView(R.id.rlv_group) as RecyclerView
            rlvGroup.layoutManager = LinearLayoutManager(mContext)
            var lendingInfosList = data.childSkuList
            if (lendingInfosList == null) {
                lendingInfosList = ArrayList()
            }
            // Passing the listener makes each child row show its coupon area and route its button
            // to the same callback.
            val lendingAdapter = GroupGoodsAdapter(
                mContext,
                lendingInfosList,
                R.layout.layout_group_goods_item,
                data.selectedNum,
                listener
            )
            rlvGroup.adapter = lendingAdapter
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        // Both row types show the quantity as "x" followed by selectedNum.
        tvCountSelect.text = "x" + data.selectedNum
        tvCountSelect.visibility = View.VISIBLE
    }

    /**
     * The dialog receives proPriceMin, proPriceMax, startPrice and the current advicePrice. Its
     * completion callback updates the label and the activity data.
     */
    private fun showPriceDialog(
        adapter: ConfirmGoodsAdapter,
        data: SkuBean,
        tvPrice: TextView,
        position: Int,
        v: View?
    ) {
        val dialogHelper = DialogHelper()
        dialogHelper.showPriceEditDialog(adapter.mContext as Activity,
            object : DialogHelper.OnCompleteListener {
                override fun onClickComplete(content: String?, btn: String?) {
                    // The label shows the typed text as returned. The stored price and the total
                    // change only when the text parses as a Double.
                    tvPrice.setText(String.format(adapter.mContext.getString(R.string.string_rmb), content))
                    val double = content?.toDoubleOrNull()
                    if (double != null) {
                        (adapter.mContext as ConfirmOrderActivity).submitData[position].advicePrice =
                            double
                        (adapter.mContext as ConfirmOrderActivity).updatePrice()
                    }
                }
            },
            data.proPriceMin, data.proPriceMax, data.startPrice, data.advicePrice).show()
    }

    /**
     * Appends in place to the current data list without a notify call.
     */
    fun addItems(listBean: ArrayList<SkuBean>) {
        data.addAll(listBean)
    }

    /**
     * Replaces the list reference held by the adapter.
     */
    fun setItems(listBean: ArrayList<SkuBean>) {
        data = listBean
    }
}
