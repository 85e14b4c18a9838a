/*
 * Gson type token that keeps the List<CouponBean> type for parsing coupon arrays in app
 * sub-orders.
 */
package iot.chinamobile.iotchannel.homeModule.helper

import com.google.gson.reflect.TypeToken

import iot.chinamobile.iotchannel.storeManager.model.CouponBean

class AppCouponListTypeToken : TypeToken<List<CouponBean>>() {
}
