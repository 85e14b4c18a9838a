/*
 * A runtime exception that either wraps a cause with an integer code or wraps a message in a bare
 * Throwable as its cause.
 */
package pritania.kotlin.netlibrary.exception

class ApiException : RuntimeException {
    private var code: Int? = null

    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
    }

    constructor(message: String) : super(Throwable(message))
}
