/*
 * Adds a top gap to every RecyclerView item except adapter position 0, so rows are spaced apart
 * with nothing above the first one.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.utils.ViewUtils

class MarginItemDecoration(private val margin: Float = 8f) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // 除第一项外，每项顶部留出间距
        if (parent.getChildAdapterPosition(view) != 0)
            // The margin is given in dp and converted to pixels with the view's context.
            outRect.top = ViewUtils.dipToPxContext(view.context, margin)
    }
}
