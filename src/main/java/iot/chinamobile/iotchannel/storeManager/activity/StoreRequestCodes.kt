/*
 * Holds the integer request-code constants used in store-side screen navigation.
 */
package iot.chinamobile.iotchannel.storeManager.activity

object StoreRequestCodes {

    /**
     * 扫码销售
     */
    const val SCAN_REQUEST_SALE = 311

    const val RESULT_NONE = -1
}
