package iot.chinamobile.iotchannel.smallAndMicroMarketModule.model

import java.io.Serializable

/**
 * 功能作用：小微铺管理-市场bean
 */
data class SmallMarketBean(
    /**
     * 所属区域
     */
    var area: String = "",
    /**
     * 所属区域编码：市
     */
    var areaCityId: String = "",
    /**
     * 所属区域编码：市 名称
     */
    var areaCityName: String = "",
    /**
     * 所属区域编码：区
     */
    var areaId: String = "",
    /**
     * 所属区域编码：省
     */
    var areaProvinceId: String = "",
    /**
     * 所属区域编码：省 名称
     */
    var areaProvinceName: String = "",
    /**
     * 宽带用户数
     */
    var broadbandNumber: Int = 0,
    /**
     * 已申请营业厅数量
     */
    var businessNumber: Int = 0,
    /**
     公司门店名称
     */
    var businessStation: String = "",
    /**
     公司门店编码
     */
    var businessStationCode: String = "",
    /**
     所在州市
     */
    var city: String = "",
    /**
     所在区县
     */
    var cityCode: String = "",
    /**
     * 覆盖用户数
     */
    var coverUserNumber: Int = 0,
    /**
     * 市场创建者
     */
    var createBy: String = "",
    /**
     * 市场创建者部门code
     */
    var createByDeptCode: String = "",
    /**
     * 市场创建者ID   创建者为当前登录用户
     */
    var createById: String = "",
    /**
     * 市场创建者手机号
     */
    var createByPhone: String = "",
    /**
     * 市场创建时间
     */
    var createTime: String = "",
    /**
     未装修楼栋数量
     */
    var decorationNumber: Int = 0,
    /**
     * 营服中心标识
     */
    var deptCode: String = "",
    /**
     * 详细地址
     */
    var detailAddress: String = "",
    /**
     * 装修完成未开栋楼栋数量
     */
    var finishDecorationNumber: Int = 0,
    /**
     * 楼栋数量
     */
    var floors: Int = 0,
    /**
     * 分公司名称
     */
    var groupName: String = "",
    /**
     户号数量
     */
    var houseNumber: Int = 0,
    /**
     * 已经装维交客楼栋数量
     */
    var intakeNumber: Int = 0,
    /**
     * 维护人
     */
    var marketingManager: String = "",
    /**
     * 维护人id
     */
    var marketingManagerId: String = "",
    /**
     * 维护人电话
     */
    var marketingManagerPhone: String = "",
    /**
     * 未申请营业厅数量
     */
    var notBusinessNumber: Int = 0,
    /**
     未安装终端楼栋数量
     */
    var notIntakeNumber: Int = 0,
    /**
     * 拥有固网端口数
     */
    var portNumber: Int = 0,
    /**
     * 端口利用率
     */
    var portUtilization: Double = 0.0,
    /**
     所在省份
     */
    var province: String = "",
    /**
     所在省份编码
     */
    var provinceCode: String = "",
    /**
     * 备注
     */
    var remark: String = "",
    /**
     无线覆盖数
     */
    var resourceCover: Int = 0,
    /**
     * 0公司门店 1代理点
     */
    var scClass: Int = 0,
    /**
     * 社区名称
     */
    var scName: String = "",
    /**
     * 社区编码
     */
    var scNumber: String = "",
    /**
     * 服务负责人
     */
    var serviceManager: String = "",
    /**
     * 服务负责人id
     */
    var serviceManagerId: String = "",
    /**
     * 服务负责人电话
     */
    var serviceManagerPhone: String = "",
    /**
     商铺数量
     */
    var shopsNumber: Int = 0,
    /**
     * 未开张的商铺数量
     */
    var storeSum: Int = 0,
    /**
     营服中心
     */
    var supCenter: String = "",
    /**
     * 营服中心编码
     */
    var supCenterCode: String = "",
    /**
     * 空闲的端口数
     */
    var unusedPortNumber: Int = 0,
    /**
     修改者
     */
    var updateBy: String = "",
    /**
     * 市场最后修改者部门code
     */
    var updateByDeptCode: String = "",
    /**
     * 市场最后修改者ID
     */
    var updateById: String = "",
    /**
     修改时间
     */
    var updateTime: String = "",
    /**
     * 已使用端口数
     */
    var usedPortNumber: Int = 0,
    var deptName:String="",
    /**
     * 小微市场ID
     */
    var xwMarketId: String = ""
) : Serializable
