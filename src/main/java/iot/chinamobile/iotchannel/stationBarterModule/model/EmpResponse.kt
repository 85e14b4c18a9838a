/*
 * Wraps an EmployeeBean ArrayList; as a plain class, it has no generated equals or copy.
 */
package iot.chinamobile.iotchannel.stationBarterModule.model

import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import java.io.Serializable
import java.util.ArrayList

class EmpResponse(val list: ArrayList<EmployeeBean>) : Serializable
