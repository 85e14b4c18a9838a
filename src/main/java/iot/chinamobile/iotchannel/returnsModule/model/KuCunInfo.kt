package iot.chinamobile.iotchannel.returnsModule.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

//块商品号-块商品剩余可售数量
data class KuCunInfo(
    var skuCode: String = "",
    @SerializedName("Num") var num: String = "",
   var allNum:String//此条数据用来标注剩余授权数

) : Serializable
