/*
 * Turns the coupon JSON stored in order items into payment-channel entries, one entry per coupon.
 * Each public method takes a different order model and walks its sub-orders and items, or for the
 * app sub-order its items directly. It then sends each item's activeInfo through the same
 * parse-and-map steps, using its own pair of type tokens from this package. Nothing is shared
 * between calls: each call builds and returns a new list, so the methods can be called in any
 * order.
 */
package iot.chinamobile.iotchannel.homeModule.helper

import com.google.gson.Gson

import iot.chinamobile.iotchannel.pickOutAndBuy.model.Data
import iot.chinamobile.iotchannel.saleManagerModule.model.AppSubOrderInfo
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderBean
import iot.chinamobile.iotchannel.saleManagerModule.model.PayChannelDescription
import iot.chinamobile.iotchannel.storeManager.model.CouponBean
import iot.chinamobile.iotchannel.storeManager.model.DetailData
import iot.chinamobile.iotchannel.storeManager.model.StoreData
import iot.chinamobile.iotchannel.storeManager.model.SubmitSuccessBean

import java.math.BigDecimal

object PayChannelExtractor {
    /**
     * Collects channels from a Data model in sub-order, then item, then coupon order. A null data,
     * a null orderSubInfos or an item without activeInfo adds nothing, so the result can be empty
     * but is never null. The TypeToken subclasses are needed because Kotlin erases generic
     * arguments at runtime, and a subclass keeps CouponBean or List<CouponBean> visible to Gson.
     */
    fun getPayChannelsFromData(data: Data?): ArrayList<PayChannelDescription>{
        val payChannels = ArrayList<PayChannelDescription>()
        // The safe calls stop at a null data or sub-order list, but orderItems is used directly,
        // unlike in the StoreData variant.
        data?.orderSubInfos?.forEach{ subInfo->
            subInfo.orderItems.forEach { item ->
                item.activeInfo?.run {
                    // activeInfo is classified only by its first character. "{" means one coupon
                    // object and "[" means an array of coupons. Any other start, including an
                    // empty string or leading whitespace, adds no channel. Malformed JSON after
                    // either prefix makes Gson throw, which ends the whole call.
                    if(startsWith("{")){
                        //单个优惠券
                        val couponBean : CouponBean = Gson().fromJson(this,SubInfoCouponTypeToken().type)
                        val channel = PayChannelDescription()
                        // The amount is the coupon's number times its multiple, kept as an exact
                        // BigDecimal string. For example, number 10.00 with multiple 2 gives
                        // "20.00", because a product keeps the sum of the factors' scales.
                        channel.amount = (couponBean.number.multiply(BigDecimal(couponBean.multiple))).toString()
                        // deptCode must be present: a coupon without one throws
                        // NullPointerException, and the list built so far is lost.
                        channel.deptCode = couponBean.deptCode!!
                        // Every channel built in this object gets the same type "00", whatever the
                        // source model. The coupon's id and cashierName become the payment receive
                        // id and name.
                        channel.type = "00"
                        channel.paymentReceiveId = couponBean.id
                        channel.paymentReceiveName = couponBean.cashierName
                        payChannels.add(channel)
                    }else if(startsWith("[")){
                        //优惠券列表
                        val couponList : List<CouponBean> = Gson().fromJson(this,SubInfoCouponListTypeToken().type)
                        // An empty array yields no channels. Each element is mapped exactly like
                        // the single-object branch, keeping array order.
                        couponList.forEach { couponBean ->
                            val channel = PayChannelDescription()
                            channel.amount = (couponBean.number.multiply(BigDecimal(couponBean.multiple))).toString()
                            channel.deptCode = couponBean.deptCode!!
                            channel.type = "00"
                            channel.paymentReceiveId = couponBean.id
                            channel.paymentReceiveName = couponBean.cashierName
                            payChannels.add(channel)
                        }
                    }
                }
            }
        }
        // The caller gets a new mutable list; nothing is cached between calls.
        return payChannels
    }

