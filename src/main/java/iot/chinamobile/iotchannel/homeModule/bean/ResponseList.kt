package iot.chinamobile.iotchannel.homeModule.bean

/**
 * Page answer of the device serial search; count is the number of matching devices.
 */
data class ResponseList(var count: Int = 0)
