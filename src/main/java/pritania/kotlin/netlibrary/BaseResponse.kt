package pritania.kotlin.netlibrary

/**
 * Envelope of every single-object answer: code 1 is success (see ResponseObserver), 0/402 carry an
 * error in message, 401 means the login expired; body holds the payload. Read-only, so a
 * BaseResponse<Boolean> can be handed to an observer of BaseResponse<Any>.
 */
class BaseResponse<out T>(val code: Int, val message: String?, val body: T)
