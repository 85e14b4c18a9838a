package iot.chinamobile.iotchannel.utils.addressselector

import android.content.Context
import android.util.DisplayMetrics

/**
 * Screen size of the device, for sizing the region dialog.
 */
object ScreenUtils {

    /**
     * Returns pixel sizes and density from the context's resources.
     */
    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics
}
