/*
 * Reads the private slidingTabIndicator field of a material TabLayout by reflection to reach its
 * tab strip. It then gives every tab the same weighted width with fixed side margins. If the field
 * lookup fails, the error is logged and printed, and the method continues.
 */
package pritania.kotlin.netlibrary.view

import android.annotation.SuppressLint
import android.widget.LinearLayout
import com.facebook.stetho.common.LogUtil
import com.google.android.material.tabs.TabLayout
import java.lang.reflect.Field
import pritania.kotlin.netlibrary.utils.DisplayUtils

object TabIndicatorHelper {

    /**
     * Call this after the tabs are added, because only the children present at that moment are
     * changed.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun adjustTabStripMargins(tabLayout: TabLayout) {
        // 获得 TabLayout 中的 slidingTabIndicator 变量
        val tabLayoutClass = tabLayout.javaClass
        var linearLayout: LinearLayout? = null
        var tabStrip: Field? = null
        try {
            // slidingTabIndicator is the material TabLayout's tab strip, read by reflection; if it
            // is absent, the error is only logged.
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator")
            tabStrip.isAccessible = true
        } catch (e: NoSuchFieldException) {
            LogUtil.e(e.message)
            e.printStackTrace()
        }
        try {
            if (tabStrip != null) {
                linearLayout = tabStrip.get(tabLayout) as LinearLayout
            }
            for (i in 0 until linearLayout!!.childCount) {
                val child = linearLayout.getChildAt(i)
                // Removing the tab's own padding leaves the margins below as the only spacing.
                child.setPadding(0, 0, 0, 0)
                //param.width大小根据 param.weight 决定
                val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                // Both sides get the DisplayUtils.dp2px result for 50dp, so each tab loses twice
                // that amount of width.
                params.marginStart = DisplayUtils.dp2px(50f)
                params.marginEnd = DisplayUtils.dp2px(50f)
                child.layoutParams = params
                child.invalidate()
            }
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
