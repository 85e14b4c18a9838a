package iot.chinamobile.iotchannel.visitSign.adapter

import android.view.View

/**
 * Told when a row's delete button is tapped: the position (or, for the image grid, the number of
 * images left) and the tapped view.
 */
fun interface OnItemDeleteListener {
    /**
     * The view may be null when the caller passes no tapped view.
     */
    fun onItemDelete(position: Int, view: View?)
}
