package iot.chinamobile.iotchannel.visitSign.adapter

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid that lays out all of its rows at full height (the list wraps its content inside the
 * page's scroll view), so it never scrolls on its own.
 */
class FullyGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    /**
     * Auto-measure lets a wrap_content list size itself to all its rows.
     */
    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }

    /**
     * Vertical scrolling is left to the enclosing scroll view.
     */
    override fun canScrollVertically(): Boolean {
        return false
    }
}
