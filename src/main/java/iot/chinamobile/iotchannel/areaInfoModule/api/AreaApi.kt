/*
 * Declares the Retrofit endpoints for communities, districts, customers, sales employees and
 * departments. Each one returns an RxJava Observable of a BaseResponse wrapper. Paged queries take
 * a pageIndex and pageSize pair, create and update calls take a prebuilt RequestBody, and lookups
 * pass ids as query or path values. AreaManager turns this interface into a working client.
 */
package iot.chinamobile.iotchannel.areaInfoModule.api

import pritania.kotlin.netlibrary.BaseResponse

import io.reactivex.Observable

import iot.chinamobile.iotchannel.areaInfoModule.bean.AreaSelectBean
import iot.chinamobile.iotchannel.areaInfoModule.bean.CustomerUserBean
import iot.chinamobile.iotchannel.areaInfoModule.bean.OrgSelectModel
import iot.chinamobile.iotchannel.areaInfoModule.bean.ResBasePageBean
import iot.chinamobile.iotchannel.areaInfoModule.bean.SaleEmployeePageBean
import iot.chinamobile.iotchannel.areaInfoModule.bean.SelectAreaListBean
import iot.chinamobile.iotchannel.areaInfoModule.model.AreaListBody
import iot.chinamobile.iotchannel.areaInfoModule.model.QueryDataInfo

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface AreaApi {

  @GET("customer-api/appCommunity/city/page")
  fun queryCityAreas(
    @Query("pageIndex") pageIndex: Int
    , @Query("pageSize") pageSize: Int
    ,@Query("communityNameLike") cityName: String
  ): Observable<BaseResponse<SelectAreaListBean>>

  @GET("authentication-api/csmDistrict/queryCsmDistrictListByParentId")
  fun queryDistricts(@Query("parentId")
                     orderId: String
                     ): Observable<BaseResponse<ArrayList<AreaSelectBean>>>

  @GET("customer-api/appCommunity/page")
  fun queryAreas(
    @Query("pageIndex") pageIndex: Int
    , @Query("pageSize") pageSize: Int
    ,@Query("communityName") cityName: String
    ,@Query("parentDeptCode") deptCode: String
  ): Observable<BaseResponse<AreaListBody>>
  @GET("customer-api/appCommunity/page")
  fun queryAreasByName(
    @Query("pageIndex") pageIndex: Int
    , @Query("pageSize") pageSize: Int
    ,@Query("communityNameLike") cityName: String
  ): Observable<BaseResponse<AreaListBody>>

  @POST("customer-api/appCommunity")
  fun addArea(@Body
                 rawBody: RequestBody)
    : Observable<BaseResponse<String>>

  @PUT("customer-api/appCommunity")
  fun updateArea(@Body
              rawBody: RequestBody)
    : Observable<BaseResponse<String>>

  @GET("customer-api/appCommunity")
  fun getArea(@Query("communityId")communityId: String)
    : Observable<BaseResponse<QueryDataInfo>>

  @POST("customer-api/appCommunityUser")
  fun addCustomer(@Body
              rawBody: RequestBody)
    : Observable<BaseResponse<String>>

  @PUT("customer-api/appCommunityUser")
  fun updateCustomer(@Body
                 rawBody: RequestBody)
    : Observable<BaseResponse<String>>

  @GET("customer-api/appCommunityUser")
  fun getCustomer(@Query("id") id: String)
    : Observable<BaseResponse<CustomerUserBean>>

  @GET("customer-api/appCommunityUser/queryUserByPhoneAndDeptCode/{phone}/{communityId}")
  fun queryCustomerByPhone(@Path("phone") phone: String, @Path("communityId") communityId: String)
    : Observable<BaseResponse<CustomerUserBean>>

  @GET("customer-api/appCommunityUser/page")
  fun queryCustomers(
    @Query("pageIndex") pageIndex: Int,
    @Query("pageSize") pageSize: Int,
    @Query("appLike") customerName: String
    ): Observable<BaseResponse<ResBasePageBean<CustomerUserBean>>>

  /**
   * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
   * the base URL, unlike the other endpoints here.
   */
  @POST("/authentication-api/csmEmployee/pageCityPage")
  fun querySaleEmployees(@Body
                     rawBody: RequestBody)
    : Observable<BaseResponse<SaleEmployeePageBean>>

  @POST("authentication-api/csmDept/findOwnDependsNew")
  fun findOwnDepartments(@Body
                         rawBody: RequestBody)
    : Observable<BaseResponse<List<OrgSelectModel>>>

}
