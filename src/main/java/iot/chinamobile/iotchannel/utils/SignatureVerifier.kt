/*
 * Computes the SHA-1 of the app's own installed package file and compares it with an expected hex
 * string.
 */
package iot.chinamobile.iotchannel.utils

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

object SignatureVerifier {

    /**
     * 比较安装包文件的SHA-1与给定值
     */
    fun verifyApkSha1(context: Context, sha1Code: String): Boolean {
        val apkPath = context.packageCodePath
        val result = false
        try {
            val digestInfo = MessageDigest.getInstance("SHA-1")
            val buffer = ByteArray(1024)
            val digestInputStream = FileInputStream(File(apkPath))
            var len = 0
            // Reads in 1024-byte chunks until read returns -1, feeding only the bytes actually
            // read into the digest.
            while (digestInputStream.read(buffer).also { len = it } > 0) {
                digestInfo.update(buffer, 0, len)
            }
            val digest = digestInfo.digest()
            val sha1 = BigInteger(1, digest).toString(16)
            digestInputStream.close()
            // The expected value is trimmed and both sides are lowercased, so case and surrounding
            // spaces do not matter. Any exception is caught and the method returns false.
            return sha1Code.trim().lowercase(Locale.CHINA) == sha1.lowercase(Locale.CHINA)
        } catch (e: Exception) {
        }
        return result
    }
}
