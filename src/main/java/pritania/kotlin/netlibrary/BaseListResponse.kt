package pritania.kotlin.netlibrary

/**
 * Envelope of list answers: same codes as BaseResponse, body is the list.
 */
class BaseListResponse<T>(var code: Int, var message: String, var body: ArrayList<T>)
