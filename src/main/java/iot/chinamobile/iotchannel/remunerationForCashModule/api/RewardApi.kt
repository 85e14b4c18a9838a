/*
 * Declares the Retrofit endpoints for balance logs, cash-out passwords and codes, bank cards,
 * withdrawals and reward details; Retrofit turns each method into an HTTP call that runs when its
 * RxJava Observable is subscribed. Most replies are wrapped in BaseResponse, but the balance
 * lookup returns BalanceResponse, which carries its own message, code and body. Request bodies are
 * raw RequestBody values, so callers build and encode the payloads themselves.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.api

import pritania.kotlin.netlibrary.BaseResponse

import io.reactivex.Observable

import iot.chinamobile.iotchannel.remunerationForCashModule.model.BalanceResponse
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankOpen
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankResponse
import iot.chinamobile.iotchannel.remunerationForCashModule.model.RemunerationResponse
import iot.chinamobile.iotchannel.remunerationForCashModule.model.RewardDetailBean
import iot.chinamobile.iotchannel.remunerationForCashModule.model.WithdrawalBean

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 *
 * FileName: RewardApi
 * Description:赏金兑现相关接口
 */
interface RewardApi {

    @POST("monetary-api/accountBalance/getAccountBalanceLogForApp")
    fun getAccountBalanceLog(@Body logModel: RequestBody): Observable<BaseResponse<RemunerationResponse>>

    @GET("authentication-api/cashOut/hasCashOutPwd")
    fun hasCashOutPassword(): Observable<BaseResponse<Boolean>>

    @POST("authentication-api/cashOut")
    fun submitCashOut(@Body requestBody: RequestBody): Observable<BaseResponse<Boolean>>

    /**
     * Paged list; the BankResponse reply holds count, pageIndex, totalPage and the BankInfo rows
     * of that page.
     */
    @GET("authentication-api/bankCard/page")
    fun getBankCardPage(@Query("pageIndex") pageIndex: Int,
                        @Query("pageSize") pageSize: Int): Observable<BaseResponse<BankResponse>>

    @GET("authentication-api/cashOut/sendCode")
    fun sendCashOutCode(@Query("telephone") phone: String): Observable<BaseResponse<Boolean>>

    /**
     * bankId is sent as a query parameter, not a path segment; changeBankCardDefaultState passes
     * it the same way.
     */
    @DELETE("authentication-api/bankCard")
    fun deleteBankCard(@Query("bankId") bankId: String): Observable<BaseResponse<Boolean>>

    @GET("authentication-api/cashOut/checkCode")
    fun checkCashOutCode(@Query("telephone") phone: String, @Query("code") code: String): Observable<BaseResponse<Boolean>>

    /**
     * Not wrapped in BaseResponse: the status comes from BalanceResponse.code and the balance from
     * body.availableBalance, as a String.
     */
    @GET("monetary-api/accountBalance/getAccountBalance/{employeeId}")
    fun getAccountBalance(@Path("employeeId") employeeId: String): Observable<BalanceResponse>

    @GET("authentication-api/bankCard/sendCode")
    fun sendBankCardCode(@Query("telephone") telephone: String): Observable<BaseResponse<Boolean>>

    @POST("payment-api/withdraw/add/bankInfo")
    fun addBankInfo(@Body requestBody: RequestBody): Observable<BaseResponse<String>>

    /**
     * The dictIdent query is fixed in the path, so this always asks for the bank_list dictionary
     * of itemName/itemValue pairs.
     */
    @GET("authentication-api/csmDataDictItem/queryCsmDataDictItemListByDictIdent?dictIdent=bank_list")
    fun getBankList(): Observable<BaseResponse<ArrayList<BankOpen>>>

    @POST("monetary-api/accountBalance/withdrawForApp")
    fun withdraw(@Body requestBody: RequestBody): Observable<BaseResponse<WithdrawalBean>>

    @PUT("authentication-api/bankCard/changeBankCardDefaultStateById")
    fun changeBankCardDefaultState(@Query("bankId") bankId: String): Observable<BaseResponse<Boolean>>

    /**
     * The leading slash resolves this path from the host root, so unlike the other paths it drops
     * any path segment of the base URL.
     */
    @POST("/payment-api/withdraw/modify/bankInfo")
    fun modifyBankInfo(@Body body: RequestBody): Observable<BaseResponse<String>>

    /**
     * 收益详情
     */
    @GET("payment-api/withdraw-detail/queryDetailForApp")
    fun getRewardDetail(@Query("transactionId")transactionId: String): Observable<BaseResponse<RewardDetailBean>>

}
