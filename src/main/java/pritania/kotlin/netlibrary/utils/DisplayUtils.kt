package pritania.kotlin.netlibrary.utils

import android.content.res.Resources

/**
 * dp to pixels without a context, on the system display metrics.
 */
object DisplayUtils {
    /**
     * Uses the system resources, not the app's: 10 dp at density 2.75 gives 28 px.
     */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
