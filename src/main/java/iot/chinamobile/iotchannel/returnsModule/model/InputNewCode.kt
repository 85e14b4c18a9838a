package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable

/**
 * @Describe 返回新串号
 */
data class InputNewCode constructor(
        var id: String
) : Serializable
