/*
 * Holds a record of ids, names, shop fields, a photo address and an integer status.
 */
package iot.chinamobile.iotchannel.homeModule.bean

import java.io.Serializable

/**
 * All properties are var, so editing one changes hashCode and can strand an instance inside
 * hash-based collections.
 */
data class CodeMall(
    var codeMallId: String,
    var codeMallShortId: String,
    var codeMallName: String,
    var shopId: String,
    var shopName: String,
    var photoAddress: String,
    var status: Int,
):Serializable
