/*
 * Integer result codes: zero means success, and the other values separate unknown, API, network
 * and parse failures.
 */
package error.handling

object ErrorCodes {
    //正确的结果
    @JvmField
    val OK = 0

    //未知错误
    @JvmField
    val UNKNOWN_ERROR = 1002

    //API错误
    @JvmField
    val API_ERROR = 1003

    //网络错误
    @JvmField
    val NETWORK_ERROR = 1004

    //协议出错
    @JvmField
    val PARSE_ERROR = 1005
}
