/*
 * Declares the Retrofit endpoints the sale screens use: looking up goods by SN code, submitting
 * orders and payments, reading payment methods, order state, details and lists, cancelling orders,
 * and getting cashier and coupon data. Each method returns an RxJava Observable that wraps the
 * server reply in BaseResponse, and no request is sent until something subscribes. Every POST
 * method takes a ready-made RequestBody, so callers must encode the payload themselves. The GET
 * methods take only path or query values, or nothing. Instances come from OrderManager, which
 * builds one through RetrofitManager.
 */
package iot.chinamobile.iotchannel.saleManagerModule.api

import pritania.kotlin.netlibrary.BaseResponse

import io.reactivex.Observable

import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderDetailNewBean
import iot.chinamobile.iotchannel.saleManagerModule.model.GoodsInfoBean
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderBean
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderCancelBean
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderListBean
import iot.chinamobile.iotchannel.saleManagerModule.model.PayWayBean
import iot.chinamobile.iotchannel.saleManagerModule.model.QueryOrderStateBean
import iot.chinamobile.iotchannel.saleManagerModule.model.SnVerifyManyBean
import iot.chinamobile.iotchannel.storeManager.model.CheckOrderStatusBean
import iot.chinamobile.iotchannel.storeManager.model.CouponBean

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * In Retrofit, paths that start with a slash resolve from the host root and drop any path in the
 * base URL, while paths without one are appended to it. Both forms appear here, so both reach the
 * same service only if the base URL has no path. In getPayWayList, the argument named orderId
 * fills the {deptCode} segment.
 */
interface OrderApi {

    //根据sn码查询商品信息
    @POST("material-api/KuCunSeach/devAppnewBacth")
    fun checkSnCodes(@Body body: RequestBody): Observable<BaseResponse<ArrayList<GoodsInfoBean>>>

    //提交商品单
    @POST("order-api/orderApp/submitOrderForApp")
    fun submitOrder(@Body body: RequestBody): Observable<BaseResponse<OrderBean>>

    //获取支付方式
    @GET("/order-api/orderApp/getPayTypeForApp/{deptCode}")
    fun getPayWayList(@Path("deptCode") orderId: String): Observable<BaseResponse<ArrayList<PayWayBean>>>

    //提交支付
    @POST("order-api/orderApp/orderPaySubmitForApp")
    fun getPayQrCode(@Body body: RequestBody): Observable<BaseResponse<String>>

    //检查订单状态
    @GET("pcshop-api/devsnoSale/orderStatusQuery")
    fun queryOrderStatus(@Query("orderId") orderId: String): Observable<BaseResponse<CheckOrderStatusBean>>

    //订单详情
    @POST("/order-api/orderApp/orderDetailQueryForApp")
    fun getOrderDetail(@Body body: RequestBody): Observable<BaseResponse<OrderDetailNewBean>>

    //查询最新的价格权限
    @GET("/authentication-api/pricePermission/getTheLastForApp")
    fun getAlterPriceMode(): Observable<BaseResponse<Int>>

    //订单列表
    @POST("/order-api/orderApp/getOrderSubListPageForApp")
    fun getOrderList(@Body body: RequestBody): Observable<BaseResponse<OrderListBean>>

    //根据订单ID获取订单当前状态
    @GET("order-api/orderApp/getOrderStatusById/{orderId}")
    fun queryOrderState(@Path("orderId") orderId: String): Observable<BaseResponse<QueryOrderStateBean>>

    //查询sn码状态
    @POST("material-api/KuCunSeach/kucunDevSearchAppnewBacth")
    fun verifySnMany(@Body body: RequestBody): Observable<BaseResponse<ArrayList<SnVerifyManyBean>>>

    /**
     * Cancels an order. The caller builds the body, and the reply is parsed as OrderCancelBean.
     */
    @POST("order-api/orderApp/orderCancelSubmit")
    fun cancelOrder(@Body body: RequestBody): Observable<BaseResponse<OrderCancelBean>>

    //获取收银信息
    @POST("/pcshop-api/offlineGoods/getCashierInfoByMap")
    fun getCashierInfo(@Body body: RequestBody): Observable<BaseResponse<Map<String,ArrayList<CouponBean>>>>

    //更新零元订单
    @POST("/order-api/orderApp/updateZeroOrderForApp")
    fun confirmPay(@Body body: RequestBody): Observable<BaseResponse<Any>>
}
