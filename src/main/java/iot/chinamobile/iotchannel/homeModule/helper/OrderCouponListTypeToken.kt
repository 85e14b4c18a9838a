/*
 * Gson type token that keeps List<CouponBean> for parsing coupon arrays in OrderBean items.
 */
package iot.chinamobile.iotchannel.homeModule.helper

import com.google.gson.reflect.TypeToken

import iot.chinamobile.iotchannel.storeManager.model.CouponBean

class OrderCouponListTypeToken : TypeToken<List<CouponBean>>() {
}
