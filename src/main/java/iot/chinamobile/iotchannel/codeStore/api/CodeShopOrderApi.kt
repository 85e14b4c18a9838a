/*
 * Declares Retrofit endpoints for code-shop orders; each is a POST that takes a caller-built
 * RequestBody and returns an RxJava Observable of BaseResponse wrapping the result bean.
 */
package iot.chinamobile.iotchannel.codeStore.api

import pritania.kotlin.netlibrary.BaseResponse

import io.reactivex.Observable as w_2

import iot.chinamobile.iotchannel.storeManager.model.OrderConfigQuery
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderBean
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderDetailBean

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Only the list call carries paging in the URL: page and size fill its path segments, while every
 * other query field goes in the body.
 */
interface CodeShopOrderApi {

    /**
     * 查询码料店订单列表
     */
    @POST("/order-api/orderApp/getCodeShopOrderListPage/{page}/{size}")
    fun getCodeShopOrderListPage(@Path("page") page: Int,
                                 @Path("size") size: Int,
                                 @Body body: RequestBody): w_2<BaseResponse<StoreOrderBean>>

    /**
     * 查询码料店订单详情
     */
    @POST("/order-api/orderApp/getCodeShopOrderDetailForApp")
    fun getCodeShopOrderDetail(@Body body: RequestBody): w_2<BaseResponse<StoreOrderDetailBean>>

    /**
     * 根据码料店ID查询订单配置信息
     */
    @POST("/order-api/orderApp/orderConfigQueryByShopId")
    fun queryOrderConfigByShopId(@Body body: RequestBody): w_2<BaseResponse<OrderConfigQuery>>
}
