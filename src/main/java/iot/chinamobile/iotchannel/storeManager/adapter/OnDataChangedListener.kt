/*
 * Callback that receives a changed value as a plain string.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

interface OnDataChangedListener {
    fun onValueChanged(newData: String)
}
