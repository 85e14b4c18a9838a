/*
 * Thin façade over ConfirmDialog. Each call makes a new ConfirmDialog, lets it build and show the
 * dialog, and returns that Dialog so the screen can keep or dismiss it. The listener interfaces
 * declared here extend ConfirmDialog's where the callbacks match, so they pass straight through.
 * The after-sales and store listeners use their own method names, so they are wrapped in small
 * adapters.
 */
package iot.chinamobile.iotchannel.widget

import android.app.Activity
import android.app.Dialog
import iot.chinamobile.iotchannel.remunerationForCashModule.adapter.BankSelectAdapter
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankInfo
import iot.chinamobile.iotchannel.storeManager.model.AfterSalesTypeEnum
import iot.chinamobile.iotchannel.storeManager.model.StoreNameBean

/**
 * The app's dialogs under the names the screens call them by. Each one is built by
 * [ConfirmDialog], which holds the layouts and the button handling; a listener gets the tapped
 * button's label as btn.
 */
class DialogHelper {

    /** Option dialog: a title and two options; either option is reported by its label. */
    fun showBarterDialog(activity: Activity, listener: OnCompleteListener?, txtTitle: String, txt1: String, txt2: String): Dialog =
        ConfirmDialog().showBarterDialog(activity, listener, txtTitle, txt1, txt2)

    /** One-button message dialog. */
    fun showSingleDialog(activity: Activity, listener: OnCompleteListener?, strOK: String, strContent: String): Dialog =
        ConfirmDialog().showSingleDialog(activity, listener, strOK, strContent)

    /** Cancel / confirm dialog; only the confirm button reaches the listener. */
    fun showConfirmDialog(activity: Activity, listener: OnCompleteListener?, strCancel: String, strOK: String, strContent: String): Dialog =
        ConfirmDialog().showDoubleDialog(activity, listener, strCancel, strOK, strContent)

    /**
     * Same dialog as showConfirmDialog with an optional title; an empty default title is passed
     * through unchanged.
     */
    fun createDialog(activity: Activity, listener: OnCompleteListener?, strCancel: String, strOK: String, strContent: String, title: String = ""): Dialog =
        ConfirmDialog().showDoubleDialog(activity, listener, strCancel, strOK, strContent, title)

    /**
     * Identical to createDialog; both names call showDoubleDialog with the same arguments.
     */
    fun buildConfirmDialog(activity: Activity, listener: OnCompleteListener?, strCancel: String, strOK: String, strContent: String, title: String = ""): Dialog =
        ConfirmDialog().showDoubleDialog(activity, listener, strCancel, strOK, strContent, title)

    /**
     * Like showConfirmDialog, with no title argument.
     */
    fun createConfirmDialog(activity: Activity, listener: OnCompleteListener?, strCancel: String, strOK: String, strContent: String): Dialog =
        ConfirmDialog().showDoubleDialog(activity, listener, strCancel, strOK, strContent)

    /** Price change within minPrice..maxPrice, starting from curPrice. */
    fun showPriceEditDialog(activity: Activity, listener: OnCompleteListener?, minPrice: Double, maxPrice: Double, advicePrice: Double, curPrice: Double): Dialog =
        ConfirmDialog().showPriceEditDialog(activity, listener, minPrice, maxPrice, advicePrice, curPrice)

    /** Withdrawal password pad; reports the password with "发起提现", or "忘记密码". */
    fun createWithdrawDialog(activity: Activity, account: String, charge: String, listener: OnCompleteListener?): Dialog =
        ConfirmDialog().showWithdrawPasswordDialog(activity, account, charge, listener)

    /**
     * The listener is required here and goes to ConfirmDialog unwrapped, because the bank adapter
     * defines its type.
     */
    fun createBankSelectDialog(activity: Activity, listener: BankSelectAdapter.BankSelectListener, data: ArrayList<BankInfo>): Dialog =
        ConfirmDialog().showBankSelectDialog(activity, listener, data)

    /**
     * Delegated unchanged; only ConfirmDialog decides which labels reach the listener.
     */
    fun showBankOperateDialog(activity: Activity, listener: OnCompleteListener?): Dialog =
        ConfirmDialog().showBankOperateDialog(activity, listener)

    /** Quantity edit capped at stockNum. */
    fun showStockEditDialog(activity: Activity, listener: OnCountSelectListener?, stockNum: Int, currentNum: Int): Dialog =
        ConfirmDialog().showStockEditDialog(activity, listener, stockNum, currentNum)

    /**
     * A null listener stays null. Otherwise each selected type is forwarded to
     * onAfterSalesTypeSelected through an object implementing ConfirmDialog's interface.
     */
    fun showAfterSalesDialog(title: String, activity: Activity, dataList: ArrayList<AfterSalesTypeEnum>, listener: OnAfterSalesSelectListener?): Dialog =
        ConfirmDialog().showAfterSalesDialog(title, activity, dataList, listener?.let {
            object : ConfirmDialog.OnAfterSalesSelectListener {
                override fun onAfterSalesSelect(data: AfterSalesTypeEnum) = it.onAfterSalesTypeSelected(data)
            }
        })

    /**
     * Same adapter pattern: a selected store goes to onStoreSelected, and a null listener stays
     * null.
     */
    fun showStoreListDialog(activity: Activity, listener: OnStoreNameSelectListener?, data: ArrayList<StoreNameBean>): Dialog =
        ConfirmDialog().showStoreListDialog(activity, listener?.let {
            object : ConfirmDialog.OnStoreNameSelectListener {
                override fun onStoreNameSelect(data: StoreNameBean) = it.onStoreSelected(data)
            }
        }, data)

    /**
     * Extends ConfirmDialog's listener, so an instance is accepted by ConfirmDialog directly with
     * no wrapper.
     */
    interface OnCompleteListener : ConfirmDialog.OnCompleteListener

    /**
     * Adds no methods; any OnClickCompleteListener is an OnCompleteListener and goes wherever one
     * is accepted.
     */
    interface OnClickCompleteListener : OnCompleteListener

    /**
     * Passed straight to showStockEditDialog for the same reason as OnCompleteListener.
     */
    interface OnCountSelectListener : ConfirmDialog.OnCountSelectListener

    /**
     * Not derived from ConfirmDialog's interface, hence the wrapper in showAfterSalesDialog.
     */
    interface OnAfterSalesSelectListener {
        fun onAfterSalesTypeSelected(data: AfterSalesTypeEnum)
    }

    /**
     * Also separate from ConfirmDialog's interface; showStoreListDialog bridges the two.
     */
    interface OnStoreNameSelectListener {
        fun onStoreSelected(data: StoreNameBean)
    }
}
