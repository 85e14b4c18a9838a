package app.user

import io.reactivex.Observable
import iot.chinamobile.iotchannel.homeModule.bean.CodeMallResponse
import iot.chinamobile.iotchannel.homeModule.bean.InCome
import iot.chinamobile.iotchannel.homeModule.bean.ResponseList
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean
import iot.chinamobile.iotchannel.homeModule.bean.UserPermissionBean
import iot.chinamobile.iotchannel.homeModule.model.AccountInfo
import iot.chinamobile.iotchannel.homeModule.model.SignInfo
import iot.chinamobile.iotchannel.homeModule.model.StoreBean
import iot.chinamobile.iotchannel.stationBarterModule.model.CountBean
import okhttp3.RequestBody
import pritania.kotlin.netlibrary.BaseListResponse
import pritania.kotlin.netlibrary.BaseResponse
import pritania.kotlin.netlibrary.BaseResponse2
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 用户、登录与首页看板接口 (authentication-api/app/...)
 *
 * Paths have no leading "/", so they resolve against the base URL of RetrofitManager.
 */
interface UserApi {

    /**
     * 账号密码登录; password is the MD5 of the typed password, code the captcha of [uuid].
     */
    @FormUrlEncoded
    @POST("authentication-api/app/login/password")
    fun loginByPassword(
        @Field("uuid") uuid: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("code") code: String,
        @Field("loginType") loginType: Int
    ): Observable<BaseResponse2>

    /**
     * 短信验证码登录
     */
    @FormUrlEncoded
    @POST("authentication-api/app/login/sms")
    fun loginBySms(
        @Field("phone") phone: String,
        @Field("code") code: String,
        @Field("loginType") loginType: Int
    ): Observable<BaseResponse2>

    /**
     * 发送登录短信验证码
     */
    @FormUrlEncoded
    @POST("authentication-api/app/login/smsCode")
    fun sendSmsCode(@Field("phone") phone: String): Observable<BaseResponse2>

    /**
     * 发送找回密码验证码
     */
    @FormUrlEncoded
    @POST("authentication-api/app/password/sendCode")
    fun sendVerifyCode(@Field("phone") phone: String): Observable<BaseResponse2>

    /**
     * 找回密码: password is the MD5 of the new password.
     */
    @FormUrlEncoded
    @POST("authentication-api/app/password/reset")
    fun resetPassword(
        @Field("phone") phone: String,
        @Field("code") code: String,
        @Field("password") password: String
    ): Observable<BaseResponse2>

    /**
     * 修改密码: both passwords are MD5 hashes.
     */
    @FormUrlEncoded
    @POST("authentication-api/app/password/update")
    fun updatePassword(
        @Header("Authorization") token: String?,
        @Field("id") id: String?,
        @Field("oldPassword") oldPassword: String,
        @Field("newPassword") newPassword: String
    ): Observable<BaseResponse2>

    /**
     * 注销登录; the body carries the token being logged out.
     */
    @POST("authentication-api/app/logout")
    fun requestLogout(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse2>

    /**
     * 应用签名 (encrypted, see CryptoUtils.decrypt)
     */
    @GET("authentication-api/app/signature")
    fun getSignature(): Observable<BaseResponse<String>>

    /**
     * 当前用户的权限表达式
     */
    @GET("authentication-api/app/user/permissions")
    fun getUserPermissions(): Observable<BaseResponse<ArrayList<UserPermissionBean>>>

    /**
     * Same endpoint as [getUserPermissions].
     */
    @GET("authentication-api/app/user/permissions")
    fun queryUserPermissions(): Observable<BaseResponse<ArrayList<UserPermissionBean>>>

    /**
     * 当前用户信息
     */
    @GET("authentication-api/app/user/info")
    fun queryUserInfo(): Observable<BaseResponse<UserInfoBean>>

    /**
     * 按手机号查询用户
     */
    @GET("authentication-api/app/user/byPhone/{phone}")
    fun queryUserByPhone(@Path("phone") phone: String): Observable<BaseResponse<UserInfoBean>>

    /**
     * 实名认证签约信息; body: currentUser, deptCode.
     */
    @POST("authentication-api/app/sign/info")
    fun getSignInfo(@Body body: RequestBody): Observable<BaseResponse<SignInfo>>

    /**
     * Same endpoint as [getSignInfo].
     */
    @POST("authentication-api/app/sign/info")
    fun querySignInfo(@Body body: RequestBody): Observable<BaseResponse<SignInfo>>

    /**
     * 当前用户的仓库列表
     */
    @GET("authentication-api/app/user/stores")
    fun getStoreList(): Observable<BaseListResponse<StoreBean>>

    /**
     * 串码查询; body: devsno, currentPage, pageSize.
     */
    @POST("authentication-api/app/device/search")
    fun searchKuCunDev(@Body body: RequestBody): Observable<BaseResponse<ResponseList>>

    /**
     * 待我接收数量; body: receiverId.
     */
    @POST("authentication-api/app/home/receiveCount")
    fun queryReceiveCount(@Body body: RequestBody): Observable<BaseResponse<CountBean>>

    /**
     * 账户信息; body: deptCode, employeeType.
     */
    @POST("authentication-api/app/home/accountInfo")
    fun queryAccountInfo(@Body body: RequestBody): Observable<BaseResponse<AccountInfo>>

    /**
     * 收入; body: deptCode.
     */
    @POST("authentication-api/app/home/income")
    fun queryInCome(@Body body: RequestBody): Observable<InCome>

    /**
     * 未读发布通知数量
     */
    @GET("authentication-api/app/home/releaseCount")
    fun queryReleaseCount(@Query("channel") channel: String): Observable<BaseResponse<Any>>

    /**
     * 码上购门店
     */
    @GET("authentication-api/app/home/codeMall")
    fun queryCodeMall(): Observable<CodeMallResponse>
}
