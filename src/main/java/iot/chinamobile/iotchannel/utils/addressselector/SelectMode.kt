package iot.chinamobile.iotchannel.utils.addressselector

/**
 * Holds two integer mode constants, 0 and 1.
 */
object SelectMode {
    const val SELECT_NONE = 0
    const val SELECT_ONE = 1
}
