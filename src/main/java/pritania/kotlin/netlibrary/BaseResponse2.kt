package pritania.kotlin.netlibrary

/**
 * Answer of the sign-in and SMS endpoints: success/msg for the call, signIn and token after a login.
 */
class BaseResponse2(
    var code: Int = 0,
    var success: Boolean = false,
    var msg: String = "",
    var signIn: Boolean = false,
    var token: String = ""
)
