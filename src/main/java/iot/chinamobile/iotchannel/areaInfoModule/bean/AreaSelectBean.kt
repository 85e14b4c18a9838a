/*
 * Carries one area record as mutable properties; implementing Serializable lets the whole object
 * be written out and read back with Java serialization.
 */
package iot.chinamobile.iotchannel.areaInfoModule.bean

import java.io.Serializable

class AreaSelectBean:Serializable {
    var code:String?=null
    var codenew:String?=null
    var createBy:String?=null
    var createInfo:String?=null
    var createTime:String?=null
    var deptCode:String?=null
    var deptLevleName:String?=null
    var deptName:String?=null
    /**
     * id and name are never null and start as empty strings, while the other text fields stay null
     * until set.
     */
    var id:String=""
    var name:String=""
    var parentId:String?=null
    var parentName:String?=null
    var regionLevelId:String?=null
    var regionlevel:String?=null
    var sortField:String?=null
    var status:Int=0
    var updateBy:String?=null
    var updateInfo:String?=null
    var updateTime:String?=null
    var x:Double=0.0
    var y:Double=0.0

}
