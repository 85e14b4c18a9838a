/*
 * Declares the Retrofit endpoints for visit registration: batch image upload, add, modify, fetch
 * by id, delete and listing by month. Each call returns an RxJava Observable of BaseResponse.
 * Every call except the upload posts a RequestBody that the caller builds. The upload sends
 * multipart parts and gets back one ResImageBean per stored file.
 */
package iot.chinamobile.iotchannel.visitSign.api

import pritania.kotlin.netlibrary.BaseResponse

import io.reactivex.Observable

import iot.chinamobile.iotchannel.commonBean.ResBasePageBean
import iot.chinamobile.iotchannel.visitSign.bean.ResImageBean
import iot.chinamobile.iotchannel.visitSign.bean.VisitAddBean

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface VisitApi {
    //上传图片
    @Multipart
    @POST("workbench-api/common/file/batchUpload")
    fun uploadFiles(@Part files: MutableList<MultipartBody.Part>): Observable<BaseResponse<ArrayList<ResImageBean>>>

    //拜访登记新增
    @POST("workbench-api/workBenchVisit/add")
    fun addVisit(@Body map: RequestBody): Observable<BaseResponse<String>>
    //拜访登记修改
    @POST("workbench-api/workBenchVisit/modify")
    fun modifyVisit(@Body map: RequestBody): Observable<BaseResponse<String>>


    /**
     * Fetches a single record from the identifiers the caller puts in the body. It is returned as
     * a VisitAddBean.
     */
    @POST("workbench-api/workBenchVisit/getInfoById")
    fun getVisitInfoById(@Body map: RequestBody):Observable<BaseResponse<VisitAddBean>>

    /**
     * Like add and modify, delete returns only a String payload.
     */
    @POST("workbench-api/workBenchVisit/delete")
    fun deleteVisit(@Body map: RequestBody):Observable<BaseResponse<String>>


    /**
     * 获取拜访记录-list
     * */
    @POST("workbench-api/workBenchVisit/getListByMonth")
    fun getVisitListByMonth(@Body map: RequestBody):
            Observable<BaseResponse<ResBasePageBean<VisitAddBean>>>

}
