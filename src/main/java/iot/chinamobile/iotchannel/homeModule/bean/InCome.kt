package iot.chinamobile.iotchannel.homeModule.bean

/**
 * Answer of the income query: body is the income amount as text (null when there is none).
 */
data class InCome(var code: Int = 0, var message: String? = null, var body: String? = null)
