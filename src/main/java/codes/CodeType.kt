/*
 * Holds three string code constants, "0", "1" and "2", as compile-time values.
 */
package codes

object CodeType {

    const val TYPE_ZERO = "0"
    const val TYPE_ONE = "1"
    const val TYPE_TWO = "2"
}
