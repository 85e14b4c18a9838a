package iot.chinamobile.iotchannel.utils

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * 解密: AES/ECB/PKCS5Padding over base64 text, the AES-256 key being the SHA-256 of the key
 * text (UTF-8). The plain text is read as UTF-8.
 */
object CryptoUtils {

    /**
     * The plain text of [data], or null when it is not base64 or does not decrypt with [key].
     */
    @JvmStatic
    fun decrypt(data: String?, key: String): String? {
        if (data.isNullOrEmpty()) {
            return null
        }
        return try {
            // SHA-256 gives 32 bytes, so any key text yields an AES-256 key.
            val keyBytes = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"))
            String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), Charsets.UTF_8)
        } catch (e: Exception) {
            // A wrong key, bad padding and text that is not base64 all end here as null.
            null
        }
    }
}
