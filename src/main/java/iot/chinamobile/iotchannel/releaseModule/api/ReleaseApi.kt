/*
 * Declares the Retrofit endpoints for release notices and approval processes. Each one returns an
 * RxJava Observable of the shared BaseResponse wrapper.
 */
package iot.chinamobile.iotchannel.releaseModule.api

import pritania.kotlin.netlibrary.BaseResponse
import io.reactivex.Observable
import iot.chinamobile.iotchannel.homeModule.bean.ApprovalListBean
import iot.chinamobile.iotchannel.releaseModule.model.ReleaseBean
import iot.chinamobile.iotchannel.releaseModule.model.ReleaseInfo
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ReleaseApi {

    @GET("workbench-api/release/notice/all")
    fun queryNotices(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<ReleaseBean>>

    @GET("workbench-api/release/notice/read/{id}")
    fun readNotice(
        @Path("id") id: String,
        @Query("channel") channel: String
    ): Observable<BaseResponse<ReleaseInfo>>

    @POST("workflow-api/flow/approvalProcess/queryApprovalProcessList")
    fun queryApprovalProcesses(@Body body: RequestBody
    ): Observable<BaseResponse<ApprovalListBean>>
}
