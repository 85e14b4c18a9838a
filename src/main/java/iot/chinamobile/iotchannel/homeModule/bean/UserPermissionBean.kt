package iot.chinamobile.iotchannel.homeModule.bean

import java.io.Serializable

/**
 * 用户权限bean
 */
data class UserPermissionBean(
    val expression: String,
    val id: String,
    val menuId: String,
    val name: String,
    val permissionType: Int,
    val status: Int
) : Serializable
