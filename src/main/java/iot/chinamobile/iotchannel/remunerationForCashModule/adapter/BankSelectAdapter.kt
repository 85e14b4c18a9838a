/*
 * Lists a user's cards as choices for a withdrawal, where an entry with state 3 stands for a
 * new-card option shown with a fixed label and no icon or check mark. bindItem sets a small icon
 * from bankValue, then writes either that fixed label or the bank name followed by the last four
 * characters of bankCode in grey. A tap on any row, including the state-3 one, hands its BankInfo
 * to BankSelectListener.onBankSelect, so the caller tells a new-card choice from a saved card by
 * its state.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankInfo
import typesupport.ViewHolder

class BankSelectAdapter(
    context: Context,
    dataList: ArrayList<BankInfo>,
    mLayoutId: Int,
    val listener: BankSelectListener
) : BaseRecyclerAdapter<BankInfo>(context, dataList, mLayoutId) {

    var context4: Context = context
    var dataList: ArrayList<BankInfo> = dataList
    var layoutId3: Int = mLayoutId

    /**
     * Implemented by the host screen to receive the tapped BankInfo.
     */
    interface BankSelectListener {
        fun onBankSelect(data: BankInfo)
    }

    override fun bindItem(holder: ViewHolder, data: BankInfo, position: Int) {
        // The icon is set even for a state-3 entry, where the branch below then hides it; unlisted
        // bankValue values get the generic icon.
        when (data.bankValue) {
            "1" -> {

                (holder.getView(R.id.iv_icon) as ImageView)
                    .setImageResource(R.mipmap.icon_bank_icbc_small)
            }
            "2" -> {

                (holder.getView(R.id.iv_icon) as ImageView)
                    .setImageResource(R.mipmap.icon_bank_abc_small)
            }
            "3" -> {
                (holder.getView(R.id.iv_icon) as ImageView)
                    .setImageResource(R.mipmap.icon_bank_boc_small)
            }
            "4" -> {
                (holder.getView(R.id.iv_icon) as ImageView)
                    .setImageResource(R.mipmap.icon_bank_cb_small)
            }
            "5" -> {
                (holder.getView(R.id.iv_icon) as ImageView)
                    .setImageResource(R.mipmap.icon_bank_jiaotong_small)
            }
            "6" -> {
                (holder.getView(R.id.iv_icon) as ImageView)
                    .setImageResource(R.mipmap.icon_bank_ccb_small)
            }
            "10" -> {
                (holder.getView(R.id.iv_icon) as ImageView)
                    .setImageResource(R.mipmap.icon_bank_cmb_small)
            }
            else->{
                (holder.getView(R.id.iv_icon) as ImageView)
                    .setImageResource(R.mipmap.icon_bank_yinlian_small)

            }
        }

        // INVISIBLE keeps the icon and check mark's space so the label stays aligned with other
        // rows; the else branch makes both visible again because holders are reused across rows.
        if (data.state==3){
            holder.setText(R.id.tv_name, "使用新卡提现")
            (holder.getView(R.id.iv_icon) as ImageView).visibility = View.INVISIBLE
            (holder.getView(R.id.iv_check) as ImageView).visibility = View.INVISIBLE
        }else{
            (holder.getView(R.id.iv_icon) as ImageView).visibility = View.VISIBLE
            // Example: bankName "ABC" and bankCode "6222001234" give "ABC(1234)".
            val s=SpannableString(
                data.bankName + "(" + data.bankCode.substring(data.bankCode.length-4) + ")"
            )
            // The span starts at bankName.length and runs to the end, so only the "(1234)" part
            // takes the grey colour parsed from the ARGB string.
            s.setSpan(ForegroundColorSpan(Color.parseColor("#FF98999A")),data.bankName.length,s.length,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            (holder.getView(R.id.tv_name)as TextView).text=s
            (holder.getView(R.id.iv_check) as ImageView).visibility = View.VISIBLE
        }
        // Attached on each bind so the lambda captures the data of the row now shown.
        holder.setOnItemClickListener { view: View ->
            handleBankClick(
                data,
                view
            )
        }
    }

    /**
     * Passes only the BankInfo on; the tapped view is not forwarded.
     */
    private fun handleBankClick(data: BankInfo, view: View) {
        listener.onBankSelect(data)
    }

}
