/*
 * Gives activities a fixed setup sequence, a single loading dialog, font scale pinned at 1, and
 * RxJava subscriptions tied to the activity's life. onCreate sets the layout from layoutId() and
 * then calls initData, initView and start in that order, each supplied by the subclass. The show
 * and hide methods share the loadingDialog field, which is dropped on a finishing stop or on
 * destroy. Subscriptions from addSubscription and bindThrottledClick collect in one
 * CompositeDisposable that onDestroy clears.
 */
package pritania.kotlin.netlibrary.base

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import pritania.kotlin.netlibrary.view.LoadingDialog
import pritania.kotlin.netlibrary.view.LoadingDialogController
import pritania.kotlin.netlibrary.view.ToastUtils
import com.classic.common.MultipleStatusView
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Dialog的显示隐藏控制 {as flush dialog}
 */
abstract class BaseActivity : AppCompatActivity(), LoadingDialogController {

    /**
     * 需求：手机换字体，app上所有字体不随手机字体变化
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = resources.configuration
        val systemFontScale = 1f
        // The configuration is rewritten only when the scale differs, so a system scale of 1.3
        // becomes 1.0 and sp sizes render at their default size whatever the device setting.
        if (configuration.fontScale != systemFontScale) {
            configuration.fontScale = systemFontScale
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    /**
     * 处理loading dialog显示与隐藏
     */
    override fun showLoadingDialog(title: CharSequence, message: CharSequence, indeterminate: Boolean, cancelable: Boolean) {
        //若是已经显示在 不重新创建 不重复创建
        if (isLoadingDialogShowing()) return
        // While a dialog is showing, the early return above drops this call, so the first dialog's
        // text stays on screen.
        loadingDialog = LoadingDialog.Builder(this)
                .setMessage(title.toString())
                .setCancelOutside(cancelable)
                .setCancelable(cancelable)
                .create()
        loadingDialog!!.show()
    }

    fun showLoadingDialog(message: String, cancelable: Boolean) {
        //若是已经显示在 不重新创建 不重复创建
        if (isLoadingDialogShowing()) return
        loadingDialog = LoadingDialog.Builder(this)
                .setMessage(message)
                .setCancelOutside(cancelable)
                .setCancelable(cancelable)
                .create()
        loadingDialog!!.show()
    }

    override fun hideLoadingDialog() {
        loadingDialog?.dismiss()
        // Clearing the field makes isLoadingDialogShowing report false, so the next show call
        // builds a new dialog; with no dialog this method does nothing.
        loadingDialog = null
    }

    /**
     * ///////////////////////////////////////////////////////////////////////////
     * // 页面状态管理
     * ///////////////////////////////////////////////////////////////////////////
     */
    private var statusView: MultipleStatusView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initView, so views looked up there already exist; start runs
        // last, once data and views are ready.
        setContentView(layoutId())
        initData()
        initView()
        start()
        // 绑定重试事件
        bindRetry()
    }
    //绑定重试事件
    private fun bindRetry() {
        // The listener is read here in onCreate, after construction, so a subclass that overrides
        // mRetryClickListener gets its own listener bound.
        statusView?.setOnClickListener(mRetryClickListener)
    }
    /**
     * 重试点击事件
     */
    open val mRetryClickListener: View.OnClickListener = View.OnClickListener { start() }

    override fun onStop() {
        super.onStop()
        // When the activity is finishing, the dialog is dismissed and dropped here. Otherwise the
        // reference is kept, so hideLoadingDialog and onDestroy can still dismiss it.
        if (isFinishing) hideLoadingDialog()
    }

    /**
     * 退出 框架内存泄漏
     */
    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes every subscription added so far and leaves the container able to take
        // new ones.
        if (!disposables.isDisposed) disposables.clear()
        // Covers a dialog still held because onStop ran while the activity was not finishing.
        if (isLoadingDialogShowing()) hideLoadingDialog()
    }


    /**
     * loading dialog
     */
    private var loadingDialog: LoadingDialog? = null

    private var disposables = CompositeDisposable()
    /**
     * 获取loading dialog显示状态
     */
    private fun isLoadingDialogShowing(): Boolean = loadingDialog?.isShowing ?: false

    //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置布局文件layout
     */
    abstract fun layoutId(): Int

    /**
     * 初始化数据 传参
     */
    abstract fun initData()

    abstract fun initView()

    /**
     * Also called again on every retry click, so it has to cope with running more than once.
     */
    abstract fun start()

    /**
     * 简化RxJava生命周期管理
     */
     fun addSubscription(disposable: Disposable) {
        disposables.add(disposable)
    }
    /**
     * 随机生成标识
     */
    open fun getUUID(): String = UUID.randomUUID().toString()

    /**
     *
     *  /----------------------------软键盘操作  start----------------------------------------/
     */
    /**
     * hide SoftKeyboard

     */
    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The edit text's window token picks the window whose keyboard is hidden; flag 0 puts no
        // condition on hiding.
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }
    /**
     *open SoftKeyboard
     *
     *
     */
    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
    /**
     * /-------------------------Toast操作        start-------------------------------------------/
     */

    fun shortShow(msg: String) {
        ToastUtils.showShort(msg)
    }
    fun shortLongShow(msg: String) {
        ToastUtils.showLong(msg)
    }
    fun shortImageToast(msg: String, img: Int) {
        ToastUtils.showCustomShortWithIcon(msg, img)
    }
    /**
     * 通用跳转
     */
    fun startActivity(cls: Class<out AppCompatActivity>) {
        startActivity(Intent(this, cls))
    }
    /**
     * RxBinding2
     *数据绑定 批量设置控件点击防抖策略
     */

    protected open fun bindThrottledClick(view: View, listener: View.OnClickListener?) {
        // throttleFirst passes the first click and drops the rest for 1200 ms: clicks at 0, 500
        // and 1300 ms run the listener at 0 and 1300 only.
        val subscribe = RxView.clicks(view)
                .throttleFirst(1200, TimeUnit.MILLISECONDS)
                .subscribe {
                    // With a null listener the clicks are still consumed, but nothing runs.
                    listener?.onClick(view)
                }
        disposables.add(subscribe)
    }

}
