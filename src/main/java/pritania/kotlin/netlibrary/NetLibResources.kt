/*
 * Gathers the app's resource ids that the net library uses into nested objects, so library code
 * refers to these names instead of using R directly.
 */
package pritania.kotlin.netlibrary

import iot.chinamobile.iotchannel.R

/**
 * Resources the net library's views use, gathered in one place.
 */
object NetLibResources {
    object Layout {
        val loadingDialog = R.layout.netlib_loading_dialog
        val customToast = R.layout.netlib_custom_toast
    }

    object Style {
        val loadingDialog = R.style.NetLibLoadingDialog
    }

    object Id {
        val tvMessage = R.id.tvMessage
        val ivIcon = R.id.ivIcon
    }

    object Drawable2 {
        val toastIcon = R.drawable.netlib_toast_icon
    }

    object Strings {
        val Loginexpired = R.string.netlib_login_expired
    }
}
