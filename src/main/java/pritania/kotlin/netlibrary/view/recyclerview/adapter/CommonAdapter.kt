package pritania.kotlin.netlibrary.view.recyclerview.adapter

import android.content.Context

/**
 * Single-layout adapter: every row inflates [layoutId]; subclasses fill rows in bindItem.
 */
abstract class CommonAdapter<T>(context: Context, data: ArrayList<T>, layoutId: Int) :
    BaseRecyclerAdapter<T>(context, data, layoutId)
