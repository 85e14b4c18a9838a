/*
 * Declares the Retrofit HTTP endpoints for small and micro market records and their users, each
 * returning an RxJava Observable of the BaseResponse wrapper. List calls pass pageIndex and
 * pageSize as query parameters and get a ResBasePageBean page back, while create and update calls
 * take a RequestBody the caller has already serialized. Image upload is multipart and yields an
 * ImageBean, and user lookups go either by market id plus credit code or by a posted body. With
 * Retrofit's RxJava adapter, no request is sent until the Observable is subscribed.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.api

import pritania.kotlin.netlibrary.BaseResponse

import io.reactivex.Observable

import iot.chinamobile.iotchannel.commonBean.ResBasePageBean
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.ImageBean
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketBean
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketListBean
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketUserBean

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime through create, as SmallMarketManager does once.
 */
interface SmallMarketApi {

    /**
     * The likeCode argument is sent as the scName query value and orgId as parentDeptCode, and the
     * parameters are non-null Kotlin types.
     */
    @GET("customer-api/appXwMarket/page")
    fun pageMarkets(@Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int,
                    @Query("scName") likeCode: String, @Query("parentDeptCode") orgId: String):
            Observable<BaseResponse<ResBasePageBean<SmallMarketListBean>>>

    /**
     * Returns the same page shape as pageMarkets, filtered only by scName with no department code.
     */
    @GET("customer-api/appXwMarket/select")
    fun selectMarkets(@Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int,
                    @Query("scName") scName: String): Observable<BaseResponse<ResBasePageBean<SmallMarketListBean>>>


    /**
     * 查询小微市场详情
     */
    @GET("customer-api/appXwMarket")
    fun getMarket(@Query("xwMarketId") xwMarketId:String):Observable<BaseResponse<SmallMarketBean>>

    /**
     * 新增小微市场
     */
    @POST("customer-api/appXwMarket")
    fun addMarket(@Body body: RequestBody): Observable<BaseResponse<String>>

    /**
     * 更新小微市场
     */
    @PUT("customer-api/appXwMarket")
    fun updateMarket(@Body body: RequestBody): Observable<BaseResponse<String>>

    /**
     * 新增小微市场用户
     */
    @POST("customer-api/appXwUser")
    fun addUser(@Body body: RequestBody):Observable<BaseResponse<String>>

    /**
     * 更新小微市场用户
     */
    @PUT("customer-api/appXwUser")
    fun updateUser(@Body body: RequestBody):Observable<BaseResponse<String>>

    /**
     * 小微市场用户分页查询
     */
    @GET("customer-api/appXwUser/page")
    fun pageUsers(@Query("pageIndex") pageIndex: Int,@Query("pageSize") pageSize: Int, @Query("nameLike") nameLike:String): Observable<BaseResponse<ResBasePageBean<SmallMarketUserBean>>>

    /**
     * 上传图片
     */
    @Multipart
    @POST("/customer-api/appXwUser/uploadFile\n")
    fun uploadImage(@Part file: MultipartBody.Part):
            Observable<BaseResponse<ImageBean>>

    /**
     * 根据统一社会信用代码查询
     */
    @GET("customer-api/appXwUser/queryByCreditCode")
    fun queryUserByCreditCode(@Query("xwMarketId") xwMarketId:String,@Query("creditCode") creditCode:String): Observable<BaseResponse<SmallMarketUserBean>>

    /**
     * 查询详情
     */
    @POST("/customer-api/appXwUser/queryXwUserDetail")
    fun queryUserDetail(@Body body: RequestBody): Observable<BaseResponse<SmallMarketUserBean>>
}
