/*
 * Gathers one return request: order identifiers, logistics receipt confirmation, reason, handling
 * note, returns number and its returned items.
 */
package iot.chinamobile.iotchannel.returnsModule.model.param

import java.io.Serializable

/**
 * Every field has a default, so a blank instance can be filled in later; each instance gets its
 * own empty item list.
 */
data class ReturnParam(
        var provinceInfo: String = "",
        var orderId: String = "",
        var subOrderId: String = "",
        var logisticsReceivingConfirmation: String = "",
        var logisticsReceivingConfirmationUser: String = "",
        var returnReason: String = "",
        var handleNote: String = "",
        var returnsNo: String = "",
        var orderReturnsItems: ArrayList<ReturnItemParam> = ArrayList()
) : Serializable
