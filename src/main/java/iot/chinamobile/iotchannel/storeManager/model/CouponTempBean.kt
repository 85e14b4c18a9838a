/*
 * Pairs an offline goods id with its mutable list of coupons.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable
import java.util.ArrayList

data class CouponTempBean(var offlineGoodsId: String,val couponList: ArrayList<CouponBean>): Serializable
