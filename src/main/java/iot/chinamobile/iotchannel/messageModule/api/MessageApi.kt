/*
 * Declares the message module's Retrofit POST endpoints. Each takes a prebuilt RequestBody and
 * returns an RxJava Observable of the network library's BaseResponse wrapper. MessageManager
 * creates the implementation.
 */
package iot.chinamobile.iotchannel.messageModule.api

import pritania.kotlin.netlibrary.BaseResponse

import io.reactivex.Observable

import iot.chinamobile.iotchannel.homeModule.bean.ApprovalListBean
import iot.chinamobile.iotchannel.messageModule.model.MessageBean
import iot.chinamobile.iotchannel.releaseModule.model.MessageDetailBean

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface MessageApi {

    /**
     * Paged announcement list used by MessageListFragment.onLoad; the body carries the paging map
     * and an optional readStatus.
     */
    @POST("workbench-api/announcement/queryWithReadStatusList")
    fun queryMessageList(@Body requestBody: RequestBody): Observable<BaseResponse<MessageBean>>

    @POST("workbench-api/announcement/queryAndRead")
    fun queryAndReadMessage(@Body requestBody: RequestBody): Observable<BaseResponse<MessageDetailBean>>

    /**
     * Uses the workflow-api prefix instead of workbench-api, so it goes to a different path off
     * the same base URL.
     */
    @POST("workflow-api/flow/approvalProcess/queryApprovalProcessList")
    fun queryApprovalList(@Body requestBody: RequestBody): Observable<BaseResponse<ApprovalListBean>>
}
