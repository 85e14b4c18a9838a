package pritania.kotlin.netlibrary.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Status bar colour, icon colour (dark icons on a light bar) and room for a see-through bar.
 * A `dark` argument of false keeps light (white) icons.
 */
object StatusBarUtils {

    @JvmStatic
    fun getStatusBarHeight(activity: Activity): Int {
        // The height is looked up by name in the framework resources; it is 0 if the platform has
        // no such dimen.
        val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) activity.resources.getDimensionPixelSize(resId) else 0
    }

    @JvmStatic
    fun setStatusBarColor(window: Window, color: Int) {
        // The translucent flag overrides statusBarColor, so it is cleared first. The bar
        // background is drawn by the app only with the second flag.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) = setStatusBarColor(activity.window, color)

    @JvmStatic
    fun setColor(activity: Activity, color: Int) = setStatusBarColor(activity.window, color)

    /** Dark icons when [dark] is true (for a light bar), light icons otherwise. */
    @JvmStatic
    @JvmOverloads
    fun setLightMode(activity: Activity, dark: Boolean = true) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23; on older devices the icons stay as
        // they are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Only the light-bar bit is changed; other visibility flags set elsewhere are kept.
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    @JvmStatic
    fun setLightStatusBar(activity: Activity, dark: Boolean) = setLightMode(activity, dark)

    @JvmStatic
    fun setStatusBarLightMode(activity: Activity, dark: Boolean) = setLightMode(activity, dark)

    @JvmStatic
    fun setDarkFont(activity: Activity, dark: Boolean) = setLightMode(activity, dark)

    @JvmStatic
    fun setDarkMode(activity: Activity, dark: Boolean) = setLightMode(activity, dark)

    /** Content is laid out under a transparent status bar. */
    @JvmStatic
    fun transparentStatusBar(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val decor = window.decorView
        // LAYOUT_FULLSCREEN lays content out under the bar, and LAYOUT_STABLE keeps the insets
        // steady when bars show or hide.
        decor.systemUiVisibility = decor.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = android.graphics.Color.TRANSPARENT
    }

    @JvmStatic
    fun setTranslucent(activity: Activity) = transparentStatusBar(activity)

    /** Adds the status bar height to the top padding of [view] (a title bar under a see-through bar). */
    @JvmStatic
    fun setPaddingTop(activity: Activity, view: View) {
        val height = getStatusBarHeight(activity)
        // This adds to the existing padding, so calling it twice doubles the offset.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
        val lp = view.layoutParams
        // A fixed height must grow by the same amount, or the extra padding squeezes the content.
        // wrap_content and match_parent are negative and are left alone.
        if (lp != null && lp.height > 0) {
            lp.height += height
            view.layoutParams = lp
        }
    }

    @JvmStatic
    fun setTitleBarPadding(activity: Activity, view: View) = setPaddingTop(activity, view)

    /** Gives [view] (a placeholder at the top) the height of the status bar. */
    @JvmStatic
    fun setStatusBarView(activity: Activity, view: View) {
        // A view with no layout params yet is left untouched.
        val lp = view.layoutParams ?: return
        lp.height = getStatusBarHeight(activity)
        view.layoutParams = lp
    }
}
