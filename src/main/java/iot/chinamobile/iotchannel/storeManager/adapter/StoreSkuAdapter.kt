/*
 * Binds each child SKU of one parent SKU as a row in a store-sale cart, showing name, spec, image,
 * price, stock, serial-number entry state and coupon discount. The price shown depends on whether
 * saleTypeStr is the wholesale label and whether a priceChange listener was passed. With a
 * listener, tapping the price opens an edit dialog. Its result is written into
 * pickOutCallback.submitDataList and then reported through priceChange and updatePrice. Row
 * positions come from finding the parent in submitDataList and the child in the parent's
 * childSkuList, so those lists must hold those items before binding.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.jakewharton.rxbinding2.view.RxView
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.utils.ActivityLauncher
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import iot.chinamobile.iotchannel.utils.MoneyUtils
import iot.chinamobile.iotchannel.widget.DialogHelper
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit
import typesupport.ViewHolder

class StoreSkuAdapter(mContext: Context, listBean: ArrayList<SkuBean>, layoutId: Int,
                      private var parentSkuBean: SkuBean,
                      private var saleTypeStr: String,
                      private val priceChange: OnDataChangedListener? = null,
                      private val pickOutCallback: CartActionListener
) : BaseRecyclerAdapter<SkuBean>(mContext, listBean, layoutId) {
    // The adapter's context under the name these rows use.
    private val mContext: Context get() = context
    /**
     * Read once at construction, so later changes to parentSkuBean.selectedNum do not reach rows
     * bound by this adapter; bindItem copies it into each child.
     */
    private val selectedNum: Int = parentSkuBean.selectedNum


    override fun bindItem(holder: ViewHolder, data: SkuBean, position: Int) {
        val tvName = holder.findViewById<TextView>(R.id.tv_name)
        holder.setText(R.id.tv_name, data.skuName)
        holder.setText(R.id.tv_spec_name, JsonApkUtils.joinSpecificValues(data.skuAttr))
        holder.setText(R.id.leftContentView, data.num.toString() + "件/套")
        holder.setText(R.id.rightContentView, selectedNum.toString())
        holder.loadImage(R.id.iv_thumbnail, Constact.getBaseUrl() + "image" + data.image, context)
        holder.setVisibility(R.id.sp_stock, View.GONE)
        val tvPrice = holder.findViewById<TextView>(R.id.tv_price)
        // Any sale type other than this exact label takes the per-unit retail path.
        val isBatch = saleTypeStr == "批发"
        if (priceChange != null) {
            holder.setVisibility(R.id.bottomLayout, View.VISIBLE)
            holder.setVisibility(R.id.rl_coupon, View.VISIBLE)
            if (isBatch) {
                // In wholesale mode an edited unit price is multiplied by the child's num;
                // changePrice 12.5 with num 4 shows 50. Without an edit, batchGroupDisplayPrice is
                // shown as is.
                tvPrice.text = "¥" + (if (data.changePrice == null) MoneyUtils.formatBigDecimal(data.batchGroupDisplayPrice)
                        else MoneyUtils.formatBigDecimal(BigDecimal(data.changePrice!!).multiply(BigDecimal(data.num))))
            }else{
                // Retail shows the edited price, or advicePrice when there is none, per unit,
                // without multiplying by num.
                val formatYuan = MoneyUtils.formatYuan(data.changePrice ?: data.advicePrice)
                tvPrice.text = String.format(mContext.getString(R.string.string_rmb), formatYuan)
            }
        } else {
            holder.setVisibility(R.id.rl_coupon, View.GONE)
            holder.setVisibility(R.id.bottomLayout, View.GONE)
            // Without a listener the row is read-only and any changePrice is ignored.
            val formatYuan = if(isBatch) MoneyUtils.formatBigDecimal(data.batchGroupDisplayPrice) else MoneyUtils.formatYuan(data.advicePrice)
            tvPrice.text = String.format(mContext.getString(R.string.string_rmb), formatYuan)
        }
        // Both indexes are -1 when the item is not found by equals; they are captured by the click
        // handlers below.
        val selfParentSkuIndex = indexOfSku(pickOutCallback.submitDataList, parentSkuBean)
        val selfOccupyPosition = indexOfSku(parentSkuBean.childSkuList ?: ArrayList(), data)


        //设置库存信息
        //是否管理库存
        val productImage =ProductLabelHelper.getLabelIcon(data.inventoryManage, mContext)
        tvName.setCompoundDrawablesWithIntrinsicBounds(productImage, null, null, null)

        val occupiedLL = holder.findViewById<LinearLayout>(R.id.ll_stock)
        // Hidden and disabled on every row, whatever the stock type.
        occupiedLL.visibility = View.INVISIBLE
        occupiedLL.isEnabled = false
        val tvSalesType = holder.findViewById<TextView>(R.id.tv_stock_num)
        tvSalesType.visibility = View.VISIBLE
        val tvLookSN = holder.findViewById<TextView>(R.id.tv_look_sn_list)
        // Serial entry appears only for type "0"; inventoryManage then picks between required
        // entry (0), no entry (1) and no entry with the stock line hidden (3).
        if (data.defaultOccupancyType == "0") {//占用库存
            holder.setVisibility(R.id.inputSnCodeLayout, View.VISIBLE)
            when (data.inventoryManage) {
                0 -> {
                    tvLookSN.text = "录入串码"
                    tvLookSN.setTextColor(Color.parseColor("#FF2C68FF"))
                    tvLookSN.isEnabled = true
                    tvLookSN.setOnClickListener {
                        // The required serial count is num per set times the parent's quantity, so
                        // 2 per set and 3 sets asks for 6. The two indexes let the result be
                        // matched back to this child.
                        ActivityLauncher.launchOrderInput(
                            mContext as AppCompatActivity,
                            data.num * selectedNum,
                            data.serialNo,
                            data.skuId,
                            99,
                            selfParentSkuIndex,
                            selfOccupyPosition, "store_sales"
                        )
                    }
                    tvSalesType.text = "可用库存：" + data.stockNum
                    // Shows entered over required serials, so 4 entered with num 2 and quantity 3
                    // reads "4/6".
                    holder.setText(R.id.tv_entering_num, data.serialNoList.size.toString() + "/" + selectedNum * data.num)
                    holder.setVisibility(R.id.tv_entering_num, View.VISIBLE)
                }
                1 -> {
                    tvLookSN.text = "无需录入串码"
                    tvLookSN.setTextColor(Color.parseColor("#FF8D8D8D"))
                    tvLookSN.isEnabled = false
                    tvSalesType.text = "可用库存：" + data.stockNum
                    holder.setVisibility(R.id.tv_entering_num, View.GONE)
                }
                3 -> {
                    tvLookSN.text = "无需录入串码"
                    tvLookSN.setTextColor(Color.parseColor("#FF8D8D8D"))
                    tvLookSN.isEnabled = false
                    tvSalesType.visibility = View.GONE
                    holder.setVisibility(R.id.tv_entering_num, View.GONE)
                }
            }
        } else {//非占用库存
            holder.setVisibility(R.id.inputSnCodeLayout, View.GONE)
            tvSalesType.text = "由供应商发货"

        }
        if (priceChange != null) {
            tvPrice.isEnabled = true

            //点击价格弹出改价对话框
            tvPrice.setOnClickListener {
                DialogHelper().showPriceEditDialog(mContext as Activity,
                        object : DialogHelper.OnCompleteListener {
                            override fun onClickComplete(content: String?, btn: String?) {
                                // The entered text is shown even if it is not a number; only a
                                // value that parses is stored.
                                val formatYuan = String.format(mContext.getString(R.string.string_rmb), content)
                                tvPrice.text = formatYuan
                                val doubleOrNull = content?.toDoubleOrNull()
                                if (doubleOrNull != null) {
                                    // Writes to the child reached through submitDataList, using
                                    // the indexes captured at bind time.
                                    pickOutCallback.submitDataList[selfParentSkuIndex].childSkuList?.get(selfOccupyPosition)?.changePrice = doubleOrNull

                                    // Reports the parent's advicePrice as text, not the edited
                                    // price, then asks the callback to recompute prices.
                                    priceChange.onValueChanged(pickOutCallback.submitDataList[selfParentSkuIndex].advicePrice.toString())
                                    pickOutCallback.updatePrice()
                                }
                            }
                        }
                        , data.getChangePriceMin(saleTypeStr), data.getChangePriceMax(saleTypeStr), data.getDefaultByType(saleTypeStr), data.getSalePrice(saleTypeStr).setScale(2, RoundingMode.HALF_UP).toDouble()
                ).show()
            }
        } else {

            // A non-editable price also loses its drawables and background, so it no longer looks
            // tappable.
            tvPrice.isEnabled = false
            tvPrice.setCompoundDrawables(null, null, null, null)
            tvPrice.setBackground(null)
        }
        data.selectedNum=selectedNum
        // Discount is couponPrice × num × quantity in BigDecimal, so 1.5 × 2 × 3 shows "-￥9.0";
        // the scale follows the factors.
        holder.findViewById<TextView>(R.id.tv_discount_money).text = "-￥" + (data.couponPrice *BigDecimal(data.num)* BigDecimal(selectedNum))
        // throttleFirst drops taps within 1.2 s of the last accepted one; a new subscription is
        // made on each bind.
        RxView.clicks(holder.findViewById<View>(R.id.tv_btn)).throttleFirst(1200L, TimeUnit.MILLISECONDS).subscribe { pickOutCallback.onCouponClick(data) }
    }

    /**
     * indexOf compares with equals and returns the first match, or -1.
     */
    private fun indexOfSku(dataList: java.util.ArrayList<SkuBean>, itemData: SkuBean): Int {
       return dataList.indexOf(itemData)
    }
    /**
     * Sums only each child's advicePrice, ignoring changePrice, num and quantity; a null or empty
     * list gives zero.
     */
    fun getTotalAdvicePrice():Double{
        var bigPrice=BigDecimal.ZERO

        parentSkuBean.childSkuList?.forEach {
            bigPrice+=BigDecimal(it.advicePrice)
        }
        return MoneyUtils.formatBigDecimal(bigPrice).toDouble()

    }
    fun appendData(listBean: ArrayList<SkuBean>) {
        // Adds in place without notifying the view; the caller must refresh it.
        data.addAll(listBean)
    }
    fun replaceData(listBean: ArrayList<SkuBean>) {
        // Keeps the caller's list itself, so later changes to that list reach the adapter.
        data = listBean
    }
}
