/*
 * A serializable, mutable error record whose fields all have defaults, so @JvmOverloads gives Java
 * callers constructors that drop trailing arguments.
 */
package pritania.kotlin.netlibrary.exception

import java.io.Serializable
import kotlin.jvm.JvmOverloads

class ErrorResult @JvmOverloads constructor(var code: Int = 0, var errMsg: String? = "", var show: Boolean = false, var index: Int = 0) : Serializable
