package iot.chinamobile.iotchannel.widget

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * ListView adapter that keeps one view holder per row view, in the style of a RecyclerView
 * adapter: subclasses create holders and bind them by position.
 */
abstract class BaseListAdapter<VH : BaseListAdapter.BaseViewHolder> : BaseAdapter() {

    open class BaseViewHolder(val itemView: View)

    abstract fun createViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun bindItem(holder: VH, position: Int)

    /**
     * The id is the row position, so ids are not stable across data changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    @Suppress("UNCHECKED_CAST")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: VH = if (convertView == null) {
            // The holder rides in the row view's tag, so a recycled convertView gives back its
            // holder.
            createViewHolder(parent, getItemViewType(position)).also { it.itemView.tag = it }
        } else {
            // ListView only hands back views of the same view type, so the cast holds while
            // getViewTypeCount covers every type used.
            convertView.tag as VH
        }
        bindItem(holder, position)
        return holder.itemView
    }
}
