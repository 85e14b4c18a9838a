/*
 * Serializable wrapper holding a list of SysCode code and value pairs in data.
 */
package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable

data class SysCodeResponse(
        var data: ArrayList<SysCode>
) : Serializable
