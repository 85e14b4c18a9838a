/*
 * Declares the Retrofit endpoints for after-sale return and exchange orders: paging the order
 * list, checking serial numbers, querying exchange goods, stock and dictionaries, and submitting,
 * cancelling and approving orders. Each method posts a RequestBody that the caller builds and
 * returns an RxJava Observable of BaseResponse or BaseListResponse, so the caller chooses the
 * scheduler and subscribes. ReturnManager supplies the implementation.
 */
package iot.chinamobile.iotchannel.returnsModule.api

import pritania.kotlin.netlibrary.BaseListResponse
import pritania.kotlin.netlibrary.BaseResponse

import io.reactivex.Observable

import iot.chinamobile.iotchannel.returnsModule.model.ExchangeGoodBean
import iot.chinamobile.iotchannel.returnsModule.model.KuCunInfo
import iot.chinamobile.iotchannel.returnsModule.model.NewSnCodeBean
import iot.chinamobile.iotchannel.returnsModule.model.RestDaysBean
import iot.chinamobile.iotchannel.returnsModule.model.ReturnDetail
import iot.chinamobile.iotchannel.returnsModule.model.ReturnListResponse
import iot.chinamobile.iotchannel.returnsModule.model.SnBody
import iot.chinamobile.iotchannel.returnsModule.model.SysCodeResponse

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface ReturnApi {

    /**
     * Page and size go into the URL path, while the filters travel in the JSON body.
     * ReturnListFragment calls this with a fixed size of 10 and the page number its list widget
     * asks for, and treats page 1 as a fresh list.
     */
    @POST("order-api/orderApp/orderExchangePage/{page}/{size}")
    fun getReturnPage(
        @Path("page") page: Int,
        @Path("size") size: Int,
        @Body requestBody: RequestBody
    ): Observable<BaseResponse<ReturnListResponse>>

    //校验销售订单下某个串码是否可用
    @POST("order-api/orderApp/orderItem/checkSerialNoWithOrder")
    fun checkSerialNo(
        @Body requestBody: RequestBody
    ): Observable<BaseListResponse<SnBody>>

    @POST("order-api/orderApp/orderItem/getExchangeGoodsTime")
    fun getRestDays(@Body requestBody: RequestBody): Observable<BaseResponse<RestDaysBean>>

    @POST("order-api/orderApp/orderItem/getOrderExchangeGoodsList")
    fun queryExchangeGoods(@Body requestBody: RequestBody): Observable<BaseListResponse<ExchangeGoodBean>>

    /**
     * This endpoint and queryStockInfo sit under the material-api prefix instead of order-api, so
     * they resolve against the same base URL but a different service path.
     */
    @POST("material-api/KuCunSeach/devAppnewBacth")
    fun queryNewSnCodes(@Body requestBody: RequestBody): Observable<BaseListResponse<NewSnCodeBean>>

    @POST("material-api/changOrRef/findSuiXiaoKuCun")
    fun queryStockInfo(@Body requestBody: RequestBody): Observable<BaseListResponse<KuCunInfo>>


    //查询订单字典
    @POST("order-api/orderApp/getOrderDictInfo")
    fun getSysCodes(@Body requestBody: RequestBody): Observable<BaseResponse<SysCodeResponse>>

    //提交售后订单
    @POST("order-api/orderApp/orderExchangeSubmitForApp")
    fun submitExchange(@Body requestBody: RequestBody): Observable<BaseResponse<Void>>

    //查询详情
    @POST("order-api/orderApp/orderExchangeDetailQuery")
    fun getReturnDetail(@Body requestBody: RequestBody): Observable<BaseResponse<ReturnDetail>>

    //售后-取消订单
    @POST("order-api/orderApp/orderExchangeCancel")
    fun cancelExchange(@Body requestBody: RequestBody): Observable<BaseResponse<String>>


    //提交退货订单
    @POST("order-api/orderApp/orderReturnSubmitForApp")
    fun submitReturn(@Body requestBody: RequestBody): Observable<BaseResponse<Void>>


    //审核退货订单
    @POST("order-api/orderApp/orderReturnApprovedForApp")
    fun approveReturn(@Body requestBody: RequestBody): Observable<BaseResponse<String>>

    //审核换货订单
    @POST("order-api/orderApp/orderExchangeApprovedForApp")
    fun approveExchange(@Body requestBody: RequestBody): Observable<BaseResponse<String>>
}
