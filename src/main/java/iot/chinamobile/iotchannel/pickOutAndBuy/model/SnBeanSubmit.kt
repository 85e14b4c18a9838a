/*
 * Serializable holder for a list of SnBean, with isPrice defaulting to 0.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable
import java.util.ArrayList

data class SnBeanSubmit(var arr: ArrayList<SnBean>, val isPrice: Int = 0) : Serializable
