/*
 * Binds each Keyboard entry to one key cell and turns taps into actions. The names "capslock",
 * "position" and "delete" get special rendering, and every other name is shown as text. A caps
 * lock tap is handled here by flipping the case of every letter key in the shared list and
 * rebinding the grid. Spacer taps are dropped, and all other taps go to the KeyListener.
 */
package iot.chinamobile.iotchannel.widget.safe

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import pritania.kotlin.netlibrary.utils.formatText
import pritania.kotlin.netlibrary.view.recyclerview.adapter.CommonAdapter
import com.jakewharton.rxbinding2.view.RxView
import iot.chinamobile.iotchannel.R
import typesupport.ViewHolder
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 适配器，用于显示键盘按键
 */
class KeyAdapter(mContext: Context, private val dataList: ArrayList<Keyboard>, private val listener: KeyListener) :
    CommonAdapter<Keyboard>(mContext, dataList, R.layout.item_safe_key) {
    // 切换大小写状态，默认小写
    private var capsLocked = true
    
    @SuppressLint("NotifyDataSetChanged", "CheckResult")
    override fun bindItem(holder: ViewHolder, data: Keyboard, position: Int) {
        val mLlItem = holder.getView(R.id.ll_item) as LinearLayout
        val mIvImg = holder.getView(R.id.iv_delete) as ImageView
        // A recycled holder may still show an icon from another key, so the icon is hidden first
        // and only the capslock and delete branches turn it back on.
        mIvImg.visibility = View.GONE
        when (data.keyName) {
            "capslock" -> { // 切换大小写处理
                holder.setText(R.id.tv_content, "")
                mLlItem.visibility = View.VISIBLE
                mIvImg.visibility = View.VISIBLE
                // True means letters are currently lowercase, so the lowercase icon shows; each
                // adapter keeps its own state.
                mIvImg.setImageResource(if (capsLocked) R.mipmap.icon_lowercase else R.mipmap.icon_capital)
            }
            "position" -> {
                // INVISIBLE rather than GONE keeps the cell's slot, so spacers still take up their
                // span.
                mLlItem.visibility = View.INVISIBLE
                holder.setText(R.id.tv_content, "")
            }
            "delete" -> {
                mLlItem.visibility = View.VISIBLE
                mIvImg.visibility = View.VISIBLE
                mIvImg.setImageResource(R.mipmap.icon_safe_delete)
                holder.setText(R.id.tv_content, "")
            }
            else -> {
                mLlItem.visibility = View.VISIBLE
                holder.setText(R.id.tv_content, data.keyName)
            }
        }
        // Taps within 50 ms after an accepted tap are dropped.
        RxView.clicks(mLlItem)
            .throttleFirst(50, TimeUnit.MILLISECONDS)
            .subscribe {
                when (formatText(data.keyName)) {
                    "capslock" -> {
                        capsLocked = !capsLocked
                        // 更新键盘显示的字符
                        dataList.forEach {
                            if (it.letter) {
                                // Example: flipping from true to false turns "q" into "Q";
                                // flipping back gives "q". Entries with letter false are
                                // untouched.
                                it.keyName = if (!capsLocked) {
                                    it.keyName.uppercase(Locale.CHINA)
                                } else {
                                    it.keyName.lowercase(Locale.CHINA)
                                }
                            }
                        }
                        // Every letter cell changed, so the whole grid is rebound, which also
                        // redraws the caps icon.
                        notifyDataSetChanged()
                    }
                    "position" -> {
                        // 占位键不响应点击
                    }
                    else -> {
                        // keyName is read at tap time, so after a caps toggle a letter sends its
                        // new case; "delete" also leaves this way for the listener to handle.
                        listener.onKeyPressed(data.keyName)
                    }
                }
            }
    }
    
    
}
