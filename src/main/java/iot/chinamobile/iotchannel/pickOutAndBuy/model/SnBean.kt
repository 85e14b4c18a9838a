/*
 * Wraps a single id string that can be reassigned.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

/**
 * Equality and hashCode follow only id.
 */
data class SnBean(var id:String):Serializable
