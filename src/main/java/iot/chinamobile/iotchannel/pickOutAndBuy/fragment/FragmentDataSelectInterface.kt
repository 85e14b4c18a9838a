/*
 * Callbacks through which the type picker reports a chosen class, possibly null, or a
 * cancellation.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.fragment

import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductTypeBean

interface FragmentDataSelectInterface {
    fun typeSelected(type: ProductTypeBean?)
    fun typeCancel()
}
