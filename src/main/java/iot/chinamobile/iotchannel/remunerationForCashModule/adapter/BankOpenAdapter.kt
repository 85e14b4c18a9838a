/*
 * Lists banks to choose from and returns the tapped one to the screen that opened the hosting
 * Activity. bindItem writes the item name and picks a small icon by itemValue, falling back to a
 * generic icon for any unlisted value. A tap puts the BankOpen into a result Intent under
 * "intent_data", sets RESULT_OK and finishes the Activity, so the opener only receives the choice
 * if it started that Activity for a result.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankOpen
import typesupport.ViewHolder

class BankOpenAdapter(
    context: Context,
    dataList: ArrayList<BankOpen>,
    mLayoutId: Int
) : BaseRecyclerAdapter<BankOpen>(context, dataList, mLayoutId) {
    /**
     * Kept so handleResultClick can cast it to Activity; the adapter therefore needs an Activity
     * as its context, as any other Context fails the cast with a ClassCastException.
     */
    var context3: Context = context
    var dataList: ArrayList<BankOpen> = dataList
    var layoutId2: Int = mLayoutId

    override fun bindItem(holder: ViewHolder, data: BankOpen, position: Int) {
        holder.setText(R.id.tv_name, data.itemName)
        // Uses the same code-to-icon mapping as the other bank adapters: "1" to "6" and "10" have
        // their own icon, and every other value gets the generic one.
        when (data.itemValue) {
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
        // Attached on each bind so the lambda captures the data of the row now shown.
        holder.setOnItemClickListener { view: View ->
            handleResultClick(
                data,
                view
            )
        }
    }

    /**
     * putExtra with a BankOpen compiles only if it is Parcelable or Serializable; setResult must
     * run before finish so the result is delivered when the Activity closes.
     */
    private fun handleResultClick(data: BankOpen, view: View) {
        (context3 as Activity).setResult(
            Activity.RESULT_OK,
            Intent().putExtra("intent_data", data)
        )
        (context3 as Activity).finish()
    }
}
