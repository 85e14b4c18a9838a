/*
 * Holds the integer codes for the store pick and confirm page requests.
 */
package iot.chinamobile.iotchannel.storeManager.activity

/**
 * 记录页面间跳转传递的结果码
 */
object StoreResultCodes {

    const val REQUEST_PICK = 103

    const val REQUEST_CONFIRM = 104

}
