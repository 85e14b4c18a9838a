/*
 * Holds a node with a fixed classId, a mutable name and level, and a parentId linking it to
 * another node, serializable as a Java object.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.model

import java.io.Serializable

data class LevelBean(val classId: String, var className: String, var classTypeLevel: Int, var parentId: String) : Serializable
