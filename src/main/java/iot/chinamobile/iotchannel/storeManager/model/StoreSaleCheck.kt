/*
 * Pairs a list of serial-number sale checks with a count that is set separately from the list.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

data class StoreSaleCheck (val list:ArrayList<PickSaleSnCheck>,val count:Int):Serializable
