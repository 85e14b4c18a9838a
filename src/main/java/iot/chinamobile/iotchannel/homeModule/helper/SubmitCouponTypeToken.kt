/*
 * Gson type token for a single CouponBean in SubmitSuccessBean item activeInfo.
 */
package iot.chinamobile.iotchannel.homeModule.helper

import com.google.gson.reflect.TypeToken

import iot.chinamobile.iotchannel.storeManager.model.CouponBean

class SubmitCouponTypeToken : TypeToken<CouponBean>() {
}
