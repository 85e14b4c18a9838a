/*
 * A RecyclerView adapter base class over a mutable list, where subclasses fill each row in
 * bindItem. In single-layout mode every row inflates the layoutId given to the constructor. In
 * multi-layout mode a ViewTypeResolver picks a view type per item, and that view type is inflated
 * directly as the layout resource. Click and long-click listeners are attached during binding, and
 * only when they were registered beforehand.
 */
package pritania.kotlin.netlibrary.view.recyclerview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import typesupport.ViewHolder
import typesupport.ViewTypeResolver

abstract class BaseRecyclerAdapter<T>(var context: Context, var data: ArrayList<T>, private var layoutId: Int) : RecyclerView.Adapter<ViewHolder>() {
    private var inflater: LayoutInflater? = LayoutInflater.from(context)
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null

    // 多布局专用
    private var typeSupport: ViewTypeResolver<T>? = null

    /**
     * The layout id starts at -1 and is replaced per view type in onCreateViewHolder, so the
     * resolver must return layout resource ids as its view types.
     */
    constructor(context: Context, data: ArrayList<T>, typeSupport: ViewTypeResolver<T>) : this(context, data, -1) {
        this.typeSupport = typeSupport
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, data[position], position)
        // A listener registered after rows are bound takes effect only once those rows are bound
        // again.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener {
                // The click lambdas read the holder's current adapter position at click time.
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) onItemClickListener!!.onItemClick(data[pos], pos)
            }
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener {
                val pos = holder.adapterPosition
                // A stale position (NO_POSITION) returns false, so the long click is not consumed;
                // otherwise the listener's Boolean decides.
                pos != RecyclerView.NO_POSITION && onItemLongClickListener!!.onItemLongClick(data[pos], pos) }
        }
    }

    protected abstract fun bindItem(holder: ViewHolder, data:T, position: Int)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        typeSupport?.let {
            // In multi-layout mode the view type overwrites layoutId, so each inflated layout is
            // exactly the id that the resolver returned.
            layoutId = viewType
        }
        return ViewHolder(inflater?.inflate(layoutId, parent, false)!!)
    }

    override fun getItemViewType(position: Int): Int {
        // Without a resolver this falls back to RecyclerView's default of 0, and layoutId stays
        // fixed.
        return typeSupport?.getItemViewType(data[position], position) ?: super.getItemViewType(position)
    }

    /**
     * 设置Item子项的点击事件
     */
    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.onItemClickListener = itemClickListener
    }

    fun setOnItemLongClickListener(itemLongClickListener: OnItemLongClickListener) {
        this.onItemLongClickListener = itemLongClickListener
    }
}
