/*
 * Declares the Retrofit endpoints of the stock pre-out module as two parallel sets, AppTminal and
 * AppRelease. Each set has list, detail, device verification, apply and revocation calls. Shared
 * lookups cover product classes and persons. Callers pass an already built RequestBody, so they
 * set the body format. Each method returns an RxJava Observable wrapping BaseResponse for one
 * value or BaseListResponse for a list.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.api

import pritania.kotlin.netlibrary.BaseListResponse
import pritania.kotlin.netlibrary.BaseResponse

import io.reactivex.Observable

import iot.chinamobile.iotchannel.stockPreOutModule.model.BarcodeBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.DetailBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployResponse
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.LevelBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.PreoutItemBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.SkuResponseBean

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Paths are relative, so they resolve against the base URL of the Retrofit instance that creates
 * this interface. Returning Observable needs an RxJava call adapter on that instance.
 */
interface StockPreOutApi {

    @POST("material-api/AppTminal/list")
    fun getTerminalPreoutList(@Body body: RequestBody): Observable<BaseListResponse<PreoutItemBean>>

    @POST("material-api/AppTminal/listDetail")
    fun getTerminalDetail(@Body body: RequestBody): Observable<BaseResponse<DetailBean>>

    /**
     * The only GET, and one of just two calls that send no body.
     */
    @GET("product-api/proProductClass/all")
    fun getProductClassAll(): Observable<BaseListResponse<LevelBean>>

    @POST("material-api/AppRelease/list")
    fun getReleaseList(@Body body: RequestBody): Observable<BaseListResponse<PreoutItemBean>>

    @POST("material-api/AppRelease/listDetail")
    fun getReleaseDetail(@Body body: RequestBody): Observable<BaseResponse<DetailBean>>

    /**
     * Returns a list of BarcodeBean, while the apply and revoke calls return a single String
     * payload.
     */
    @POST("material-api/AppTminal/verifyInvDev")
    fun verifyTerminalDevice(@Body body: RequestBody): Observable<BaseListResponse<BarcodeBean>>

    @POST("material-api/AppRelease/verifyInvDev")
    fun verifyReleaseDevice(@Body body: RequestBody): Observable<BaseListResponse<BarcodeBean>>

    @POST("material-api/AppTminal/applyForTminal")
    fun applyTerminal(@Body body: RequestBody): Observable<BaseResponse<String>>

    @POST("material-api/AppRelease/applyForReleas")
    fun applyRelease(@Body body: RequestBody): Observable<BaseResponse<String>>

    @POST("material-api/AppTminal/revocationForTminal")
    fun revokeTerminal(@Body body: RequestBody): Observable<BaseResponse<String>>

    @POST("material-api/AppRelease/revocationForReleas")
    fun revokeRelease(@Body body: RequestBody): Observable<BaseResponse<String>>

    @POST("material-api/znhhuo/personSelect")
    fun selectPersons(): Observable<BaseListResponse<EmployeeBean>>

    @POST("material-api/materialCommons/selectDomainSuiXiao")
    fun selectDomainEmployees(@Body body: RequestBody): Observable<BaseListResponse<EmployResponse>>

    @POST("material-api/znhhuo/personStoreSelect")
    fun selectPersonStore(@Body body: RequestBody): Observable<BaseResponse<SkuResponseBean>>

    @POST("material-api/znhhuo/lyPersonStoreSelect")
    fun selectLyPersonStore(@Body body: RequestBody): Observable<BaseResponse<SkuResponseBean>>
}