    /**
     * Same mapping for an AppSubOrderInfo, which has no sub-order level. Its own orderItems are
     * walked directly, so channels come out in item order.
     */
    fun getPayChannelsFromAppSubOrder(data: AppSubOrderInfo?): ArrayList<PayChannelDescription>{
        val payChannels = ArrayList<PayChannelDescription>()
        data?.orderItems?.forEach { item ->
            item.activeInfo?.run {
                if(startsWith("{")){
                    //单个优惠券
                    val couponBean : CouponBean = Gson().fromJson(this,AppCouponTypeToken().type)
                    val channel = PayChannelDescription()
                    channel.amount = (couponBean.number.multiply(BigDecimal(couponBean.multiple))).toString()
                    channel.deptCode = couponBean.deptCode!!
                    channel.type = "00"
                    channel.paymentReceiveId = couponBean.id
                    channel.paymentReceiveName = couponBean.cashierName
                    payChannels.add(channel)
                }else if(startsWith("[")){
                    //优惠券列表
                    val couponList : List<CouponBean> = Gson().fromJson(this,AppCouponListTypeToken().type)
                    couponList.forEach { couponBean ->
                        val channel = PayChannelDescription()
                        channel.amount = (couponBean.number.multiply(BigDecimal(couponBean.multiple))).toString()
                        channel.deptCode = couponBean.deptCode!!
                        channel.type = "00"
                        channel.paymentReceiveId = couponBean.id
                        channel.paymentReceiveName = couponBean.cashierName
                        payChannels.add(channel)
                    }
                }
            }

        }
        return payChannels
    }

    /**
     * Same mapping for an OrderBean, using the OrderCoupon tokens. These resolve to the same
     * CouponBean types, so the same activeInfo gives the same channels as getPayChannelsFromData.
     */
    fun getPayChannelsFromOrder(data: OrderBean?): ArrayList<PayChannelDescription>{
        val payChannels = ArrayList<PayChannelDescription>()
        data?.orderSubInfos?.forEach{ subInfo->
            subInfo.orderItems.forEach { item ->
                item.activeInfo?.run {
                    if(startsWith("{")){
                        //单个优惠券
                        val couponBean : CouponBean = Gson().fromJson(this,OrderCouponTypeToken().type)
                        val channel = PayChannelDescription()
                        channel.amount = (couponBean.number.multiply(BigDecimal(couponBean.multiple))).toString()
                        channel.deptCode = couponBean.deptCode!!
                        channel.type = "00"
                        channel.paymentReceiveId = couponBean.id
                        channel.paymentReceiveName = couponBean.cashierName
                        payChannels.add(channel)
                    }else if(startsWith("[")){
                        //优惠券列表
                        val couponList : List<CouponBean> = Gson().fromJson(this,OrderCouponListTypeToken().type)
                        couponList.forEach { couponBean ->
                            val channel = PayChannelDescription()
                            channel.amount = (couponBean.number.multiply(BigDecimal(couponBean.multiple))).toString()
                            channel.deptCode = couponBean.deptCode!!
                            channel.type = "00"
                            channel.paymentReceiveId = couponBean.id
                            channel.paymentReceiveName = couponBean.cashierName
                            payChannels.add(channel)
                        }
                    }
                }

            }
        }
        return payChannels
    }

    /**
     * DetailData variant: sub-orders come from orderSubInfos and are parsed with the Detail
     * tokens, giving the same result per coupon as the other methods.
     */
    fun getPayChannelsFromDetail(data: DetailData?): ArrayList<PayChannelDescription>{
        val payChannels = ArrayList<PayChannelDescription>()
        data?.orderSubInfos?.forEach{ subInfo->
            subInfo.orderItems.forEach { item ->
                item.activeInfo?.run {
                    if(startsWith("{")){
                        //单个优惠券
                        val couponBean : CouponBean = Gson().fromJson(this,DetailCouponTypeToken().type)
                        val channel = PayChannelDescription()
                        channel.amount = (couponBean.number.multiply(BigDecimal(couponBean.multiple))).toString()
                        channel.deptCode = couponBean.deptCode!!
                        channel.type = "00"
                        channel.paymentReceiveId = couponBean.id
                        channel.paymentReceiveName = couponBean.cashierName
                        payChannels.add(channel)
                    }else if(startsWith("[")){
                        //优惠券列表
                        val couponList : List<CouponBean> = Gson().fromJson(this,DetailCouponListTypeToken().type)
                        couponList.forEach { couponBean ->
                            val channel = PayChannelDescription()
                            channel.amount = (couponBean.number.multiply(BigDecimal(couponBean.multiple))).toString()
                            channel.deptCode = couponBean.deptCode!!
                            channel.type = "00"
                            channel.paymentReceiveId = couponBean.id
                            channel.paymentReceiveName = couponBean.cashierName
                            payChannels.add(channel)
                        }
                    }
                }

            }
        }
        return payChannels
    }

