/*
 * Declares two Retrofit POST endpoints for device sales: a paged query of sale goods that yields
 * ProductBean pages, and the devsno check that yields a StoreSaleCheck. Each returns an Observable
 * wrapping a BaseResponse.
 */
package iot.chinamobile.iotchannel.storeManager.api

import pritania.kotlin.netlibrary.BaseResponse
import io.reactivex.Observable as w_2
import iot.chinamobile.iotchannel.commonBean.ResBasePageBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductBean
import iot.chinamobile.iotchannel.storeManager.model.StoreSaleCheck
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface PickSaleApi {

    //获取出售商品列表
    @POST("/pcshop-api/devsnoSale/saleGoodsPageForApp")
    fun querySaleGoodsPage(@Body requestBody: RequestBody) : w_2<BaseResponse<ResBasePageBean<ProductBean>>>

    //设备串码校验
    @POST("/pcshop-api/devsnoSale/devsnoCheck")
    fun checkDevsno(@Body requestBody: RequestBody) : w_2<BaseResponse<StoreSaleCheck>>

}
