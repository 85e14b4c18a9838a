/*
 * Holds one small market record: location, staff contacts, port and business counts, and one
 * mutable selection flag. It is Serializable, so every property value must also be serializable at
 * runtime, including whatever updateTime holds, since it is typed Any.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.model

import java.io.Serializable

/**
 * Only scClass, scName and scNumber have defaults, and selected has none, so callers must always
 * pass it. Because selected is a constructor property, changing it changes equals and hashCode,
 * which matters if an instance is a map key or sits in a hash set.
 */
data class SmallMarketListBean(
    val area: String,
    val areaCityId: String,
    val areaCityName: String,
    val areaId: String,
    val areaProvinceId: String,
    val areaProvinceName: String,
    val bnnbn: String,
    val broadbandNumber: Int,
    val businessNumber: Int,
    val businessStation: String,
    val businessStationCode: String,
    val city: String,
    val cityCode: String,
    val coverUserNumber: Int,
    val createBy: String,
    val createByDeptCode: String,
    val createById: String,
    val createByPhone: String,
    val createTime: String,
    val decorationNumber: Int,
    val deptCode: String,
    val detailAddress: String,
    val finishDecorationNumber: Int,
    val floors: Int,
    val groupName: String,
    val houseNumber: Int,
    val innindn: String,
    val intakeNumber: Int,
    val marketingManager: String,
    val marketingManagerId: String,
    val marketingManagerPhone: String,
    val notBusinessNumber: Int,
    val notIntakeNumber: Int,
    val pnupnupnpu: String,
    val portNumber: Int,
    val portUtilization: Double,
    val province: String,
    val provinceCode: String,
    val remark: String,
    val resourceCover: Int,
    val resourceCoverName: String,
    val scClass: Int = 0,
    val scClassName: String,
    val scName:String?="",
    val scNumber:String="",
    val serviceManager: String,
    val serviceManagerId: String,
    val serviceManagerPhone: String,
    val shopsNumber: Int,
    val storeSum: Int,
    val supCenter: String,
    val supCenterCode: String,
    val unusedPortNumber: Int,
    val updateBy: String,
    val updateByDeptCode: String,
    val updateById: String,
    val updateTime: Any,
    val usedPortNumber: Int,
    val xwMarketId: String,
    
    var selected:Int                             //自己设置的是否选中字段

) : Serializable
