/*
 * A callback the adapter invokes with a clicked row's item and its current adapter position.
 */
package pritania.kotlin.netlibrary.view.recyclerview.adapter

interface OnItemClickListener {

    fun onItemClick(item: Any?, position: Int)
}
