/*
 * Serializable manager name and phone, plus a mutable Int selected value.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.model

import java.io.Serializable

data class ManagerBean(val managerName:String,val managerPhone:String,var selected: Int) : Serializable {

}
