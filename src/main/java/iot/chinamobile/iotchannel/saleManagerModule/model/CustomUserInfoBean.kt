/*
 * Serializable customer and consignee record whose fields all default to empty strings, with a
 * derived full address.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

data class CustomUserInfoBean(
    var broadbandAccount: String = "",
    var consigneeAdress: String = "",
    var consigneeRealname: String = "",
    var consigneeTelphone: String = "",
    var customerArea: String = "",
    var customerCountry: String = "",
    var customerPrivince: String = "",
    var customerCity: String = "",
    var sex: String = "",
    var customerType: String = "",
    var enterpriseName: String = "",
    var enterpriseTaxCode: String = ""
) :
    Serializable {
    val curAddress: String get() {
        // An empty province yields an empty address even when city, area or street are set;
        // otherwise the four parts join without separators.
        return if (customerPrivince.isNotEmpty()) {
            customerPrivince + customerCity + customerArea + consigneeAdress
        } else {
            ""
        }
    }
}
