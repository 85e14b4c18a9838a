package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

/**
 * A buyer as filled in on OrderInputUserInfoActivity and handed back to the order screens under
 * "serializableValue". The province/city/county "code" fields hold the display names.
 * customerType is "01" for a person and "02" for an enterprise (wholesale only); sex is "1" male,
 * "2" female.
 */
data class ComsumerBean(
    var customerName: String = "",
    var cellphone: String = "",
    var sex: String = "",
    var customerCountry: String = "",
    var provinceCode: String = "",
    var cityCode: String = "",
    var countyCode: String = "",
    var address: String = "",
    var broadbandAccount: String = "",
    var customerType: String = "",
    var enterpriseName: String = "",
    var enterpriseTaxCode: String = "",
    var customerNote: String = ""
) : Serializable
