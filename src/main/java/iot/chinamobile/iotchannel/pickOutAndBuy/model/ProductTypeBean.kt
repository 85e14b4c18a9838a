/*
 * Holds one product type record as an immutable value: every property is a non-null val that must
 * be supplied when it is built, and the four department fields are typed Any.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

/**
 * As a data class, equality and hashCode compare every property, and Java serialization of an
 * instance throws if an Any-typed department field holds a non-serializable object.
 */
data class ProductTypeBean (
    val attrGroupId: String,
    val attrGroupName: String,
    val classAlias: String,
    val classCode: String,
    val classDescribe: String,
    val classIcon: String,
    val classId: String,
    val classLevelId: String,
    val classLevelName: String,
    val className: String,
    val classTypeLevel: Int,
    val createBy: String,
    val createInfo: String,
    val createTime: String,
    val deptCode: Any,
    val deptLevleName: Any,
    val deptName: Any,
    val deptParentName: Any,
    val parentId: String,
    val remark1: String,
    val remark2: String,
    val remark3: String,
    val remark4: String,
    val remark5: String,
    val remark6: String,
    val remark7: String,
    val remark8: String,
    val seq: Int,
    val state: Int,
    val updateBy: String,
    val updateInfo: String,
    val updateTime: String
) :Serializable
