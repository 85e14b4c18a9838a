/*
 * Wraps a list of SkuBean records in one Serializable object.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.model

import java.io.Serializable
import java.util.ArrayList

data class SkuResponseBean(val list: ArrayList<SkuBean>) : Serializable
