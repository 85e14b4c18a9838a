package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

/**
 * Description : 商品信息
 * <p>
 * PackageName : iot.chinamobile.iotchannel.saleManagerModule.model
 */
data class GoodsBean(
    val name: String,
    //商品图片
    val goodsImgUrl: String,
    //规格信息
    val spec: String,
) : Serializable
