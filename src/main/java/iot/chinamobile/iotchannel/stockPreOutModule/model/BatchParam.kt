/*
 * Serializable pair of a SKU id and its quantity, both mutable Strings.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.model

import java.io.Serializable

class BatchParam(
        var skuid: String,
        var number: String
) : Serializable
