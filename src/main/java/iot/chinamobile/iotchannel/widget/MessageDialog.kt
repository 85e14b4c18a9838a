/*
 * Shows a message dialog that, once displayed, resizes its window to a square whose side is 45% of
 * the screen width. MessageDialogBuilder gathers the message and the cancel flags, inflates the
 * hint layout and returns a dialog that is not yet shown. Callers must call show() themselves for
 * the resize to happen.
 */
package iot.chinamobile.iotchannel.widget

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.widget.TextView

import iot.chinamobile.iotchannel.R

class MessageDialog : Dialog {
    constructor(context: Context) : super(context)

    /**
     * The size is applied after super.show(), when the window exists. For a 1080-pixel-wide
     * screen, both width and height become 486 pixels.
     */
    override fun show() {
        super.show()
        val window = this.window
        val metrics = DisplayMetrics()
        window!!.windowManager.defaultDisplay.getMetrics(metrics)
        val attributes = window.attributes
        attributes.width = (metrics.widthPixels * 0.45).toInt()
        attributes.height = (metrics.widthPixels * 0.45).toInt()
        window.attributes = attributes
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class MessageDialogBuilder(private val context: Context) {
        private var message: String? = null
        // Both cancel flags default to false unless the setters are called.
        private var cancelable = false
        private var cancelOutside = false
        private var imageRes: Int? = null

        fun setMessageAndImage(message: String, imgRes: Int): MessageDialogBuilder {
            this.message = message
            this.imageRes = imgRes
            return this
        }

        fun setCancelOutside(isCancelOutside: Boolean): MessageDialogBuilder {
            this.cancelOutside = isCancelOutside
            return this
        }

        fun setCancelable(isCancelable: Boolean): MessageDialogBuilder {
            this.cancelable = isCancelable
            return this
        }

        fun build(): MessageDialog {
            val layout = LayoutInflater.from(context).inflate(R.layout.dialog_info_hint, null)
            val dialog = MessageDialog(context, R.style.LoadDialog)
            val tvHint = layout.findViewById<TextView>(R.id.tv_hint)
            tvHint.text = message
            dialog.setContentView(layout)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelOutside)
            return dialog
        }
    }
}
