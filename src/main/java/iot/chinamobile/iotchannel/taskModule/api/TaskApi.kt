/*
 * Declares the Retrofit endpoints for an employee's task work: listing tasks, fetching one task's
 * detail, adding, changing and deleting remarks, and marking a task complete. Every call POSTs a
 * JSON RequestBody built by the caller and returns an RxJava Observable whose item is wrapped in
 * BaseResponse. The list call yields TaskResponse and the detail call yields TaskBean. The four
 * write calls are typed Any, so their payload is untyped. The relative paths resolve against the
 * base URL of whichever Retrofit instance creates this interface.
 */
package iot.chinamobile.iotchannel.taskModule.api

import pritania.kotlin.netlibrary.BaseResponse
import io.reactivex.Observable
import iot.chinamobile.iotchannel.taskModule.model.TaskBean
import iot.chinamobile.iotchannel.taskModule.model.TaskResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit generates the implementation at runtime, and TaskManger holds the instance that callers
 * such as TaskListFragment use.
 */
interface TaskApi {


    /**
     * 任务列表
     */
    @POST("workbench-api/workbenchTaskManagement/taskListByEmployee")
    @Headers("Content-type:application/json")
    fun taskListByEmployee(@Body body: RequestBody):
            Observable<BaseResponse<TaskResponse>>

    /**
     * 任务详情
     */
    @POST("workbench-api/workbenchTaskManagement/taskDetailByEmployee")
    @Headers("Content-type:application/json")
    fun taskDetailByEmployee(@Body body: RequestBody):
            Observable<BaseResponse<TaskBean>>

    /**
     * 新增备注
     */
    @POST("workbench-api/workbenchTaskManagement/addRemarksByEmployee")
    @Headers("Content-type:application/json")
    fun addRemarksByEmployee(@Body body: RequestBody):
            Observable<BaseResponse<Any>>



    /**
     * 修改备注
     */
    @POST("workbench-api/workbenchTaskManagement/updateRemarks")
    @Headers("Content-type:application/json")
    fun updateRemarks(@Body body: RequestBody):
            Observable<BaseResponse<Any>>

    /**
     * 删除备注
     */
    @POST("workbench-api/workbenchTaskManagement/deleteRemarks")
    @Headers("Content-type:application/json")
    fun deleteRemarks(@Body body: RequestBody):
            Observable<BaseResponse<Any>>


    /**
     * 任务完成
     */
    @POST("workbench-api/workbenchTaskManagement/completeTask")
    @Headers("Content-type:application/json")
    fun completeTask(@Body body: RequestBody):
            Observable<BaseResponse<Any>>


}
