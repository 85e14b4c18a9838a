/*
 * Serializable record that ties an announcementId to one department, by deptCode and deptName,
 * under a scopeId.
 */
package iot.chinamobile.iotchannel.releaseModule.model

import java.io.Serializable

data class Scope(val announcementId: Int,
                      val deptCode: String,
                      val deptName: String,
                      val scopeId: Int):Serializable
