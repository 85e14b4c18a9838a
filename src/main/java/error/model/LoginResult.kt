package error.model

import java.io.Serializable

/**
 * What user/login answers inside BaseResponse: the token the later requests carry.
 */
data class LoginResult(
    val token: String = ""
) : Serializable
