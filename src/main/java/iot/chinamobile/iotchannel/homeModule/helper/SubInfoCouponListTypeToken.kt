/*
 * Gson type token that keeps List<CouponBean> for parsing coupon arrays in Data sub-order items.
 */
package iot.chinamobile.iotchannel.homeModule.helper

import com.google.gson.reflect.TypeToken

import iot.chinamobile.iotchannel.storeManager.model.CouponBean

class SubInfoCouponListTypeToken : TypeToken<List<CouponBean>>() {
}
