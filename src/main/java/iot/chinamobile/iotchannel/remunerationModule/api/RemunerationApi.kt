/*
 * Declares the Retrofit endpoints of the remuneration service, each returning an RxJava Observable
 * wrapped in the net library's response types. The three POST calls take a RequestBody that the
 * caller has already built, such as the map body the month fragment creates, while the two GET
 * calls put a sub-order id into the URL path.
 */
package iot.chinamobile.iotchannel.remunerationModule.api

import pritania.kotlin.netlibrary.BaseListResponse
import pritania.kotlin.netlibrary.BaseResponse

import io.reactivex.Observable

import iot.chinamobile.iotchannel.remunerationModule.model.RewardCount
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListResponse
import iot.chinamobile.iotchannel.remunerationModule.model.RewardMonthBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardMonthDetailBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardOrderDetailBean

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface RemunerationApi {

    @POST("/monetary-api/orderBill/totalByMonthForApp")
    fun fetchMonthTotal(@Body requestBody: RequestBody): Observable<BaseResponse<RewardMonthBean>>

    @POST("/monetary-api/orderBill/billPageForApp")
    fun fetchBillPage(@Body requestBody: RequestBody): Observable<BaseResponse<RewardListResponse>>

    /**
     * Only this call returns a list response; the others each return a single object.
     */
    @GET("monetary-api/orderBill/periodDetailBySubOrderIdForApp/{orderId}")
    fun fetchMonthDetail(@Path("orderId") orderId: String): Observable<BaseListResponse<RewardMonthDetailBean>>

    @POST("/monetary-api/orderBill/totalRemunationForApp")
    fun fetchTotalRemuneration(@Body requestBody: RequestBody): Observable<BaseResponse<RewardCount>>

    @GET("monetary-api/orderBill/detailBySubOrderIdForApp/{orderId}")
    fun fetchOrderDetail(@Path("orderId") orderId: String): Observable<BaseResponse<RewardOrderDetailBean>>
}
