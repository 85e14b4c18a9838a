/*
 * Declares the login call: a POST to user/login with a caller-built body, returning LoginResult
 * wrapped in BaseResponse.
 */
package iot.chinamobile.iotchannel.saleManagerModule.api

import pritania.kotlin.netlibrary.BaseResponse

import io.reactivex.Observable

import error.model.LoginResult

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface UserApi {

    @POST("user/login")
    fun login(@Body body: RequestBody): Observable<BaseResponse<LoginResult>>

}
