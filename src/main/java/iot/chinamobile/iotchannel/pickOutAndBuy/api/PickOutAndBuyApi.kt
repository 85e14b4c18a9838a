/*
 * Declares the Retrofit endpoints for paging and viewing products, reading the product class list,
 * and the order calls. Each call takes a prebuilt RequestBody or a path id and returns an RxJava
 * Observable of the payload wrapped in BaseResponse. PickOutAndBuyManager creates the
 * implementation.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.api

import pritania.kotlin.netlibrary.BaseResponse
import io.reactivex.Observable
import iot.chinamobile.iotchannel.commonBean.ResBasePageBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderDetailNewBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductDetailBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductTypeBean
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit resolves a path with a leading slash from the host root, and a path without one
 * relative to the base URL's path, so the two styles here can reach different locations.
 */
interface PickOutAndBuyApi {

    //选货买
    @POST("pcshop-api/offlineGoods/queryAppPage")
    fun queryProductPage(@Body requestBody: RequestBody): Observable<BaseResponse<ResBasePageBean<ProductBean>>>

    //查询订单详情
    @POST("/order-api/orderApp/orderDetailQuerry")
    fun queryOrderDetail(@Body requestBody: RequestBody): Observable<BaseResponse<OrderDetailNewBean>>

    @POST(" /order-api/orderApp/submitChooseOrderForApp")
    fun submitChooseOrder(@Body requestBody: RequestBody): Observable<BaseResponse<OrderBean>>

    @POST("/order-api/orderApp/enterSerialForApp")
    fun enterSerial(@Body requestBody: RequestBody): Observable<BaseResponse<String>>

    /**
     * Retrofit puts the id argument, URL-encoded, in place of {id}.
     */
    @GET("pcshop-api/offlineGoods/selectByIdForApp/{id}")
    fun getProductDetail(@Path("id") id: String): Observable<BaseResponse<ProductDetailBean>>

    /**
     * Returns every class at every level in one list; callers filter it by level and parentId.
     */
    @GET("product-api/proProductClass/all")
    fun listProductTypes(): Observable<BaseResponse<ArrayList<ProductTypeBean>>>
}
