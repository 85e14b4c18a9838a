/*
 * Lets cart rows report coupon taps, ask for repricing, and read the submit list.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean

interface CartActionListener {
    fun onCouponClick(data: SkuBean)
    fun updatePrice()
    fun getSubmitDataList(): ArrayList<SkuBean>
}
