package iot.chinamobile.iotchannel.widget

import android.graphics.Rect
import android.view.View
import android.widget.PopupWindow

/**
 * Drop-down list popup of a fixed size that, when shown under an anchor, is shortened to the
 * screen space left below the anchor, so its last rows are never drawn off screen.
 */
class SpinnerItemPopupWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height) {

    override fun showAsDropDown(anchor: View) {
        val rect = Rect()
        anchor.getGlobalVisibleRect(rect)
        val below = anchor.resources.displayMetrics.heightPixels - rect.bottom
        // The popup only ever shrinks, and the new height is kept for later shows. WRAP_CONTENT
        // and MATCH_PARENT heights are negative, so they give an empty range and stay as they are.
        // Example: screen 1920, anchor bottom 1500, height 600 gives 420.
        if (below in 1 until height) {
            height = below
        }
        super.showAsDropDown(anchor)
    }
}