    /**
     * StoreData variant: sub-orders are read from subOrderInfoVos. orderItems is reached with a
     * safe call, so a sub-order whose item list is null is skipped instead of throwing.
     */
    fun getPayChannelsFromStore(data: StoreData?): ArrayList<PayChannelDescription>{
        val payChannels = ArrayList<PayChannelDescription>()
        data?.subOrderInfoVos?.forEach{ subInfo->
            subInfo.orderItems?.forEach { item ->
                item.activeInfo?.run {
                    if(startsWith("{")){
                        //单个优惠券
                        val couponBean : CouponBean = Gson().fromJson(this,StoreCouponTypeToken().type)
                        val channel = PayChannelDescription()
                        channel.amount = (couponBean.number.multiply(BigDecimal(couponBean.multiple))).toString()
                        channel.deptCode = couponBean.deptCode!!
                        channel.type = "00"
                        channel.paymentReceiveId = couponBean.id
                        channel.paymentReceiveName = couponBean.cashierName
                        payChannels.add(channel)
                    }else if(startsWith("[")){
                        //优惠券列表
                        val couponList : List<CouponBean> = Gson().fromJson(this,StoreCouponListTypeToken().type)
                        couponList.forEach { couponBean ->
                            val channel = PayChannelDescription()
                            channel.amount = (couponBean.number.multiply(BigDecimal(couponBean.multiple))).toString()
                            channel.deptCode = couponBean.deptCode!!
                            channel.type = "00"
                            channel.paymentReceiveId = couponBean.id
                            channel.paymentReceiveName = couponBean.cashierName
                            payChannels.add(channel)
                        }
                    }
                }

            }
        }
        return payChannels
    }

    /**
     * SubmitSuccessBean variant, using the Submit tokens. Parsing, the amount, the deptCode check
     * and the type are the same as in the other five methods, so any change to the mapping must be
     * repeated in all six.
     */
    fun getPayChannelsFromSubmit(data: SubmitSuccessBean?): ArrayList<PayChannelDescription>{
        val payChannels = ArrayList<PayChannelDescription>()
        data?.orderSubInfos?.forEach{ subInfo->
            subInfo.orderItems.forEach { item ->
                item.activeInfo?.run {
                    if(startsWith("{")){
                        //单个优惠券
                        val couponBean : CouponBean = Gson().fromJson(this,SubmitCouponTypeToken().type)
                        val channel = PayChannelDescription()
                        channel.amount = (couponBean.number.multiply(BigDecimal(couponBean.multiple))).toString()
                        channel.deptCode = couponBean.deptCode!!
                        channel.type = "00"
                        channel.paymentReceiveId = couponBean.id
                        channel.paymentReceiveName = couponBean.cashierName
                        payChannels.add(channel)
                    }else if(startsWith("[")){
                        //优惠券列表
                        val couponList : List<CouponBean> = Gson().fromJson(this,SubmitCouponListTypeToken().type)
                        couponList.forEach { couponBean ->
                            val channel = PayChannelDescription()
                            channel.amount = (couponBean.number.multiply(BigDecimal(couponBean.multiple))).toString()
                            channel.deptCode = couponBean.deptCode!!
                            channel.type = "00"
                            channel.paymentReceiveId = couponBean.id
                            channel.paymentReceiveName = couponBean.cashierName
                            payChannels.add(channel)
                        }
                    }
                }

            }
        }
        return payChannels
    }

}
