/*
 * Contract that picks a view type number for an adapter item, using the item and its position.
 */
package typesupport

interface ViewTypeResolver<T> {
    fun getItemViewType(item: T, position: Int): Int
}
