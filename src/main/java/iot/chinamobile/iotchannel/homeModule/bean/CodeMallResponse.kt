package iot.chinamobile.iotchannel.homeModule.bean

/**
 * Answer of the code-mall query: code 1 is success, body the user's code mall.
 */
data class CodeMallResponse(var code: Int = 0, var message: String? = null, var body: CodeMall? = null)
