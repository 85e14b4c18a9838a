/*
 * Serializable data holder pairing two mutable strings, time and other.
 */
package iot.chinamobile.iotchannel.attendance.moudle

import java.io.Serializable

data class ExpandableItemBean(var time: String, var other: String) : Serializable
