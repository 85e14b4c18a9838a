package iot.chinamobile.iotchannel.storeManager.adapter

import android.view.View
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import typesupport.ViewHolder

/**
 * The holder calls the store adapters make, under the names they use: text of a child view, and
 * a child view looked up by id (cached by the holder).
 */
fun ViewHolder.setText(viewId: Int, text: CharSequence?): ViewHolder = setText2(viewId, text)

/**
 * T is chosen by the caller and is not checked here against the view's real class.
 */
fun <T : View> ViewHolder.findViewById(viewId: Int): T = getView(viewId)

/**
 * This is for callers that need only a plain View, with no type argument.
 */
fun ViewHolder.findView(viewId: Int): View = getView(viewId)

/** The SKUs to submit, read as a property. */
val CartActionListener.submitDataList: ArrayList<SkuBean>
    get() = getSubmitDataList()

/** The entered serial numbers of a SKU, read as a property. */
val SkuBean.serialNoList: ArrayList<String>
    get() = getSerialNoList()
