/*
 * Serializable bundle with its id, name, image, suitNum and the list of GoodBean items returned
 * with it.
 */
package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable
import java.util.ArrayList

data class OrderReturnsBundleItems(
    var bundleId: String,
    var bundleName: String,
    var imageSrc: String,
    var suitNum: Int,
    var orderReturnsItems: ArrayList<GoodBean>
) : Serializable {
}
