/*
 * Groups one bundle's exchange or refund goods with its sale type, name, id and selectGoods value.
 */
package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Serializing succeeds only if every GoodBean in the list is itself Serializable.
 */
data class ExchangeGoodBean(var saleType: String, var bundleId: String, var bundleName: String, var selectGoods: Int,
                            var orderItemExchangeOrRefunds: ArrayList<GoodBean>) : Serializable
