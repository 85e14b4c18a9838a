/*
 * Declares the store and order HTTP endpoints as a Retrofit interface, with one GET or POST path
 * per method. Most methods return an RxJava Observable wrapping a BaseResponse, and the request is
 * sent only once that Observable is subscribed. Callers pass request data as RequestBody bodies,
 * path segments, multipart parts or header maps. The department lookup exists twice: once as an
 * Observable method and once as a suspend function for coroutine callers.
 */
package iot.chinamobile.iotchannel.storeManager.api

import pritania.kotlin.netlibrary.BaseListResponse
import pritania.kotlin.netlibrary.BaseResponse
import io.reactivex.Observable as w_2
import iot.chinamobile.iotchannel.saleManagerModule.model.PayWayBean
import iot.chinamobile.iotchannel.saleManagerModule.model.StorePayWayBean
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.ImageStoreBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployResponse
import iot.chinamobile.iotchannel.storeManager.model.CouponBean
import iot.chinamobile.iotchannel.storeManager.model.OrderConfigQuery
import iot.chinamobile.iotchannel.storeManager.model.StoreGoodsBean
import iot.chinamobile.iotchannel.storeManager.model.StoreNameBean
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderBean
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderDetailBean
import iot.chinamobile.iotchannel.storeManager.model.SubmitSuccessBean
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface StoreApi {


    /**
     * Returns the departments for the user id placed in the path. fetchDeptsByPerson below calls
     * the same endpoint as a suspend function.
     */
    @GET("/authentication-api/csmDept/querydeptByPerson/{userID}")
    fun queryDeptsByPerson(@Path("userID") userID:String): w_2<BaseResponse<ArrayList<StoreNameBean>>>

    //订单列表
    @POST("/order-api/orderApp/getOrderListPage/{page}/{size}")
    fun queryOrderPage(
        @HeaderMap time: Map<String, String?>,
        @Path("page") page: Int,
        @Path("size") size: Int,
        @Body requestBody: RequestBody
    ): w_2<BaseResponse<StoreOrderBean>>

    //获取配置信息查询
    @POST("/order-api/orderApp/orderConfigQueryByProvinceForApp")
    fun queryOrderConfig(@Body time: RequestBody): w_2<BaseResponse<OrderConfigQuery>>



    /**
     * Suspends until the response arrives and returns the BaseResponse directly instead of an
     * Observable.
     */
    @GET("/authentication-api/csmDept/querydeptByPerson/{userID}")
    suspend fun fetchDeptsByPerson(@Path("userID")userID: String): BaseResponse<ArrayList<StoreNameBean>>


    //导购人员
    @POST("/pcshop-api/pcshop/querySatffForApp")
    fun querySalesStaff(@Body requestBody: RequestBody): w_2<BaseListResponse<EmployResponse>>

    /**
     * Sends one file as a single-part multipart request and parses the reply as an ImageStoreBean.
     */
    @Multipart
    @POST("pcshop-api/devsnoSale/uploadFileForApp")
   fun uploadFile(@Part file: MultipartBody.Part): w_2<BaseResponse<ImageStoreBean>>

    //优惠活动类型
    @GET("/pcshop-api/devsnoSale/activityTypeQuery")
    fun getActivityTypes(): w_2<BaseResponse<ArrayList<CouponBean>>>

    //支付方式
    @GET("/pcshop-api/batchSale/payTypeQuery")
    fun getPayTypes(@HeaderMap headers: Map<String, String?>): w_2<BaseResponse<StorePayWayBean>>

    //线下支付方式
    @GET("/pcshop-api/batchSale/offLineType")
    fun getOfflineTypes(@HeaderMap headers: Map<String, String?>): w_2<BaseResponse<ArrayList<PayWayBean>>>

    //提交订单保存
    @POST("pcshop-api/devsnoSale/orderSubmitInclNoStockNewForApp")
    fun submitOrder(
        @HeaderMap
        headers: Map<String, String?>,
        @Body requestBody: RequestBody
    ): w_2<BaseResponse<SubmitSuccessBean>>

    //扫码商品列表
    @Multipart
    @POST("/pcshop-api/devsnoSale/barCodeQueryBatchForApp")
     fun queryGoodsByBarCodes(
        @HeaderMap
        headers: Map<String, String?>,
        @Part("barCodes") barCodes: RequestBody
    ): w_2<BaseResponse<StoreGoodsBean>>



    //订单详情
    @POST("/order-api/orderApp/orderDetailQuerryForApp")
    fun queryOrderDetail( @Body requestBody: RequestBody): w_2<BaseResponse<StoreOrderDetailBean>>

    //支付方式
    @GET("/pcshop-api/devsnoSale/payTypeQuery")
    fun getPayType(@HeaderMap headers: Map<String, String?>):  w_2<BaseResponse<StorePayWayBean>>

    //发起支付
    @POST("/pcshop-api/devsnoSale/payRequestForApp")
    fun requestPay(@HeaderMap headers: Map<String, String?>,@Body requestBody: RequestBody):  w_2<BaseResponse<String>>

    //编辑取消原因
    @POST("/order-api/orderApp/editCancelReason")
    fun editCancelReason(@Body requestBody: RequestBody):  w_2<BaseResponse<String>>


    //取消订单
    @POST("pcshop-api/devsnoSale/orderCancel")
    fun cancelOrder(@Body requestBody: RequestBody):  w_2<BaseResponse<String>>


    //***********************售后************************
    //售后商品列表
    @POST("order-api/orderApp/afterSale/getAfterSaleOrderItemList")
    fun getAfterSaleItems( @Body requestBody: RequestBody): w_2<BaseResponse<List<Map<String, Any>>>>

}
