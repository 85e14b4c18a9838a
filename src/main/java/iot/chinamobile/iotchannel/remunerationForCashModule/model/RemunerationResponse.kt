package iot.chinamobile.iotchannel.remunerationForCashModule.model

import java.io.Serializable
import java.util.ArrayList

//酬金记录分页结果
data class RemunerationResponse(
        var pageSize:Int,//分页大小
        var data:ArrayList<Remuneration> //酬金记录列表
): Serializable
{

}
