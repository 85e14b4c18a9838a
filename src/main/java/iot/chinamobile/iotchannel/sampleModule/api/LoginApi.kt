/*
 * Declares the Retrofit endpoint that posts a prebuilt body to user/login and emits the wrapped
 * login result as an RxJava Observable.
 */
package iot.chinamobile.iotchannel.sampleModule.api

import pritania.kotlin.netlibrary.BaseResponse
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import error.model.LoginResult

interface LoginApi {

    //登录
    @POST("user/login")
    fun login(@Body requestBody: RequestBody): Observable<BaseResponse<LoginResult>>
}
