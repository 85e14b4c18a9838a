/*
 * Binds the rows of a store order confirmation list, where each SKU is shown either as a single
 * product or as a combo package. Every row gets a stock-source spinner, and product rows also get
 * a price, a serial-number entry area, stock text and a coupon button. Edits made on a row are
 * written into the bean found in pickOutCallback.submitDataList by indexOf on the row's bean.
 * After a price change the callback's updatePrice runs, and after a spinner change the activity's
 * refreshRecycler rebinds the list. Combo rows show their children in a nested StoreSkuAdapter and
 * recompute the combo total whenever that adapter reports a change.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter

import com.jakewharton.rxbinding2.view.RxView

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.storeManager.activity.StoreConfirmOrderActivity
import iot.chinamobile.iotchannel.utils.ActivityLauncher
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import iot.chinamobile.iotchannel.utils.MoneyUtils
import iot.chinamobile.iotchannel.widget.DialogHelper

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

import typesupport.ViewHolder
import typesupport.ViewTypeResolver

class StoreConfirmGoodsAdapter(mContext: Context,
                               listBean: ArrayList<SkuBean>,
                               typeSupport: ViewTypeResolver<SkuBean>,
                               saleTypeStr: String,
                               private val pickOutCallback: CartActionListener) : BaseRecyclerAdapter<SkuBean>(mContext, listBean, typeSupport) {
    // The adapter's context under the name these rows use.
    private val mContext: Context get() = context

    /**
     * The context is cast at construction, so the adapter can only be built with a
     * StoreConfirmOrderActivity, which is then used for list refreshes and serial-number entry
     * launches.
     */
    private var activity: StoreConfirmOrderActivity = mContext as StoreConfirmOrderActivity

    /**
     * Picks which price getters of SkuBean apply; calculateGroupPrice also compares it with "零售"
     * directly.
     */
    private var saleType: String = saleTypeStr

    override fun bindItem(holder: ViewHolder, data: SkuBean, position: Int) {

        // The spinner is bound before the view-type switch, so both layouts must contain sp_stock.
        bindStockSpinner(holder, position, data)

        when (getItemViewType(position)) {
            R.layout.layout_store_goods_confirm_item -> {

                val tv_price = holder.getView(R.id.tv_price) as TextView

                val inputSnCodeLayout = holder.getView(R.id.inputSnCodeLayout) as LinearLayout
                val tv_look_sn_list = holder.getView(R.id.tv_look_sn_list) as TextView
                val tv_stock_num = holder.getView(R.id.tv_stock_num) as TextView
                val tv_name = holder.getView(R.id.tv_name) as TextView

                // Found by equality in the shared submit list and captured by the price dialog and
                // the serial-entry click below, so those writes reach the submit bean, which may
                // differ from the displayed data.
                val submitPosition = getSubmitPosition(data)

                holder.setVisibility(R.id.leftContentView, View.GONE)
                holder.setText2(R.id.rightContentView, data.selectedNum.toString())
                bindSnInput(data, inputSnCodeLayout, holder, tv_look_sn_list, submitPosition)
                bindStockText(data, tv_stock_num)

                tv_name.setCompoundDrawablesWithIntrinsicBounds(ProductLabelHelper.getLabelIcon(data.inventoryManage, mContext), null, null, null)

                // A manual price on the bean overrides the sale-type price, e.g. a changePrice of
                // 12.5 is shown as "¥" followed by formatYuan(12.5).
                if (data.changePrice != null) {
                    tv_price.setText("¥" + MoneyUtils.formatYuan(data.changePrice as Double))
                } else {

                    tv_price.setText("¥" + MoneyUtils.formatBigDecimal(data.getSalePrice(saleType)))
                }

                // The dialog gets the sale type's min, max and default, plus the price currently
                // shown, read back from the text by parsePrice.
                tv_price.setOnClickListener {
                    DialogHelper().showPriceEditDialog(mContext as Activity,
                            object : DialogHelper.OnCompleteListener {
                                override fun onClickComplete(content: String?, btn: String?) {
                                    tv_price.setText(String.format(mContext.getString(R.string.string_rmb), content))
                                    // Any text is displayed, but only content that parses as a
                                    // Double is stored and triggers a total update.
                                    if (content?.toDoubleOrNull() != null) {
                                        pickOutCallback.submitDataList[submitPosition].changePrice = content?.toDoubleOrNull()
                                        pickOutCallback.updatePrice()
                                    }
                                }
                            },
                            data.getChangePriceMin(saleType),
                            data.getChangePriceMax(saleType),
                            data.getDefaultByType(saleType),
                            parsePrice(tv_price)).show()
                }
                holder.setText2(R.id.tv_name, data.spuName)
                holder.loadImage(R.id.iv_thumbnail, Constact.getBaseUrl() + "image" + data.goodsImage, mContext)
                holder.setVisibility(R.id.tv_spec_name, View.VISIBLE)
                holder.setText2(R.id.tv_spec_name, JsonApkUtils.joinSpecificValues(data.skuAttr))
                // Row discount is the per-unit coupon price times the quantity, e.g. 2.50 × 3
                // gives "-￥7.50".
                val discountMoney = data.couponPrice.multiply(BigDecimal(data.selectedNum))
                (holder.getView(R.id.tv_discount_money) as TextView).setText("-￥" + discountMoney)

                // throttleFirst keeps the first tap and drops further taps within 1200 ms, so the
                // coupon action is not started twice by a quick double tap.
                RxView.clicks(holder.getView(R.id.tv_btn)).throttleFirst(1200L, TimeUnit.MILLISECONDS).subscribe {
                    pickOutCallback.onCouponClick(data)
                }

            }
            R.layout.layout_store_goods_group_item -> {
                // Combo rows hide the counter and delete button, and take their price from
                // calculateGroupPrice rather than from the sale-type getters.
                holder.setText2(R.id.tv_name, "【组合套餐】" + data.spuName)
                calculateGroupPrice(data, holder)
                holder.setVisibility(R.id.cart_counter_view, View.GONE)
                holder.setVisibility(R.id.iv_cart_del, View.GONE)
                val rlv_group = holder.getView(R.id.rlv_group) as RecyclerView


                rlv_group?.setLayoutManager(LinearLayoutManager(mContext))
                // The cache size equals the child count, so each child row keeps its own view
                // instead of being rebound while scrolling.
                rlv_group?.setItemViewCacheSize(data.childSkuList?.size ?: 0)

                // The nested adapter shares pickOutCallback, and its onValueChanged recomputes
                // this row's total into the same holder.
                rlv_group?.setAdapter(StoreSkuAdapter(
                        mContext,
                        data.childSkuList ?: ArrayList<SkuBean>(),
                        R.layout.layout_store_goods_confirm_item,
                        data,
                        saleType,
                        object : OnDataChangedListener {
                            override fun onValueChanged(newData: String) {
                                calculateGroupPrice(data, holder)
                            }
                        },
                        pickOutCallback
                ))
            }
        }
    }

    //库存属性切换
    private fun bindStockSpinner(holder: ViewHolder, position: Int, data: SkuBean) {
        // A stored type "0" selects the first entry and "1" the second; any other value leaves the
        // current selection. The spinner is locked whenever wishOccupancyType is "0" or "1".
        val sp = holder.getView(R.id.sp_stock) as Spinner

        if (data.defaultOccupancyType == "0") {
            sp.setSelection(0, true)
        } else if (data.defaultOccupancyType == "1") {
            sp.setSelection(1, true)
        }
        if (data.wishOccupancyType == "0" || data.wishOccupancyType == "1") {
            sp.setEnabled(false)
        } else {
            sp.setEnabled(true)
        }

        sp.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position1: Int, id: Long) {
                val view1 = view as TextView
                // The bound row's position from bindItem is used here, not position1, which is the
                // spinner entry index.
                val indexInSubmitList = getSubmitPosition(this@StoreConfirmGoodsAdapter.data[position])
                val bean = pickOutCallback.submitDataList[indexInSubmitList]

                // The source is decided by the shown entry text: "供应商库存" sets type "1" on the
                // submit bean and all its children, and any other entry sets "0".
                if (view1.text == "供应商库存") {
                    bean.defaultOccupancyType = "1"
                    bean.childSkuList?.forEach {
                        it.defaultOccupancyType = "1"
                    }
                } else {
                    bean.defaultOccupancyType = "0"
                    bean.childSkuList?.forEach {
                        it.defaultOccupancyType = "0"
                    }
                }
                // The serial numbers of the bound data are cleared after a source change, and
                // refreshRecycler rebinds the list so the serial and stock views follow the new
                // type.
                data.serialNo = ""
                activity.refreshRecycler()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        })
    }

    private fun getSubmitPosition(itemData: SkuBean): Int {
        return pickOutCallback.submitDataList.indexOf(itemData)
    }

    /**
     * Strips the "¥" sign and leading spaces before parsing, e.g. "¥ 12.50" gives 12.5. Text that
     * fails to parse gives 0.0.
     */
    private fun parsePrice(tv_price: TextView): Double {
        try {
            val replace = tv_price.text.toString().replace("¥", "")

            return replace.trimStart().toString().toDouble()
        } catch (e: Exception) {
            return 0.0
        }

    }


    /**
     * Sums the children: changePrice × num when set, else advicePrice × num for "零售", else
     * batchGroupDisplayPrice as is. The sum is then multiplied by the combo quantity. E.g.
     * children (changePrice 10, num 2) and retail (advicePrice 5, num 1) give 25, and a
     * selectedNum of 2 shows 50.
     */
    private fun calculateGroupPrice(data: SkuBean, holder: ViewHolder) {
        var groupPrice = BigDecimal(0)
        data.childSkuList?.forEach {
            var changePrice = 0.toBigDecimal()
            if (it.changePrice != null) {
                changePrice = BigDecimal(it.changePrice as Double).multiply(BigDecimal(it.num))
            } else {
                if (saleType == "零售") {
                    changePrice = BigDecimal(it.advicePrice).multiply(BigDecimal(it.num))
                } else {
                    changePrice = it.batchGroupDisplayPrice
                }
            }
            groupPrice = groupPrice.add(changePrice)
        }

        groupPrice = groupPrice.multiply(BigDecimal(data.selectedNum))

        holder.setText2(R.id.tv_price, "¥" + MoneyUtils.formatBigDecimal(groupPrice))
    }


    //豁免串码录入
    private fun bindSnInput(data: SkuBean, inputSnCodeLayout: LinearLayout, holder: ViewHolder, tv_look_sn_list: TextView,
                            submitPosition: Int) {
        // Serial entry appears only for type "0". It is editable only when inventoryManage is 0,
        // in which case it shows entered/required, e.g. 1 of 3 as "1/3".
        if (data.defaultOccupancyType == "0") {
            inputSnCodeLayout.setVisibility(View.VISIBLE)
            if (data.inventoryManage == 0) {
                holder.setText2(R.id.tv_entering_num, data.serialNoList.size.toString() + "/" + data.selectedNum)
                holder.setVisibility(R.id.tv_entering_num, View.VISIBLE)
                tv_look_sn_list.setEnabled(true)
                tv_look_sn_list.setText("录入串码")
                tv_look_sn_list.setTextColor(Color.parseColor("#FF2C68FF"))
                tv_look_sn_list.setOnClickListener {
                    // Passes the quantity, the current serialNo, the skuId and this row's
                    // submit-list index to the entry screen.
                    ActivityLauncher.launchOrderInput(activity,
                            data.selectedNum,
                            data.serialNo,
                            data.skuId,
                            99,
                            submitPosition,
                            dataFrom = "store_sales")
                }
            } else {
                tv_look_sn_list.setEnabled(false)
                holder.setVisibility(R.id.tv_entering_num, View.GONE)
                tv_look_sn_list.setTextColor(Color.parseColor("#FFB3B3B3"))
                tv_look_sn_list.setText("无需录入串码")

            }

        } else {

            inputSnCodeLayout.setVisibility(View.GONE)

        }

    }


    //库存显示
    private fun bindStockText(data: SkuBean, tv_stock_num: TextView) {
        // For type "0", stock is shown unless inventoryManage is 3. Any other type shows the
        // supplier-shipping text instead of a count.
        if (data.defaultOccupancyType == "0") {
            if (data.inventoryManage == 3) {
                tv_stock_num.setVisibility(View.GONE)
            } else {
                tv_stock_num.setVisibility(View.VISIBLE)
                tv_stock_num.setText("可用库存：" + data.stockNum)
            }
        } else {
            tv_stock_num.setVisibility(View.VISIBLE)
            tv_stock_num.setText("由供应商发货")
        }

    }


    /**
     * Appends to the backing list without notifying, so callers must refresh the view themselves.
     */
    fun addItems(listBean: ArrayList<SkuBean>) {
        data.addAll(listBean)
    }


    /**
     * Replaces the backing list reference without notifying, so later changes to the passed list
     * also change this adapter's rows.
     */
    fun setItems(listBean: ArrayList<SkuBean>) {
        data = listBean
    }


}
