/*
 * Immutable pairing of a numeric error code with its message text.
 */
package error.model

data class ErrorInfoBean (
    val errorCode: Int,
    val errorMsg: String)
