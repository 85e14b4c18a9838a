package iot.chinamobile.iotchannel.constants

/**
 * 随销订单"全部"筛选的状态码, a new list on each read (see [getAllStatesAppSale]).
 */
val allStatesAppSale: List<String>
    get() = getAllStatesAppSale()

/**
 * "已完成"筛选的状态码, a new list on each read (see [getFinishStates]).
 */
val finishStates: List<String>
    get() = getFinishStates()
