/*
 * Gson type token for one CouponBean in app sub-order activeInfo.
 */
package iot.chinamobile.iotchannel.homeModule.helper

import com.google.gson.reflect.TypeToken

import iot.chinamobile.iotchannel.storeManager.model.CouponBean

class AppCouponTypeToken : TypeToken<CouponBean>() {
}
