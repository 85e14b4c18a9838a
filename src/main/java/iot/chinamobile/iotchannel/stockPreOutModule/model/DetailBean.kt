package iot.chinamobile.iotchannel.stockPreOutModule.model

/**
 * Serializable only succeeds if the runtime list and each AppTerminalDetailBean are serializable
 * too; flag and isApp are strings, so compare them as text.
 */
data class DetailBean(
        val allsum:Int,//总合计
        val appTerminalDetailBean:List<AppTerminalDetailBean>,//如果是手机显示AppTerminalDetailBean列表详情
        val flag:String,//完成标志（0 未完成，1已完成）
        val initiator: String,//申请人名
        val inittime: String,//创建时间
        val isApp:String,//是否为手机
        val orderid: String,//订单id 如果不是手机就会有这个值
        val receiver: String,//收货人姓名
        val receiverid: String,//收货人工号
        val requestdeptid:String,//申请部门标识编码
        val status:String,//状态
        val storeid: String,//仓库id
        val terminalorder:String//手机编号：非终端设备时，为空
):java.io.Serializable
