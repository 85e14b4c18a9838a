/*
 * Provides a loading dialog that a Builder assembles. The Builder stores the message and the
 * cancel flags. create() inflates the library layout, writes the message into it and applies the
 * flags to a dialog that uses the library style. Each time it is shown, the dialog resizes itself
 * into a square based on the screen width.
 */
package pritania.kotlin.netlibrary.view

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView
import pritania.kotlin.netlibrary.NetLibResources

/**
 * 全局loading弹窗
 */
class LoadingDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * The size is applied after super.show(), and it is recomputed on every show. Both sides use
     * widthPixels, so a 1080px-wide screen gives a 486x486 window.
     */
    override fun show() {
        super.show()
        val window = window
        val displayMetrics = DisplayMetrics()
        val windowManager = window!!.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val attributes = window.attributes
        attributes.width = (displayMetrics.widthPixels * 0.45).toInt()
        attributes.height = (displayMetrics.widthPixels * 0.45).toInt()
        window.attributes = attributes
    }


    /**
     * The setters only record values. Nothing reaches a dialog until create(). Both cancel flags
     * default to false.
     */
    class Builder(private val context: Context) {

        //消息提示
        private var message: String? = null

        //是否可以通过 [Dialog.cancel] 取消。
        private var cancelable: Boolean = false

        //布尔值，用于设置弹出窗口是否可以在外部取消
        private var cancelOutside: Boolean = false

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setCancelable(isCancelable: Boolean): Builder {
            this.cancelable = isCancelable
            return this
        }

        fun setCancelOutside(isCancelOutside: Boolean): Builder {
            this.cancelOutside = isCancelOutside
            return this
        }

        /**
         * Each call inflates a new view and builds a new dialog, so one builder can produce
         * several independent dialogs.
         */
        fun create(): LoadingDialog {
            val inflater = View.inflate(context, NetLibResources.Layout.loadingDialog, null) // 得到加载view
            // 自定义dialog
            val mLoadingDialog = LoadingDialog(
                context,
                NetLibResources.Style.loadingDialog
            )
            val tvMessage: TextView = inflater.findViewById(NetLibResources.Id.tvMessage) // 提示文字
            // If setMessage was never called, the message is null.
            tvMessage.text = message
            // 设置布局
            mLoadingDialog.setContentView(inflater)
            // 可以用“返回键”取消
            mLoadingDialog.setCancelable(cancelable)
            // 可以用“外部点击”取消
            mLoadingDialog.setCanceledOnTouchOutside(cancelOutside)
            return mLoadingDialog
        }
    }
}
