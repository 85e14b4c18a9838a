/*
 * Extension helpers for views and activities. They place a compound drawable on one side of a
 * TextView, set the text color from a resource, copy text to the clipboard with a toast, and open
 * the web view screen or a Flutter page. The Flutter helper first sends session and page data over
 * the application's method channel, then starts the activity on a cached engine.
 */
package iot.chinamobile.iotchannel.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import pritania.kotlin.netlibrary.AppContext
import pritania.kotlin.netlibrary.utils.SpUtils
import pritania.kotlin.netlibrary.view.ToastUtils
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.h5Module.activity.WebViewActivity
import iot.chinamobile.iotchannel.homeModule.activity.MyFlutterActivity

fun TextView.setDrawableTop(@DrawableRes drawableId: Int) {
    // Returns silently if the drawable cannot be loaded. Bounds are set explicitly because
    // setCompoundDrawables draws with the drawable's own bounds, and the call clears the other
    // three sides.
    val drawable = AppCompatResources.getDrawable(context, drawableId) ?: return
    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    setCompoundDrawables(null, drawable, null, null)
}

fun TextView.setDrawableBottom(@DrawableRes drawableId: Int) {
    val drawable = AppCompatResources.getDrawable(context, drawableId) ?: return
    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    setCompoundDrawables(null, null, null, drawable)
}

fun TextView.setDrawableLeft(@DrawableRes drawableId: Int) {
    val drawable = AppCompatResources.getDrawable(context, drawableId) ?: return
    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    setCompoundDrawables(drawable, null, null, null)
}

fun TextView.setDrawableRight(@DrawableRes drawableId: Int) {
    val drawable = AppCompatResources.getDrawable(context, drawableId) ?: return
    drawable.setBounds(2, 0, drawable.minimumWidth, drawable.minimumHeight)
    setCompoundDrawables(null, null, drawable, null)
}

fun String.copyToClipboard(isShowHint:Boolean=true){
    try {
        // Any failure, including a missing application, is caught and printed, and in that case
        // the success toast is not shown.
        val clipboard =
            AppContext.getApplication()!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(null, this)
        clipboard.setPrimaryClip(clipData)
        if (isShowHint){
            "复制成功!".showToast()
        }
    } catch (e:Exception){
        e.printStackTrace()
    }
}

fun Activity.openWebPage(url:String,title:String){
    Intent(this, WebViewActivity::class.java).let {
        it.putExtra(WebViewActivity.INTENT_TITLE, title)
        it.putExtra(WebViewActivity.INTENT_URL, url)
        startActivity(it)
    }
}

/**
 * 扩展TextView方法
 */
fun TextView.setTextColorRes(@ColorRes textColor:Int) {
    val color: Int = resources.getColor(textColor)
    setTextColor(color)
}

fun String.showToast(){
    ToastUtils.showShort(this)
}

fun Activity.openFlutterPage(flutterRouter:String,params:HashMap<String,Any>?=null) {
    val authorization = SpUtils.getString("login_user_authorization")
    val baseUrl = Constact.getBaseUrl()
    val id = MyApplication.instance.userBean.id
    val deptId = MyApplication.instance.userBean.deptId
    // Session values go in first, so an entry in params with the same key replaces them. deptCode
    // is added last, and only when the stored code is non-empty, so it overrides any deptCode
    // given in params.
    val map = mutableMapOf<String, Any?>(
        Pair("pageName", flutterRouter),
        Pair("token", authorization),
        Pair("baseUrl", baseUrl),
        Pair("userId", id),
        Pair("deptId", deptId)
    )
    params?.let {
        for (entry in params) {
            map.put(entry.key,entry.value)
        }

    }

    if (!SpUtils.getStoreDeptCode().isNullOrEmpty()){
        map["deptCode"] = SpUtils.getStoreDeptCode()
    }
    // The page data is sent before the activity starts. The engine is then looked up in the
    // Flutter engine cache under my_engine_id.
    MyApplication.instance.methodChannel.invokeMethod(
        "initPage",
        map
    )

    startActivity(MyFlutterActivity.withCachedEngine("my_engine_id").build(this))
}
