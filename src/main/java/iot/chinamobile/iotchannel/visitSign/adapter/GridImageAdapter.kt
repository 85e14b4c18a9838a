/*
 * Shows picked images in a grid with an add button after the last image, up to maxCount images.
 * getItemCount adds that extra slot while the list is below the limit, and getItemViewType marks
 * it TYPE_ADD so binding chooses the add icon or an image with a delete button. Deletes edit
 * imageList in place and send matching notify calls, bringing the add slot back when a full list
 * drops below the limit.
 */
package iot.chinamobile.iotchannel.visitSign.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lzy.imagepicker.bean.ImageItem
import com.squareup.picasso.Picasso
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact

class GridImageAdapter(val context: Context, private val mOnAddPicClickListener: AddPicClickListener) : RecyclerView.Adapter<GridImageAdapter.ImageViewHolder>() {

    /**
     * The list is shared with the caller through setImageList and getImageList, and deletes change
     * it in place.
     */
    private var imageList: MutableList<ImageItem>? = ArrayList()

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * With 3 images the grid has 4 cells and position 3 is the add slot; with 9 images it has 9
     * cells and no add slot.
     */
    private var maxCount = 9 //set max list's size
    private var deleteListener: OnItemDeleteListener? = null
    private var longClickListener: OnItemLongClickListener? = null

    // the slot right after the last image holds the add button
    private fun isAddPosition(position: Int): Boolean {
        return position == imageList!!.size
    }

    interface AddPicClickListener {
        fun onAddPicClick()
    }

    fun removeItem(position: Int) {
        // A position of -1 is ignored, and an index past the end leaves the list untouched.
        if (position != -1) {
            try {
                if (imageList!!.size > position) {
                    imageList!!.removeAt(position)
                    // notify the adapter of the removed item
                    notifyItemRemoved(position)
                    // A list that was full gets its add slot back at the end.
                    if (imageList!!.size == maxCount - 1) notifyItemInserted(imageList!!.size)
                    // Rebinds the cells from the removed position onward so that they show their
                    // shifted items.
                    notifyItemRangeChanged(position, imageList!!.size)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isAddPosition(position)) TYPE_ADD else TYPE_IMAGE
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ImageViewHolder {
        val view = inflater.inflate(R.layout.gv_filter_image, viewGroup, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ImageViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ADD) {
            viewHolder.imageView.setImageResource(R.mipmap.icon_visit_img)
            viewHolder.imageView.setOnClickListener { mOnAddPicClickListener.onAddPicClick() }
            // INVISIBLE rather than GONE keeps the add cell the same size as the image cells.
            viewHolder.deleteView.visibility = View.INVISIBLE
        } else {
            viewHolder.deleteView.visibility = View.VISIBLE
            viewHolder.deleteView.setOnClickListener {
                // The position is read at click time, because earlier deletes may have moved this
                // cell since it was bound.
                val pos = viewHolder.adapterPosition
                //remove from list
                if (pos != RecyclerView.NO_POSITION) {
                    if (imageList!!.size > pos) {
                        imageList!!.removeAt(pos)
                        notifyItemRemoved(pos)
                        // For example, deleting from 9 images leaves 8, which equals maxCount - 1,
                        // so the add slot reappears as a new cell at position 8.
                        if (imageList!!.size == maxCount - 1) notifyItemInserted(imageList!!.size)
                        notifyItemRangeChanged(pos, imageList!!.size)
                        if (null != deleteListener) {
                            // The listener receives the new image count and the clicked delete
                            // view.
                            deleteListener!!.onItemDelete(imageList!!.size, it)
                        }
                    }
                }
            }

            val item = imageList!![position]
            // An item without a uri ends the binding here, after its delete button has already
            // been wired.
            var url: String? = item.uri?.toString() ?: return
            val type = item.mimeType
            // Items marked "image_net" hold a server path, which is turned into a full address by
            // prefixing the base URL and "image".
            if (type != null && type == "image_net") {
                url = Constact.getBaseUrl() + "image" + url
            }
            // Content URIs are parsed into a Uri before loading, and any other string is passed to
            // Picasso unchanged.
            if (url!!.startsWith("content://")) {
                Picasso.with(context).load(Uri.parse(url)).placeholder(R.color.app_color_f6).into(viewHolder.imageView)
            } else {
                Picasso.with(context).load(url).placeholder(R.color.app_color_f6).into(viewHolder.imageView)
            }
            if (longClickListener != null) {
                viewHolder.itemView.setOnLongClickListener {
                    val pos = viewHolder.adapterPosition
                    longClickListener!!.onItemLongClick(viewHolder, pos, it)
                    true
                }
            }
        }
    }

    fun removeFromList(position:Int){
        imageList?.removeAt(position)
    }

    override fun getItemCount(): Int {
        val count = imageList!!.size
        // one extra slot for the add button while below the limit
        return if (count < maxCount) {
            count + 1
        } else {
            count
        }
    }

    inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView
        var deleteView: ImageView

        init {
            imageView = view.findViewById<View>(R.id.fiv) as ImageView
            deleteView = view.findViewById<View>(R.id.iv_del) as ImageView
        }
    }

    fun getImageList(): MutableList<ImageItem> {
        // When imageList is null, this returns a fresh empty list that is not attached to the
        // adapter.
        return imageList ?: ArrayList()
    }

    /**
     * set image
     */
    fun setImageList(list: MutableList<ImageItem>) {
        // Stores the caller's list itself and calls no notify method.
        this.imageList = list
    }

    fun setDeleteListener(deleteListener: OnItemDeleteListener) {
        this.deleteListener = deleteListener
    }

    companion object {
        const val TYPE_ADD = 1
        const val TYPE_IMAGE = 2
    }
}
