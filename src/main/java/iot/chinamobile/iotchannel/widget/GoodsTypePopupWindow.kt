/*
 * Builds a full-width dropdown that lists four fixed goods types, each paired by index with a
 * value code (0, 1, 3 and 4) and an icon, plus a separate entry for all types. Every choice goes
 * to onItemClickListener and then closes the popup. The listener is read at click time, so it may
 * be assigned after construction.
 */
package iot.chinamobile.iotchannel.widget

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener

import iot.chinamobile.iotchannel.R

open class GoodsTypePopupWindow(mContext: Context) : PopupWindow() {
    private var recyclerView: RecyclerView? = null
    var onItemClickListener: OnItemClickListener? = null
    private var contentView: View? = null

    init {
        initView(mContext)
    }


    /**
     * The all entry reports a bean whose imgId and value are -1, at position 0. That is the same
     * position as the first listed type, so listeners should tell them apart by value.
     */
    private fun onAllClick(view: View) {
        if (onItemClickListener != null) {
            onItemClickListener?.onItemClick(GoodsTypeBean("全部", -1, -1), 0)
        }
        this.dismiss()
    }

    fun initView(ctx: Context) {
        val names_goods = arrayListOf<String>()
        val sort_goods = arrayListOf<Int>()
        val drawable = arrayListOf<Int>()

        names_goods.add("串码商品")
        names_goods.add("批次商品")
        names_goods.add("非实物商品")
        names_goods.add("组合套餐")

        sort_goods.add(0)
        sort_goods.add(1)
        sort_goods.add(3)
        sort_goods.add(4)

        drawable.add(R.mipmap.icon_lable_sn)
        drawable.add(R.mipmap.icon_lable_batch)
        drawable.add(R.mipmap.icon_lable_virtual)
        drawable.add(R.mipmap.icon_lable_group)

        contentView = View.inflate(ctx, R.layout.pupopwindow_goods_type_select, null)
        recyclerView = contentView?.findViewById(R.id.rlv_goods_type)
        var vall = contentView?.findViewById<TextView>(R.id.tv_all)
        vall?.setOnClickListener {
            onAllClick(it)
        }
        val mList = ArrayList<GoodsTypeBean>()
        // The three lists are parallel, so the i-th name, icon and code form one bean, and the
        // lists must stay the same length.
        for (i in names_goods.indices) {
            mList.add(GoodsTypeBean(names_goods[i], drawable[i], sort_goods[i]))
        }
        recyclerView?.layoutManager = LinearLayoutManager(ctx)
        // drawable is passed again because the adapter takes each row's icon from it by position.
        recyclerView?.adapter = GoodsTypeAdapter(ctx, mList, drawable, this)
        // 设置PopupWindow的View
        setContentView(contentView)
        // 设置PopupWindow弹窗宽度
        this.width = RelativeLayout.LayoutParams.MATCH_PARENT
        // 设置PopupWindow弹窗高度
        this.height = RelativeLayout.LayoutParams.WRAP_CONTENT

        // 设置PopupWindow弹窗的背景
        this.setBackgroundDrawable(null)
        // 设置PopupWindow是否能响应外部点击事件
        this.isOutsideTouchable = true
        // 设置PopupWindow是否能响应点击事件
        this.isFocusable = true

    }
}
