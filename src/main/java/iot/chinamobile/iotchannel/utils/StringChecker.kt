package iot.chinamobile.iotchannel.utils

/**
 * 字符串判空
 */
object StringChecker {

    /** True for text that is neither null nor "". */
    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()
}
