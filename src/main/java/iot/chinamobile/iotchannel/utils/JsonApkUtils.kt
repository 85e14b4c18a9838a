/*
 * Turns JSON strings of coupons and goods specifics into lists or display strings, and hands a
 * downloaded APK to the system installer. Each parser returns an empty result for null or empty
 * input and catches parse failures, so a Gson exception never reaches the caller. The installer
 * first makes the file readable by everyone. It then picks a content URI or a file URI by platform
 * level and starts the install screen from the application context.
 */
package iot.chinamobile.iotchannel.utils

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import pritania.kotlin.netlibrary.utils.LogUtils
import com.obnofen.api.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.saleManagerModule.model.GoodSpecificBean
import iot.chinamobile.iotchannel.storeManager.model.CouponBean
import java.io.File

class JsonApkUtils {
    companion object {
        fun parseCoupons(json: String?): List<CouponBean> {
            if (json.isNullOrEmpty()) {
                return arrayListOf()
            }
            var list: List<CouponBean> = ArrayList()
            try {
                list = Gson().fromJson(json,
                    object : TypeToken<List<CouponBean>>() {}.type
                )
            } catch (e: Exception) {
                // A malformed string leaves list at its empty default, so the caller gets an empty
                // list instead of an exception.
                LogUtils.logInfo("解析异常")
            }
            return list
        }

        fun parseSpecificBeans(spcStringJson: String?): List<GoodSpecificBean> {
            var list = ArrayList<GoodSpecificBean>()
            if (spcStringJson.isNullOrEmpty()) {
                return list
            }
            try {
                list = Gson().fromJson(
                    spcStringJson,
                    object : TypeToken<List<GoodSpecificBean>>() {}.type
                )
            } catch (e: java.lang.Exception) {
                LogUtils.logInfo("解析异常")
            }
            return list
        }

        fun parseSpecificKeyValues(spcStringJson: String?): List<String> {
            if (spcStringJson.isNullOrEmpty()) {
                return arrayListOf()
            }
            val result = ArrayList<String>()
            try {
                val list: List<GoodSpecificBean> =
                    Gson().fromJson(spcStringJson, object :
                        TypeToken<List<GoodSpecificBean>>() {}.type
                    )
                for (it in list) {
                    // Each entry's k and v are joined with no separator, so k "A" and v "1" give
                    // "A1".
                    result.add("${it.k}${it.v}")
                }
            } catch (e: Exception) {
                LogUtils.logInfo("解析异常")
            }
            return result
        }

        fun joinSpecificValues(spcStringJson: String?): String {
            var value = ""
            if (spcStringJson.isNullOrEmpty()) {
                return ""
            }
            var list: List<GoodSpecificBean> = ArrayList()
            try {
                list = Gson().fromJson(spcStringJson,
                    object : TypeToken<List<GoodSpecificBean>>() {}.type
                )
            } catch (e: Exception) {
                return value
            }
            // 特征值按倒序以空格拼接
            for (bean in list) {
                value = bean.v + " " + value
            }
            return value
        }

        fun installApk(pathStr:String,fileName:String){
            setFullPermissions(pathStr)
            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK

            // From Android N a file URI cannot be handed to another app, so the file is exposed
            // through the FileProvider authority and the installer is granted read access. The
            // older branch builds its path from the app's external downloads directory and
            // fileName, not from pathStr.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val apkFile = File(pathStr)
                val contentUri = FileProvider.getUriForFile(
                    MyApplication.instance,
                    Constact.FILE_PROVIDER_AUTHORITY,
                    apkFile
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
            } else {
                val file = File(MyApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
                intent.setDataAndType(
                    Uri.fromFile(file),
                    "application/vnd.android.package-archive"
                )
            }
            MyApplication.instance.startActivity(intent)
        }

        /**
         * Makes the file readable by everyone, not only the owner. A SecurityException is only
         * printed, and the install still goes ahead.
         */
        private fun setFullPermissions(fileName: String) {
            try {
                File(fileName).setReadable(true, false)
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }

        fun identityHeader(header:HashMap<String,String>) = header

        /**
         * 将特征值数据转为String
         */
        fun serializeSpecifics(data:List<GoodSpecificBean>):String{
            return Gson().toJson(data)
        }

        /**
         * Masks the middle four digits of an 11-character number, so 13812345678 becomes
         * 138****5678. Any other length, or 11 characters that are not all digits, comes back
         * unchanged.
         */
        fun maskMobile(mobile: String): String? {
            if (!StringUtils.isEmpty(mobile) && mobile.length == 11) {
                val reg = "(\\d{3})\\d{4}(\\d{4})"
                return mobile.replace(reg.toRegex(), "$1****$2")
            }
            return mobile
        }
    }
}
