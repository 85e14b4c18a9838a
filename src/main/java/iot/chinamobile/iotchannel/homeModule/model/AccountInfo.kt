/*
 * Serializable account record; isOrigin is true only when status is 1 and type is 2.
 */
package iot.chinamobile.iotchannel.homeModule.model

import java.io.Serializable

data class AccountInfo(var status:Int = 0,var type:Int = 0,var fee:String = "0"):Serializable{

    fun isOrigin(): Boolean {
        return status==1 && type ==2
    }

}
