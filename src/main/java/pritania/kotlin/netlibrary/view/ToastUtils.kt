/*
 * Shows toasts through two lazily created, shared Toast instances. One is a plain text toast; the
 * other uses the library's custom layout with an icon. Each public show method only picks one of
 * these toasts and a duration. The two gravity setters change a toast only after a show call has
 * created it, and the new gravity then holds for later shows. Every creation path requires
 * AppContext.getApplication() to be non-null.
 */
package pritania.kotlin.netlibrary.view

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import pritania.kotlin.netlibrary.AppContext
import pritania.kotlin.netlibrary.NetLibResources

object ToastUtils {

    //普通吐司
    private var shortToast: Toast? = null

    //自定义吐司布局
    private var customToast: Toast? = null

    /**
     * Each call inflates a new layout and sets it on the shared toast. The default icon is set
     * first and replaced only when img is not null. A message that is neither a String nor an Int
     * leaves the layout's own text.
     */
    private fun showCustomToast(message: Any, img: Int?, length: Int) {
        getCustomToast()
        if (customToast != null) {
            val layoutInflater = LayoutInflater.from(
                AppContext.getApplication()!!.applicationContext
            )
            val view = layoutInflater.inflate(NetLibResources.Layout.customToast, null)
            val tipText = view.findViewById<View>(NetLibResources.Id.tvMessage) as TextView
            if (message is String) {
                tipText.text = message
            } else if (message is Int) {
                // An Int is treated as a string resource id, not as a number to display.
                tipText.setText(message)
            }
            val tipImg = view.findViewById<View>(NetLibResources.Id.ivIcon) as ImageView
            tipImg.setImageResource(NetLibResources.Drawable2.toastIcon)
            if (img != null) {
                tipImg.setImageResource(img)
            }
            customToast!!.view = view
            customToast!!.duration = length
            customToast!!.show()
        }
    }

    /**
     * 获得自定义吐司布局
     *
     * @return 返回 customToast
     */
    private fun getCustomToast(): Toast? {
        if (customToast == null) {
            // This toast is created once and starts centered. Gravity set later through
            // setCustomGravity stays in effect for later shows.
            customToast = Toast(AppContext.getApplication()!!.applicationContext)
            customToast!!.setGravity(Gravity.CENTER, 0, 0)
        }
        return customToast
    }

    /**
     * 获得普通吐司
     *
     * @return 返回 shortToast
     */
    private fun getShortToast(): Toast? {
        if (shortToast == null) {
            // The toast is created with empty text. The text and duration are set again on each
            // show.
            shortToast = Toast.makeText(AppContext.getApplication()!!.applicationContext, "", Toast.LENGTH_SHORT)
        }
        return shortToast
    }

    /**
     * @param message 展示的消息，可以是资源Id或者String字符串
     * @param length  展示的时长
     */
    private fun showToast(message: Any, length: Int) {
        getShortToast()
        if (shortToast != null) {
            // Any other message type leaves the text from the previous call, so that old text is
            // shown again.
            when (message) {
                is String -> {
                    shortToast!!.setText(message)
                }

                is Int -> {
                    shortToast!!.setText(message)
                }
            }
            shortToast!!.duration = length
            shortToast!!.show()
        }
    }

    /**
     * 取消shortToast和自定义的toast
     */
    fun cancelAll() {
        // Safe calls make this a no-op for a toast that has not been created yet.
        shortToast?.cancel()
        customToast?.cancel()
    }

    /**
     * 显示自定义吐司长时间
     *
     * @param message 消息内容
     */
    fun showCustomLong(message: Any) {
        showCustomToast(message, null, Toast.LENGTH_LONG)
    }

    /**
     * 显示自定义吐司长时间
     *
     * @param message 消息内容
     * @param img     展示的图片
     */
    fun showCustomLongWithIcon(message: Any, img: Int?) {
        showCustomToast(message, img, Toast.LENGTH_LONG)
    }

    /**
     * 显示长时间的吐司
     *
     * @param message 消息内容
     */
    fun showLong(message: Any) {
        showToast(message, Toast.LENGTH_LONG)
    }

    fun setCustomGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        // This does nothing before the first custom show. To take effect, it must be called after
        // one of the custom show methods.
        if (null != customToast) {
            customToast!!.setGravity(gravity, xOffset, yOffset)
        }
    }

    fun setShortGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        // Like setCustomGravity, this does nothing until showShort or showLong has created the
        // toast.
        if (null != shortToast) {
            shortToast!!.setGravity(gravity, xOffset, yOffset)
        }
    }

    /**
     * 显示自定义吐司短时间
     *
     * @param message 消息内容
     */
    fun showCustomShort(message: Any) {
        showCustomToast(message, null, Toast.LENGTH_SHORT)
    }

    /**
     * 显示自定义吐司短时间
     *
     * @param message 消息内容
     * @param img     展示的图片
     */
    fun showCustomShortWithIcon(message: Any, img: Int?) {
        showCustomToast(message, img, Toast.LENGTH_SHORT)
    }

    /**
     * 显示短时间的吐司
     *
     * @param message 消息内容
     */
    fun showShort(message: Any) {
        showToast(message, Toast.LENGTH_SHORT)
    }
}
