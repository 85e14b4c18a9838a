/*
 * Declares the Retrofit endpoints for stock transfer work: listing, detail, approval and
 * revocation of transfer records, adding one or many records, barcode lookup, staff names, and the
 * count awaiting review. Every call is a POST, and each one except fetchPersons takes a prebuilt
 * RequestBody. Each returns an RxJava Observable of a BaseResponse wrapping the payload type.
 * StationManager builds the implementation, and callers apply their own scheduling, as
 * BarterListFragment does with IoMainScheduler.
 */
package iot.chinamobile.iotchannel.stationBarterModule.api

import pritania.kotlin.netlibrary.BaseResponse
import io.reactivex.Observable
import iot.chinamobile.iotchannel.stationBarterModule.model.BodyX
import iot.chinamobile.iotchannel.stationBarterModule.model.CountBean
import iot.chinamobile.iotchannel.stationBarterModule.model.DataDetails
import iot.chinamobile.iotchannel.stationBarterModule.model.EmpResponse
import iot.chinamobile.iotchannel.stationBarterModule.model.StationListBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface StationApi {
    /**
     * 调货清单审批列表
     */
    @POST("material-api/znhhuo/znhhuolist")
    fun barterList(@Body body: RequestBody): Observable<BaseResponse<StationListBean>>

    /**
     * 工号全称查询
     */
    @POST("material-api/znhhuo/personSelect")
    fun fetchPersons(): Observable<BaseResponse<EmpResponse>?>

    /**
     * 调货清单审批详情
     */
    @POST("material-api/znhhuo/znhhuominxi")
    fun barterDetails(@Body body: RequestBody): Observable<BaseResponse<DataDetails>?>

    /**
     * 调货清单审批-判断出库方
     */
    @POST("material-api/znhhuo/znhhuojupi")
    fun judgeBarter(@Body body: RequestBody): Observable<BaseResponse<String>?>

    /**
     * 调货清单审批
     */
    @POST("material-api/znhhuo/znhhuoshenpi")
    fun approveBarter(@Body body: RequestBody): Observable<BaseResponse<String>>

    /**
     * 单条写入调货清单
     */
    @POST("material-api/znhhuo/znhhuoadd")
    fun addBarter(@Body body: RequestBody): Observable<BaseResponse<String>>

    /**
     * 批量写入调货清单
     */
    @POST("material-api/znhhuo/znhhuoaddAll")
    fun addAllBarter(@Body body: RequestBody): Observable<BaseResponse<String>>

    /**
     * 条码搜索物料
     */
    @POST("material-api/KuCunSeach/kucunDevSearchzlcx")
    fun searchDevice(@Body body: RequestBody): Observable<BaseResponse<BodyX>?>

    /**
     * 调货清单审批详情(所有审批记录）
     */
    @POST("material-api/znhhuo/znhhuominxiAll")
    fun barterDetailsAll(@Body body: RequestBody): Observable<BaseResponse<DataDetails>?>

    /**
     * 调货清单撤销
     */
    @POST("material-api/znhhuo/revoke")
    fun revokeBarter(@Body body: RequestBody): Observable<BaseResponse<String>>

    /**
     * 调货清单待审核数量查询
     */
    @POST("material-api/materialCommons/materialToAuditOrder")
    fun countMaterialAudit(@Body body: RequestBody): Observable<BaseResponse<CountBean>?>
}
