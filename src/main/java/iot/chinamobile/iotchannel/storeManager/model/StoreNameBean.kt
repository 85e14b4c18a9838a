/*
 * Holds a department's code, name, parent name and status as an immutable, serializable record.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

data class StoreNameBean(
    val deptCode: String,
    val deptName: String,
    val parentName: String,
    val status: String
):Serializable
