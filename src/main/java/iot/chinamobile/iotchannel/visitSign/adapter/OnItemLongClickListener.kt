package iot.chinamobile.iotchannel.visitSign.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Told when an image of the grid is long-pressed, with its holder and current position.
 */
interface OnItemLongClickListener {
    /**
     * The holder and view are those of the pressed cell; position is its index at press time.
     */
    fun onItemLongClick(holder: RecyclerView.ViewHolder, position: Int, view: View)
}
