/*
 * Wraps a list of ReleaseInfo entries with a separate total count, all Serializable.
 */
package iot.chinamobile.iotchannel.releaseModule.model

import java.io.Serializable

data class ReleaseBean(val data: List<ReleaseInfo>,
                            val totalCount: Int):Serializable
