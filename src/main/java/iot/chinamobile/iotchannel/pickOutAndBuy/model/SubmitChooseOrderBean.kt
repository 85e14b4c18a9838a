package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable
import java.util.ArrayList

/**
 *  参数 discountPrice -商品优惠  是  Number
 *  orderItemCount  订单商品数量  是  Number
 *  orderLogisticsFee 订单运费  是  Number
 *  orderSubInfos 子订单  否  Array
 *  orderTotalPayPrice  订单支付总额  是  Number
 *  orderTotalPrice 订单总额  是  Number
 *  provinceInfo  省份信息  是  String
 *  subOrderCount -子订单数量  是  Number
 *
 */
data class SubmitChooseOrderBean (var discountPrice:Int = 0,var orderItemCount:Int = 0 ,var orderLogisticsFee:Int = 0,
                                    var orderSubInfos:ArrayList<OrderSub> = ArrayList(),var orderTotalPayPrice:Double = 0.0,var orderTotalPrice:Double= 0.0,
                                    var provinceInfo:String = "",var subOrderCount:Int = 0,var activeInfo:String = "") : Serializable {}
