/*
 * Gson type token for a single CouponBean in OrderBean item activeInfo.
 */
package iot.chinamobile.iotchannel.homeModule.helper

import com.google.gson.reflect.TypeToken

import iot.chinamobile.iotchannel.storeManager.model.CouponBean

class OrderCouponTypeToken : TypeToken<CouponBean>() {
}
