/*
 * Builds fragments that load data lazily and share a loading dialog and throttled clicks.
 * onCreateView inflates layoutId(); onViewCreated marks the view as created, runs initView and
 * then tries to load. loadData runs once per created view, and only while userVisibleHint is true;
 * onDestroyView resets both flags so a recreated view loads again. Dialog and click throttling
 * work as in the activity base, but a dialog needs an attached context.
 */
package pritania.kotlin.netlibrary.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import pritania.kotlin.netlibrary.view.LoadingDialog
import pritania.kotlin.netlibrary.view.LoadingDialogController
import com.classic.common.MultipleStatusView
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

/**
 * 页面懒加载
 * Dialog的显示隐藏控制
 */
abstract class BaseFragment : Fragment(), LoadingDialogController {


    /**
     * fragment是否懒加载
     */
    private var isViewCreated = false
    private var isDataLoaded = false

    private var statusView: MultipleStatusView? = null
    // 先判断Fragment是否显示并处于alive,再判断View是否OnCreate，同时Fragment的数据是否装载完成，接着判断懒加载标记
    private fun lazyLoadIfNeeded() {
        // Data loads once per view, only after the view exists and the page is visible. isDataLoaded stops
        // it loading again on later visibility changes.
        if (userVisibleHint && isViewCreated && !isDataLoaded) {
            loadData()
            // The flag is set only after loadData returns, so a throw from loadData leaves it
            // false and a later visibility change or new view tries again.
            isDataLoaded = true
        }
    }

    /**
     * Pagers call this, and it can come before the view exists: then lazyLoadIfNeeded returns and
     * onViewCreated loads instead. The hint defaults to true, so a fragment outside a pager loads
     * in onViewCreated.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // setUserVisibleHint 在oncreate之前调用
        if (isVisibleToUser) lazyLoadIfNeeded()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before lazyLoadIfNeeded below, which otherwise would not load.
        isViewCreated = true
       //finditem
        initView()
        lazyLoadIfNeeded()

         // Retry calls loadData directly and bypasses isDataLoaded, so it loads again even after a
         // successful load.
         statusView?.setOnClickListener(retryClickListener)

    }

     override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
       return inflater.inflate(layoutId(), null)
    }

    /**
     * 设置布局文件layout
     */
    abstract fun layoutId(): Int

    abstract fun loadData()
    abstract fun initView()

    open override fun onDestroyView() {
        super.onDestroyView()
        isViewCreated = false
        // Resetting both flags means a view rebuilt after returning from the back stack loads its
        // data again; the flags follow the view's lifetime, not the fragment's.
        isDataLoaded = false
        if (isLoadingDialogShowing()) {
            hideLoadingDialog()
        }
    }

    open override fun onDestroy() {
        // After super, dispose() ends every throttled-click subscription; unlike clear(), the
        // container then disposes anything added later at once.
        super.onDestroy()
        //处理内存泄漏
        disposables.dispose()
    }

    /**
     * 显示短时Toast
     */
    fun showToast(msg: String) {
        // When the fragment is detached, context is null and no toast is shown.
        context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }


    /**
     * 处理loading dialog显示与隐藏
     */
    override fun showLoadingDialog(title: CharSequence, message: CharSequence, indeterminate: Boolean, cancelable: Boolean) {
        //若是已经显示在 不重新创建 不重复创建
        if (isLoadingDialogShowing()) return
        // With no context the dialog is null, so the field is cleared and nothing is shown.
        val dialog = context?.let {
            LoadingDialog.Builder(it)
                    .setMessage(title.toString())
                    .setCancelOutside(cancelable)
                    .setCancelable(cancelable)
                    .create()
        }
        loadingDialog = dialog
        dialog?.show()
    }

    /**
     * loading dialog
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * 重试点击事件
     */
    open val retryClickListener: View.OnClickListener = View.OnClickListener { loadData() }

    /**
     * 获取loading dialog显示状态
     */
    private fun isLoadingDialogShowing(): Boolean = loadingDialog?.isShowing ?: false


    fun showLoadingDialog(message: String, cancelable: Boolean) {
        //若是已经显示在 不重新创建 不重复创建
        if (isLoadingDialogShowing()) return
        val dialog = context?.let {
            LoadingDialog.Builder(it)
                    .setMessage(message)
                    .setCancelOutside(cancelable)
                    .setCancelable(cancelable)
                    .create()
        }
        loadingDialog = dialog
        dialog?.show()
    }

    override fun hideLoadingDialog() {
        loadingDialog?.apply {
            // Dismisses only a dialog that is still showing, then drops the reference either way.
            if (isShowing) {
                dismiss()
            }
        }
        loadingDialog = null
    }
    /**
     * 简化RxJava生命周期管理
     */
    private var disposables = CompositeDisposable()

    /**
     * RxBinding2
     *数据绑定 批量设置控件点击防抖策略
     */

    protected open fun bindThrottledClick(view: View, listener: View.OnClickListener?) {
        val subscribe = RxView.clicks(view)
                .throttleFirst(1200, TimeUnit.MILLISECONDS)
                .subscribe {
                    listener?.onClick(view)
                }
        disposables.add(subscribe)
    }
    /**
     * 通用跳转
     */
    fun startActivity(
            cls: Class<out AppCompatActivity>
           ) {
        startActivity(Intent(context, cls))
    }
    fun showShortToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show() }
}
