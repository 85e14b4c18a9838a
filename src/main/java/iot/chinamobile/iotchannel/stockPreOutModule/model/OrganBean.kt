/*
 * A serializable record with a name, an open flag and a parent name; parentid is the only field
 * that can change after construction.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.model

import java.io.Serializable

 data class OrganBean(val name: String,var parentid : String, val isOpen: Boolean,val parentName: String) :Serializable
