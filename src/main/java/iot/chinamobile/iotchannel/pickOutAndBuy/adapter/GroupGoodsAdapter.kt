/*
 * Binds the child SKUs of one combo package inside a parent row's nested RecyclerView, using a
 * single fixed layout. selectCount is the number of packages selected in the parent. During bind
 * it overwrites each child's selectedNum, and quantities are shown as per-package num times
 * selectCount. A non-null listener, supplied on the confirm screen, shows the coupon area with a
 * discount of couponPrice × num × selectCount and a throttled coupon button. A null listener, as
 * in the cart, hides that area.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.adapter

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.jakewharton.rxbinding2.view.RxView
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import typesupport.ViewHolder
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class GroupGoodsAdapter : BaseRecyclerAdapter<SkuBean> {
    // The host context the rows are bound with (the adapter's context).
    private val mContext: Context get() = context

    /**
     * The parent package's selected count, fixed for the adapter's lifetime.
     */
    private val selectCount: Int
    val listener: ConfirmGoodsAdapter.OnCouponClickListener?

    constructor(
        mContext: Context,
        listBean: ArrayList<SkuBean>,
        layoutId: Int,
        selectCount: Int,
        listener: ConfirmGoodsAdapter.OnCouponClickListener?
    ) : super(mContext, listBean, layoutId) {
        this.selectCount = selectCount
        this.listener = listener
    }

    override fun bindItem(holder: ViewHolder, data: SkuBean, position: Int) {
        val tvName = holder.getView(R.id.tv_name) as TextView
        holder.setText2(R.id.tv_name, data.skuName)
        holder.setText2(R.id.tv_spec_name, JsonApkUtils.joinSpecificValues(data.skuAttr))
        // For example, num 2 and selectCount 3 produce "2件/套x3" in the counter view.
        holder.setText2(R.id.cart_counter_view, data.num.toString() + "件/套x" + selectCount)
        holder.loadImage(
            R.id.iv_thumbnail,
            Constact.getBaseUrl() + "image" + data.image,
            mContext
        )
        holder.setText2(R.id.tv_price, "¥" + data.salePrice.toString())
        // Binding writes the package count into the child bean, so after display the child's
        // selectedNum matches the parent's count.
        data.selectedNum = selectCount
        // inventoryManage 0, 1 and 3 pick the label icon. Other values set no drawable.
        when(data.inventoryManage){
            0 -> tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(mContext, R.mipmap.icon_lable_sn),null, null, null);
            1 -> tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(mContext, R.mipmap.icon_lable_batch),null, null, null);
            3 -> tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(mContext, R.mipmap.icon_lable_virtual),null, null, null);
        }

        var rlCoupon = holder.getView(R.id.rl_coupon) as RelativeLayout
        listener?.let {
            rlCoupon.setVisibility(View.VISIBLE)

            // For example, couponPrice 2.50 with num 2 and selectCount 3 gives a discount of
            // 15.00.
            var couponMoney = data.couponPrice.multiply(BigDecimal(data.num)).multiply(BigDecimal(selectCount))
            (holder.getView(R.id.tv_discount_money) as TextView).text =
                "-¥" + couponMoney
            // A new subscription per bind passes the first tap in each 1200 ms window to the
            // parent screen's listener.
            RxView.clicks(holder.getView(R.id.tv_btn)).throttleFirst(1200,TimeUnit.MILLISECONDS).subscribe {
                listener.onCouponClick(data)
            }
        } ?: kotlin.run {
            // With no listener, the coupon area is removed from the layout.
            rlCoupon.setVisibility(View.GONE)
        }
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
