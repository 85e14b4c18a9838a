/*
 * Builds, wires and returns the app's modal dialogs. Each show method creates a Dialog on the
 * given Activity, inflates one layout, sizes the window, binds views and click handlers, and
 * returns the Dialog without calling show(), so the caller must show it. Every show method stores
 * its Dialog in the shared dialog field, and the click handlers read that field when tapped, so
 * they close whichever dialog this instance built last. Results go back through the nested
 * listener interfaces, mostly as a content string plus a fixed tag string that tells the caller
 * which action ran. The input dialogs check or clamp values (price range, coupon amount range,
 * stock count) before reporting them.
 */
package iot.chinamobile.iotchannel.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.utils.ViewUtils
import pritania.kotlin.netlibrary.view.ToastUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.adapter.StoreAdapter
import iot.chinamobile.iotchannel.homeModule.adapter.StoreNameAdapter
import iot.chinamobile.iotchannel.homeModule.model.StoreBean
import iot.chinamobile.iotchannel.remunerationForCashModule.adapter.BankSelectAdapter
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankInfo
import iot.chinamobile.iotchannel.storeManager.adapter.CouponAdapter
import iot.chinamobile.iotchannel.storeManager.model.AfterSalesTypeEnum
import iot.chinamobile.iotchannel.storeManager.model.CouponBean
import iot.chinamobile.iotchannel.storeManager.model.StoreNameBean
import iot.chinamobile.iotchannel.utils.MoneyUtils
import java.math.BigDecimal
import reward.MoneyFormatter
import typesupport.ViewHolder

class ConfirmDialog {

    /**
     * Every show method writes this property. The lambdas below capture it rather than a local, so
     * if a second dialog is built from the same instance while the first is still open, the first
     * dialog's buttons dismiss the second. Use one instance per visible dialog. Reading it before
     * any show call throws UninitializedPropertyAccessException.
     */
    lateinit var dialog : Dialog

