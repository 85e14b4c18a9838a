/*
 * RecyclerView holder that looks up child views by id and caches them in a SparseArray. It offers
 * chainable setters for text, hints, images and visibility, and each setter finds its view through
 * getView. Images are loaded either by an ImageLoader subclass or directly with Picasso.
 */
package typesupport

import android.annotation.SuppressLint
import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Maps each view id to its view; getView and getViewGroup fill it on demand, and init creates
     * it.
     */
    private var views: SparseArray<View>?

    fun <T : View> getView(viewId: Int): T {
        // SparseArray returns null both for a missing key and for a stored null, so an id that was
        // not found is searched again on every call.
        var view = views?.get(viewId)
        if (view == null) {
            view = itemView.findViewById<View?>(viewId)
            views?.put(viewId, view)
        }
        // The cast is unchecked, so a wrong type or a missing view only shows up where the caller
        // uses the result.
        return view as T
    }

    /**
     * Uses the same lookup and the same cache as getView, but the result must be a ViewGroup.
     */
    fun <T : ViewGroup> getViewGroup(viewId: Int): T {
        var view: View?
        view = views?.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            views?.put(viewId, view)
        }
        return view as T
    }

    fun setHint2(viewId: Int, text: CharSequence): ViewHolder {
        val tv: TextView = getView(viewId)
        // Adding the text to an empty string converts it to a String.
        tv.hint = "" + text
        return this
    }

    fun setImage(viewId: Int, imageLoader: ImageLoader): ViewHolder {
        val iv: ImageView = getView(viewId)
        // The loader receives its own path, so the path is fixed when the loader is created.
        imageLoader.load(iv, imageLoader.path)
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): ViewHolder {
        val iv: ImageView = getView(viewId)
        iv.setImageResource(resId)
        return this
    }

    fun loadImage(viewId: Int, url: String, ctx: Context): ViewHolder {
        val iv: ImageView = getView(viewId)
        Picasso.with(ctx).load(url).into(iv)
        return this
    }

    fun loadImageWithPlaceholder(viewId: Int, url: String, ctx: Context, placeholder: Int, error: Int): ViewHolder {
        val iv: ImageView = getView(viewId)
        Picasso.with(ctx).load(url).placeholder(placeholder).error(error).into(iv)
        return this
    }

    fun setText(viewId: Int, text: CharSequence?): ViewHolder {
        val tv: TextView = getView(viewId)
        tv.text = text
        return this
    }

    @SuppressLint("SetTextI18n")
    fun setText2(viewId: Int, text: CharSequence?): ViewHolder {
        val tv: TextView = getView(viewId)
        // Unlike setText, a null text here is shown as the word "null" because of the string
        // concatenation.
        tv.text = "" + text
        return this
    }

    /**
     * The listener is attached to the whole item view, and this method returns Unit, so it ends a
     * setter chain.
     */
    fun setOnItemClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }

    fun setOnItemLongClickListener(listener: View.OnLongClickListener) {
        itemView.setOnLongClickListener(listener)
    }

    fun setVisibility(viewId: Int, visibility: Int): ViewHolder {
        val v: View = getView(viewId)
        v.visibility = visibility
        return this
    }

    /**
     * Subclasses supply the actual image library; setImage calls load with the path given here.
     */
    abstract class ImageLoader(val path: String) {
        abstract fun load(iv: ImageView, path: String)
    }

    init {
        views = SparseArray<View>()
    }
}
