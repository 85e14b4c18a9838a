/*
 * Serializable record pairing an announcement id with one department's code and name.
 */
package iot.chinamobile.iotchannel.messageModule.model

import java.io.Serializable

data class Scope(
    val announcementId: Int,
    val deptCode: String,
    val deptName: String,
    val scopeId: Int
) : Serializable
