package iot.chinamobile.iotchannel.remunerationForCashModule.model

import java.io.Serializable
import java.util.ArrayList

/**
 *
 * FileName: BankResponse
 * Description: 银行卡响应
 */
data class BankResponse(var count: Int,//总条数
                        var pageIndex: Int, //当前页
                        var totalPage: Int, //总页数
                        var data: ArrayList<BankInfo>): Serializable
