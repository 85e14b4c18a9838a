/*
 * A long-click callback; BaseRecyclerAdapter returns its Boolean result as whether the long click
 * was consumed.
 */
package pritania.kotlin.netlibrary.view.recyclerview.adapter

interface OnItemLongClickListener {

    fun onItemLongClick(item: Any?, position: Int): Boolean
}