    /**
     * Free-text variant of the price dialog. It reuses the price edit layout but switches to plain
     * text input and prefills curText. On OK it passes the raw field text with the tag 确定. Cancel
     * and Back close without a callback, while outside taps are ignored. listener must be non-null
     * by the time OK is tapped.
     */
    fun showPriceInputDialog(activity: Activity, listener: OnCompleteListener?, curText:String,hintText:String,title:String) : Dialog{
        dialog = Dialog(activity, R.style.DialogCommonStyle)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        val layout = View.inflate(activity, R.layout.layout_dialog_price_edit, null)
        dialog.setContentView(layout)

        val window = dialog.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.decorView?.setPadding(ViewUtils.dipToPx(48f), 0, ViewUtils.dipToPx(48f), 0)
        // The attributes are written back only when both the window and its attributes exist,
        // because this method looks them up with safe calls.
        if (window != null && layoutParams != null){
            window.attributes = layoutParams
        }
        // 设置确定取消点击事件
        val tvTitle = window?.findViewById<TextView>(R.id.tv_title)
        tvTitle?.text = title
        val tvGoodsPrice = window?.findViewById<EditText>(R.id.tv_goods_price)
        tvGoodsPrice?.apply {
            inputType = InputType.TYPE_CLASS_TEXT
            setHint(hintText)
            setText(curText)
            // The cursor goes after curText so editing continues from the end. curText.length is a
            // valid position because setText just stored that same string.
            setSelection(curText.length)
        }
        val tvCancel = window?.findViewById<TextView>(R.id.tv_btn_cancel)
        tvCancel?.setOnClickListener {
            dialog.dismiss()
        }
        val tvOK = window?.findViewById<TextView>(R.id.tv_btn_ok)
        tvOK?.setOnClickListener {
            // No validation is done here: whatever was typed, including an empty string, goes to
            // the listener as content.
            listener!!.onClickComplete( "${tvGoodsPrice?.text}", "确定")
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * Two-choice dialog. txt1 and txt2 label the two options and are also what the callback
     * receives as btn, with empty content, so the caller tells the choices apart by comparing btn
     * to the labels it passed. If txt1 equals txt2 the two choices cannot be told apart. There is
     * no cancel button; only Back closes the dialog without a choice.
     */
    fun showBarterDialog(activity: Activity, listener: OnCompleteListener?,txtTitle:String,txt1:String,txt2:String) : Dialog{
        dialog = Dialog(activity, R.style.DialogCommonStyle)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        val layout = View.inflate(activity, R.layout.layout_dialog_barter, null)
        dialog.setContentView(layout)

        val window = dialog.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.decorView?.setPadding(ViewUtils.dipToPx(45f), 0, ViewUtils.dipToPx(45f), 0)
        if (window != null && layoutParams != null){
            window.attributes = layoutParams
        }
        // 设置确定取消点击事件
        val tvBatch = window?.findViewById<TextView>(R.id.tv_batch)
        val tvCode = window?.findViewById<TextView>(R.id.tv_code)
        val tvTitle = window?.findViewById<TextView>(R.id.tv_title)
        tvTitle?.text = txtTitle
        tvCode?.text = txt1
        tvBatch?.text = txt2
        tvCode?.setOnClickListener {
            listener!!.onClickComplete("", txt1)
            dialog.dismiss()
        }
        tvBatch?.setOnClickListener {
            listener!!.onClickComplete( "", txt2)
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * 显示单按钮dialog
     */
    fun showSingleDialog(activity: Activity, listener: OnCompleteListener?, strOK: String, strContent: String, title:String="") : Dialog{
        // Neither Back nor an outside tap closes this dialog, so the single button is the only
        // exit. That button always reports 确定 as both content and tag, whatever strOK label it
        // shows.
        dialog = Dialog(activity, R.style.DialogCommonStyle)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        val layout = View.inflate(activity, R.layout.layout_dialog_single, null)
        dialog.setContentView(layout)

        // The non-null assertions here require the dialog to have a window, unlike the variants
        // that use safe calls.
        val window = dialog.window!!
        val layoutParams = window.attributes!!
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.decorView.setPadding(ViewUtils.dipToPx(45f), 0, ViewUtils.dipToPx(45f), 0)
        window.attributes = layoutParams
        // 设置确定取消点击事件
        val tvContent = window.findViewById<TextView>(R.id.tv_content)
        val tvOK = window.findViewById<TextView>(R.id.tv_btn_ok)
        val tvTitle = window.findViewById<TextView>(R.id.tv_title)
        // The title is set only when non-empty. With an empty title its visibility stays whatever
        // the layout declares.
        if (title.isNotEmpty()) {
            tvTitle?.visibility = View.VISIBLE
            tvTitle?.text = title
        }
        tvContent.text = strContent
        tvOK.text = strOK
        tvOK.setOnClickListener {
            listener!!.onClickComplete("确定", "确定")
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * 显示双按钮dialog
     */
    fun showDoubleDialog(activity: Activity, listener: OnCompleteListener?=null, strCancel: String, strOK: String, strContent: String, title:String="", listener2: OnConfirmListener?=null) : Dialog{
        // Neither Back nor an outside tap closes this dialog, so one of the two buttons must be
        // pressed. OK sends strOK as both content and tag to listener and to listener2, either of
        // which may be null. Cancel notifies only listener2 through onCancel, so a caller that
        // passes only listener gets no callback on cancel.
        dialog = Dialog(activity, R.style.DialogCommonStyle)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        val layout = View.inflate(activity, R.layout.layout_dialog_double, null)
        dialog.setContentView(layout)

        val window = dialog.window
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.decorView.setPadding(ViewUtils.dipToPx(45f), 0, ViewUtils.dipToPx(45f), 0)
        window.attributes = layoutParams
        // 设置确定取消点击事件
        val tvTitle = window.findViewById<TextView>(R.id.tv_title)
        val tvContent = window.findViewById<TextView>(R.id.tv_content)
        val tvOK = window.findViewById<TextView>(R.id.tv_btn_ok)
        val tvCancel = window.findViewById<TextView>(R.id.tv_btn_cancel)
        // An empty title hides the title row explicitly, whereas showSingleDialog leaves it as
        // laid out.
        if (title.isEmpty())
            tvTitle.visibility = View.GONE
        else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        }

        tvContent.text = strContent
        tvCancel.text = strCancel
        tvOK.text = strOK
        tvOK.setOnClickListener {
            listener?.onClickComplete(strOK, strOK)
            listener2?.onClickComplete(strOK, strOK)
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            listener2?.onCancel()
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * 显示改价弹窗
     */
    fun showPriceEditDialog(activity: Activity, listener: OnCompleteListener?, minPrice:Double,maxPrice:Double,advicePrice:Double,curPrice:Double) : Dialog{
        // Checks a typed price against the range from minPrice to maxPrice when OK is tapped.
        // Every path through the OK handler dismisses the dialog, including the paths that only
        // show a toast and report nothing. Cancel and Back close without a callback.
        dialog = Dialog(activity, R.style.DialogCommonStyle)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        val layout = View.inflate(activity, R.layout.layout_dialog_price_edit, null)
        dialog.setContentView(layout)

        val window = dialog.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.decorView?.setPadding(ViewUtils.dipToPx(45f), 0, ViewUtils.dipToPx(45f), 0)
        if (window != null && layoutParams != null){
            window.attributes = layoutParams
        }
        // 设置确定取消点击事件
        val tvGoodsPrice = window?.findViewById<EditText>(R.id.tv_goods_price)
        tvGoodsPrice?.apply {
            // The hint shows advicePrice through Double's string form, e.g. 99.0, while the
            // prefilled text goes through MoneyUtils.formatYuan.
            hint = "建议价:¥$advicePrice"
            setText(MoneyUtils.formatYuan(curPrice))
            setSelection(text.toString().length)
            // The watcher is attached after setText, so the prefilled value does not pass through
            // it.
            addTextChangedListener(DecimalTextWatcher(this))
        }
        val tvCancel = window?.findViewById<TextView>(R.id.tv_btn_cancel)
        tvCancel?.setOnClickListener {
            dialog.dismiss()
        }
        val tvOK = window?.findViewById<TextView>(R.id.tv_btn_ok)
        tvOK?.setOnClickListener {
            // A zero-width range means the price is fixed. For example, with min = max = 50, any
            // OK press only shows the toast and reports nothing.
            if(maxPrice == minPrice){
                ToastUtils.showShort("当前商品不支持改价")
                dialog.dismiss()
                return@setOnClickListener
            }
            // An empty field falls back to advicePrice, sent as Double.toString (e.g. 120.0)
            // rather than as field text.
            if (tvGoodsPrice?.text.toString().isEmpty()) {
                listener!!.onClickComplete(advicePrice.toString(), "确定")
                dialog.dismiss()
                return@setOnClickListener
            }
            val inputPrice = tvGoodsPrice?.text.toString().toDoubleOrNull()
            if(inputPrice == null){
                ToastUtils.showShort("价格输入异常")
                dialog.dismiss()
                return@setOnClickListener
            }
            // Both bounds are inclusive, and a value outside the range is accepted only when it
            // equals advicePrice exactly. For example, with a range of 10 to 20 and advice 25:
            // entering 25 is reported, 22 shows the range toast, and 10, 15 and 20 are reported as
            // typed.
            if(inputPrice > maxPrice || inputPrice < minPrice){
                if(inputPrice != advicePrice){
                    ToastUtils.showShort("请在指导范价围内修改")
                }else {
                    listener!!.onClickComplete("${tvGoodsPrice?.text}", "确定")
                }
            }else {
                listener!!.onClickComplete("${tvGoodsPrice?.text}", "确定")
            }
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * 发起提现密码确认
     */
    fun showWithdrawPasswordDialog(activity: Activity, account:String, charge:String,listener: OnCompleteListener?) : Dialog{

        // Password dialog with its own keypad. Keypad presses edit the PasswordViewStroke; when
        // that view calls onPasswordComplete, the dialog closes and the password goes to the
        // listener tagged 发起提现. Back closes it, but outside taps do not. The delete icon closes it
        // silently, and forget-password closes it and reports empty content tagged 忘记密码.
        val view = View.inflate(activity, R.layout.dialog_input_password, null)
        dialog = Dialog(activity, R.style.DialogCommonStyle)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(view)

        val window = dialog.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Unlike the other centered dialogs, no side padding is set on the decor view here.
        window?.attributes = layoutParams

        val iv_delete = window?.findViewById<ImageView>(R.id.tv_delete)
        val tv_forget = window?.findViewById<TextView>(R.id.tv_forget)
        val payment_keyboard = window?.findViewById<KeyboardView>(R.id.kv_input)
        val tv_input_password = window?.findViewById<PasswordViewStroke>(R.id.pw_edit)
        val tv_account = window?.findViewById<TextView>(R.id.tv_account)
        val tv_charge = window?.findViewById<TextView>(R.id.tv_charge)
        val tv_received = window?.findViewById<TextView>(R.id.received_account)

        tv_account?.text = account
        tv_charge?.text  = "手续费：${MoneyFormatter.formatAmount(charge)}元/笔"
        // account and charge must both be plain decimal strings, because BigDecimal(String) throws
        // NumberFormatException otherwise. For example, account 100.00 and charge 2 give 98.00
        // before MoneyFormatter formats it.
        tv_received?.text = "到账金额：${MoneyFormatter.formatAmountDecimal(BigDecimal(account).subtract(BigDecimal(charge)))}元"

        // 密码输入完成监听
        tv_input_password?.setPassWordListener(object : PasswordViewStroke.PasswordListener {
            override fun onPasswordComplete(pass: String) {
                dialog.dismiss()
                listener?.onClickComplete(pass,"发起提现")
            }
        })
        iv_delete?.setOnClickListener { dialog.dismiss() }
        tv_forget?.setOnClickListener {
            dialog.dismiss()
            listener?.onClickComplete("","忘记密码")
        }

        // 键盘输入监听
        payment_keyboard?.setKeyBoardListener(object : KeyboardView.KeyboardInputListener {
            override fun onWordDelete() {
                tv_input_password?.deleteLetter()
            }

            override fun onWordPress(key: String) {
                tv_input_password?.appendLetter(key)
            }

        })

        return dialog
    }

    /**
     * 售后类型弹窗
     */
    fun showAfterSalesDialog(title: String, activity: Activity, dataList: ArrayList<AfterSalesTypeEnum>, listener: OnAfterSalesSelectListener?) : Dialog{
        // Unlike most dialogs here, this one closes on outside taps as well as Back and uses
        // DialogAnimation. Tapping a row reports that enum value and closes the dialog; closing
        // any other way reports nothing.
        dialog = Dialog(activity, R.style.DialogCommonStyle)
        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        val layout = View.inflate(activity, R.layout.layout_dialog_list_choose, null)
        dialog.setContentView(layout)

        val window = dialog.window
        window?.setWindowAnimations(R.style.DialogAnimation)
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.decorView.setPadding(ViewUtils.dipToPx(63f), 0, ViewUtils.dipToPx(63f), 0)
        window.attributes = layoutParams
        // 实例化控件
        val dialog_title_actv: TextView = layout.findViewById<AppCompatTextView>(R.id.dialog_title_actv)
        val dialog_content_rv = layout.findViewById<RecyclerView>(R.id.dialog_content_rv)
        // 设置数据
        dialog_title_actv.text = title
        dialog_content_rv.layoutManager = LinearLayoutManager(activity)
        // item的点击事件
        val adapter = object : BaseRecyclerAdapter<AfterSalesTypeEnum>(activity, dataList, R.layout.adapter_list_choose_item){
            override fun bindItem(holder: ViewHolder, data: AfterSalesTypeEnum, position: Int) {
                holder.setText2(R.id.item_content_actv, data.itemName)
                holder.itemView.setOnClickListener {
                    listener?.onAfterSalesSelect(data)
                    dialog.dismiss()
                }
                // The separator is hidden only under the final row. For example, with 3 entries,
                // rows 0 and 1 show a line and row 2 does not.
                val isLast = position == dataList.size -1
                val line = holder.getView<View>(R.id.content_line_view)
                line.visibility = if (isLast) View.GONE else View.VISIBLE
            }
        }
        dialog_content_rv.adapter = adapter
        return dialog
    }

    /**
     * Receives the after-sales type the user tapped. It is not called when the dialog is closed
     * another way.
     */
    interface OnAfterSalesSelectListener{
        fun onAfterSalesSelect(data: AfterSalesTypeEnum)
    }

    /**
     * 商品库存选择弹的dialog
     */
    fun showStockListDialog(activity: Activity, listener: OnStoreSelectListener?, data:ArrayList<StoreBean>) : Dialog{
        // Neither Back nor an outside tap closes this dialog, so picking a row is the only way
        // out. The dialog is dismissed first, then the listener gets the clicked object cast to
        // StoreBean.
        dialog = Dialog(activity, R.style.DialogCommonStyle)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        val layout = View.inflate(activity, R.layout.layout_stock_list, null)
        dialog.setContentView(layout)

        val window = dialog.window!!
        val layoutParams = window.attributes!!
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Decor padding of 30dp on the sides and 150dp above and below reserves that margin around
        // the list.
        window.decorView.setPadding(ViewUtils.dipToPx(30f), ViewUtils.dipToPx(150f), ViewUtils.dipToPx(30f), ViewUtils.dipToPx(150f))
        window.attributes = layoutParams
        val rvLVLayout = window.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = StoreAdapter(activity, data, R.layout.item_stock_select)
        rvLVLayout.layoutManager = LinearLayoutManager(activity)
        rvLVLayout.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(obj: Any?, position: Int) {
                dialog.dismiss()
                listener?.onStoreSelect((obj as StoreBean))
            }
        })
        return dialog
    }

    /**
     * 店铺列表选择弹的dialog
     */
    fun showStoreListDialog(activity: Activity, listener: OnStoreNameSelectListener?, data:ArrayList<StoreNameBean>) : Dialog{
        // Same flow as showStockListDialog on the same layout, with the header text replaced
        // before the view is attached. It also closes only when a store is chosen.
        dialog = Dialog(activity, R.style.DialogCommonStyle)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        val layout = View.inflate(activity, R.layout.layout_stock_list, null)
        layout.findViewById<TextView>(R.id.text).text = "请选择管理的门店"
        dialog.setContentView(layout)

        val window = dialog.window!!
        val layoutParams = window.attributes!!
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.decorView.setPadding(ViewUtils.dipToPx(30f), ViewUtils.dipToPx(150f), ViewUtils.dipToPx(30f), ViewUtils.dipToPx(150f))
        window.attributes = layoutParams
        val rvLVLayout = window.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = StoreNameAdapter(activity, data, R.layout.item_stock_select)
        rvLVLayout.layoutManager = LinearLayoutManager(activity)
        rvLVLayout.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(obj: Any?, position: Int) {
                dialog.dismiss()
                listener?.onStoreNameSelect((obj as StoreNameBean))
            }
        })
        return dialog
    }


    /**
     * 显示优惠券
     */
    fun showCouponDialog(activity: Activity, activeInfo: CouponBean?, couponList:ArrayList<CouponBean>,skuNameApp : String, invTypeApp : String, listener: OnCouponSelectListener?) : Dialog {
        // Coupon picker with an amount field. couponBean holds the current choice, starting at
        // activeInfo. Tapping the type label toggles the list; picking a row replaces couponBean
        // and clears the amount. OK either reports null for the valid-5 entry, or checks the
        // amount against the coupon's range and reports a clone carrying it. Cancel, Back and
        // outside taps close without a callback.
        dialog = Dialog(activity, R.style.DialogCommonStyle)
        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        val layout = View.inflate(activity, R.layout.dialog_rebate, null)
        dialog.setContentView(layout)

        val window = dialog.window
        window?.setWindowAnimations(R.style.DialogAnimation)
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.decorView.setPadding(ViewUtils.dipToPx(35f), 0, ViewUtils.dipToPx(35f), 0)
        window.attributes = layoutParams
        // This mutable local is captured by both the row handler and the OK handler, and is the
        // only state they share.
        var couponBean: CouponBean? = activeInfo
        val cancel = layout.findViewById<TextView>(R.id.tv_btn_cancel)
        val ok = layout.findViewById<TextView>(R.id.tv_btn_ok)
        val tv_good_name = layout.findViewById<TextView>(R.id.tv_good_name)
        val tv_discount_type = layout.findViewById<TextView>(R.id.tv_discount_type)
        val et_price = layout.findViewById<MoneyEditText>(R.id.me_price)
        val tv_scopeprice = layout.findViewById<TextView>(R.id.range_txt)
        val rv_discount = layout.findViewById<RecyclerView>(R.id.rv_discount)
        val tv_tip = layout.findViewById<TextView>(R.id.tip_txt)

        // An empty list disables both the type label and the amount field, so the list cannot be
        // opened. If activeInfo is non-null, its cashierName still replaces the 暂无抵扣 text below.
        if (couponList.isEmpty()){
            tv_discount_type.isEnabled = false
            et_price.isEnabled = false
            tv_discount_type.text = "暂无抵扣"
        }else{
            tv_discount_type.isEnabled = true
            et_price.isEnabled = true
        }
        tv_good_name.text = skuNameApp
        // invTypeApp values other than 0 and 1 get the generic hint and an empty tip.
        when (invTypeApp) {
            "0" -> {
                et_price?.hint = "请输入抵扣金额（单品）"
                tv_tip?.text = "请注意:此处抵扣金额为单品抵扣金额。如同一订单内有相同的商品，其他相同商品的抵扣方式与金额也将一致"
            }
            "1" -> {
                et_price?.hint = "请输入抵扣金额"
                tv_tip?.text = "请注意:此处为单价抵扣金额。如商品数量为多个时，最终抵扣金额=单价抵扣金额*数量。"
            }
            else -> {
                et_price?.hint = "请输入抵扣金额"
                tv_tip?.text = ""
            }
        }
        // Unmatched codes, including 2, fall back to the same icon as 3.
        val drawable = when (invTypeApp) {
            "0" -> {
                //SN序列号
                AppCompatResources.getDrawable(
                    activity,
                    R.mipmap.icon_lable_sn
                )
            }
            "1" -> {
                //批次号
                AppCompatResources.getDrawable(
                    activity,
                    R.mipmap.icon_lable_batch
                )
            }
            "3" -> {
                //虚拟商品
                AppCompatResources.getDrawable(
                    activity,
                    R.mipmap.icon_lable_virtual
                )
            }
            "4" -> {
                //团购
                AppCompatResources.getDrawable(
                    activity,
                    R.mipmap.icon_lable_group
                )
            }
            else -> {
                //其他情况
                AppCompatResources.getDrawable(
                    activity,
                    R.mipmap.icon_lable_virtual
                )
            }
        }
        tv_good_name.setCompoundDrawablesWithIntrinsicBounds(drawable,
            null,null,null)

        val bean: CouponBean? = couponBean
        if (bean != null) {
            tv_discount_type.text = bean.cashierName
            val minPrice = bean.minMoney
            val maxPrice = bean.maxMoney
            // isLimit decides whether the range line shows min~max or 无限制. The same rule is
            // applied again on every row pick.
            if (bean.isLimit()){
                tv_scopeprice.text = "抵扣范围：" + minPrice + "~" + maxPrice
            }else {
                tv_scopeprice.text = "抵扣范围：" + "无限制"
            }

            // The field is prefilled from the incoming choice's number through toString, so a
            // previously saved amount reappears.
            et_price.setText(bean.number.toString())
        }else {
            tv_scopeprice.text = ""
        }
        tv_discount_type.setOnClickListener {
            // The list toggles between shown and hidden on each tap, starting from the visibility
            // the layout gives it.
            rv_discount.visibility = if(rv_discount.visibility == View.GONE)View.VISIBLE else View.GONE
        }

        // Only whether some entry has valid 5 matters here. return@forEach just moves on to the
        // next element, so the scan always covers the whole list.
        var noUse  : CouponBean? = null
        couponList.forEach {
            if (it.valid == 5){
                noUse = it
                return@forEach
            }
        }
        // When no entry has valid 5, a 不选择抵扣方式 entry is inserted at index 0 of the caller's own
        // couponList, so the caller's list changes as well.
        if (noUse == null){
            couponList.add(
                0,
                CouponBean("","不选择抵扣方式","","","","",
                    5, BigDecimal("0"),"0.00","0.00", "1"))
        }
        val list = couponList
        val adapter = CouponAdapter(activity, list, R.layout.item_add_coupon)
        rv_discount.layoutManager = LinearLayoutManager(activity)
        rv_discount.adapter = adapter
        rv_discount.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // Any pick clears the amount field and collapses the list. A pick with valid 5 also
        // disables the field; any other pick enables it.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                couponBean = obj as CouponBean
                tv_discount_type.text = couponBean?.cashierName
                if (couponBean!!.valid == 5){
                    et_price.setText("")
                    et_price.isEnabled = false
                }else {
                    et_price.isEnabled = true
                    et_price.setText("")
                }
                if (couponBean!!.isLimit()){
                    val minPrice = couponBean!!.minMoney
                    val maxPrice = couponBean!!.maxMoney
                    tv_scopeprice.text = "抵扣范围：" + minPrice + "~" + maxPrice
                }else {

                    tv_scopeprice.text = "抵扣范围：" + "无限制"
                }
                rv_discount.visibility = View.GONE
            }
        })

        // With no choice yet (activeInfo null and nothing picked), OK only shows a toast and keeps
        // the dialog open. A choice with valid 5 reports null and closes.
        ok.setOnClickListener {
            if (couponBean != null) {
                if (couponBean!!.valid == 5){
                    listener?.onCouponSelect(null)
                    dialog.dismiss()
                }else {
                    if ("${et_price.text}".isEmpty()){
                        ToastUtils.showShort("请输入抵扣金额")
                        return@setOnClickListener
                    }else {
                        // The field text must be a plain decimal here, because BigDecimal(String)
                        // throws NumberFormatException otherwise.
                        val price = BigDecimal("${et_price.text}")

                        // A compareTo result of -1 or less means below minMoney, and 1 or more
                        // means above maxMoney, so both bounds are inclusive. For example, with a
                        // range of 5~50, amounts of 5 and 50 pass, while 4.99 and 50.01 are
                        // refused and the dialog stays open. Without isLimit, any amount passes.
                        if (couponBean!!.isLimit() && (price.compareTo(BigDecimal(couponBean!!.minMoney)) <= -1 || price.compareTo(BigDecimal(couponBean!!.maxMoney)) >=1)) {
                            ToastUtils.showShort(couponBean!!.cashierName+"抵扣价格超出抵扣范围")
                            return@setOnClickListener
                        }else {
                            // The amount is written into the chosen bean itself before a clone is
                            // sent. That bean is activeInfo or an element of couponList, so that
                            // object keeps the new number too.
                            couponBean!!.number = price
                            listener?.onCouponSelect(couponBean!!.clone())
                            dialog.dismiss()
                        }
                    }
                }

            }else {
                ToastUtils.showShort("请选择抵扣券")
                return@setOnClickListener
            }
        }
        cancel.setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }

    /**
     * 显示银行卡选择
     */
    fun showBankSelectDialog(activity: Activity, listener: BankSelectAdapter.BankSelectListener, data: ArrayList<BankInfo>) : Dialog {

        // Bottom sheet listing bank cards. The adapter's listener closes the dialog and then
        // forwards the chosen BankInfo. Taps on rl_bg, outside taps and Back all close it without
        // a callback.
        val view = View.inflate(activity, R.layout.dialog_select_bank, null)
        dialog = Dialog(activity, R.style.transparentFrameWindowStyle)
        dialog.setContentView(
            view, WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        )
        val window = dialog.window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.main_menu_animstyle)
        val wl = window?.attributes
        wl?.x = 0
        wl?.y = activity.windowManager.defaultDisplay.height
        wl?.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.onWindowAttributesChanged(wl)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        val recyclerView = window?.findViewById<RecyclerView>(R.id.dialog_rv)
        val rl_bg = window?.findViewById<RelativeLayout>(R.id.rl_bg)
        val adapter = BankSelectAdapter(activity, data, R.layout.item_dialog_bank_select, object : BankSelectAdapter.BankSelectListener{
            override fun onBankSelect(data: BankInfo) {
                dialog.dismiss()
                listener.onBankSelect(data)
            }
        })
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapter
        rl_bg?.setOnClickListener {
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * 显示银行卡
     */
    fun showBankOperateDialog(activity: Activity, listener: OnCompleteListener?) : Dialog {

        // Action sheet that Back and outside taps cannot close. tv_default and tv_unbund both
        // close the dialog and send tv_unbund's current text as content; they differ only in the
        // tag, 修改提现银行卡 or 解绑银行卡. tv_cancel closes it silently.
        val view = View.inflate(activity, R.layout.dialog_bank_operate, null)
        dialog = Dialog(activity, R.style.transparentFrameWindowStyle)
        dialog.setContentView(
            view, WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        )
        val window = dialog.window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.main_menu_animstyle)
        val wl = window?.attributes
        wl?.x = 0
        wl?.y = activity.windowManager.defaultDisplay.height
        wl?.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.onWindowAttributesChanged(wl)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val tv_unbund = window?.findViewById<TextView>(R.id.tv_unbund)
        val tv_default = window?.findViewById<TextView>(R.id.tv_default)
        val tv_cancel = window?.findViewById<TextView>(R.id.tv_cancel)
        tv_default?.setOnClickListener {
            dialog.dismiss()
            listener?.onClickComplete("${tv_unbund?.text}", "修改提现银行卡")
        }
        tv_cancel?.setOnClickListener {
            dialog.dismiss()
        }
        tv_unbund?.setOnClickListener {
            dialog.dismiss()
            listener?.onClickComplete("${tv_unbund?.text}", "解绑银行卡")
        }
        return dialog
    }

    /**
     * 接口回调
     */
    interface OnCompleteListener {
        /**
         * content carries the entered or chosen value, and btn carries a fixed tag string naming
         * the action, such as 确定, 发起提现 or 忘记密码, so one listener can serve several buttons.
         */
        fun onClickComplete(content: String?, btn: String?)
    }

    interface OnCouponSelectListener {
        /**
         * Receives a clone of the chosen coupon with its amount set, or null when the valid-5
         * entry is confirmed.
         */
        fun onCouponSelect(data: CouponBean?)
    }

    interface OnStoreSelectListener {
        /**
         * Receives the StoreBean tapped in showStockListDialog, after the dialog has been
         * dismissed.
         */
        fun onStoreSelect(data: StoreBean)
    }

    interface OnStoreNameSelectListener {
        /**
         * Receives the StoreNameBean tapped in showStoreListDialog, after the dialog has been
         * dismissed.
         */
        fun onStoreNameSelect(data: StoreNameBean)
    }

    /**
     * 监听带取消的接口
     */
    interface OnConfirmListener {
        /**
         * Used by showDoubleDialog, where onClickComplete receives strOK twice and onCancel fires
         * only from the cancel button.
         */
        fun onClickComplete(content: String?, btn: String?)
        fun onCancel()
    }


    /**
     * Quantity editor capped at stockNum. Plus and minus step by one within 0 to stockNum, typed
     * text is normalized as it changes, and OK reports the parsed count tagged 确定. Cancel and Back
     * close without a callback.
     */
    fun showStockEditDialog(
        activity: Activity,
        listener: OnCountSelectListener?,
        stockNum:Int,
        currentNum:Int
    ) : Dialog{
        dialog = Dialog(activity, R.style.DialogCommonStyle)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        val layout = View.inflate(activity, R.layout.layout_dialog_goods_edit, null)
        dialog.setContentView(layout)

        val window = dialog.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.decorView?.setPadding(ViewUtils.dipToPx(45f), 0, ViewUtils.dipToPx(45f), 0)
        if (window != null && layoutParams != null){
            window.attributes = layoutParams
        }
        // 设置确定取消点击事件
        val ivPlus = window?.findViewById<ImageView>(R.id.iv_plus)
        val ivReduce = window?.findViewById<ImageView>(R.id.iv_reduce)
        val tvLabTotal = window?.findViewById<EditText>(R.id.tv_se_num)
        val tvCancel = window?.findViewById<TextView>(R.id.tv_btn_cancel)
        val tvOK = window?.findViewById<TextView>(R.id.tv_btn_ok)

        // Each time the keyboard hides, an empty field is refilled with 0. A new listener is
        // registered with the activity's observer every time this method runs.
        KeyboardObserver.from(activity).addListener(object : KeyboardObserver.Listener{
            override fun onKeyboardShow() {

            }

            override fun onKeyboardHide() {
                if (StringUtil.isEmpty(tvLabTotal?.text)){
                    tvLabTotal?.setText("0")
                }
            }

        })
        // The initial text is set before the watcher is attached, so a currentNum above stockNum
        // is shown as is until the user edits it.
        tvLabTotal?.setText(currentNum.toString())
        tvLabTotal?.setSelection(currentNum.toString().length)
        tvLabTotal?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Calling setText here re-enters this watcher with the new text. The rewrites
                // settle because each result passes these checks unchanged: a two-character value
                // starting with 0 is cut to its last digit, so 07 becomes 7 and 00 becomes 0.
                if (s != null && s.length == 2 && s == "00"){
                    tvLabTotal.setText("0")
                }else if (s != null && s.length==2 && s.startsWith("0")){
                    tvLabTotal.setText(s.last().toString())
                }
                // Text that does not parse counts as 0 and is never clamped. That includes empty
                // text and values too long for Int. For example, with stockNum 10, typing 15 is
                // rewritten to 10.
                var num = 0
                try {
                    num = "$s".toInt()
                }catch (ex:Exception){}
                if (num > stockNum){
                    tvLabTotal.setText(stockNum.toString())
                }
                // After any rewrite the cursor returns to the end, so further typing appends.
                tvLabTotal.setSelection(tvLabTotal.text.length)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Plus increments only while the value is below stockNum, so with stockNum 10 and text 10
        // a tap does nothing.
        ivPlus?.setOnClickListener {
            var num = 0
            try {
                num = "${tvLabTotal?.text}".toInt()
            }catch (ex:Exception){}
            if (num < stockNum){
                tvLabTotal?.setText((num + 1).toString())
            }
        }
        ivReduce?.setOnClickListener {
            var num = 0
            try {
                num = "${tvLabTotal?.text}".toInt()
            }catch (ex:Exception){}
            if (num > 0){
                tvLabTotal?.setText((num - 1).toString())
            }
        }
        tvCancel?.setOnClickListener {
            dialog.dismiss()
        }
        tvOK?.setOnClickListener {
            //回调默认修改结果
            var num = 0
            try {
                num = "${tvLabTotal?.text}".toInt()
            }catch (ex:Exception){}
            // An empty or unparsable field reports 0 instead of the field's text.
            listener!!.onCountSelect(num, "确定")
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * count is the final quantity, and btn is the tag 确定.
     */
    interface OnCountSelectListener {
        fun onCountSelect(count:Int,btn:String?)
    }
}
