/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as Base64 text.
 */
package iot.chinamobile.iotchannel.homeModule.helper

import Decoder.BASE64Encoder
import pritania.kotlin.netlibrary.utils.LogUtils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Hasher {
    fun digestMd5(str: String): String {
        var md: MessageDigest?
        var digest: ByteArray? = null
        try {
            md = MessageDigest.getInstance("md5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            LogUtils.logException("NoSuchAlgorithmException", e)
            // If the MD5 lookup fails, the exception is logged, md stays null, and a null digest
            // is passed to the encoder.
            md = null
        }

        if (md != null) {
            digest = md.digest(str.toByteArray())
        }
        return BASE64Encoder().encode(digest)
    }
}
