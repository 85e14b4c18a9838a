/*
 * Validates strings with regular expressions, turns strings into lowercase hex digests, and
 * formats numbers. The validators compile their pattern on each call and require the whole string
 * to match. The three digest functions share one scheme: encode the string as UTF-8, hash it, then
 * write each byte as two hex digits. Empty input, or a missing hash algorithm, gives "" instead of
 * a digest.
 */
package pritania.kotlin.netlibrary.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.util.Locale
import java.util.regex.Pattern

/**
 * 字符串相关工具
 */

/**
 * 判断字符串是不是车牌号
 */
fun String.isLicensePlate(): Boolean {
    val licensePlatePattern = "^[\u4e00-\u9fa5]{1}[A-H_J-N_P-Z]{1}[A-H_J-N_P-Z_0-9]{5,6}$"
    return this.isNotEmpty() && Regex(licensePlatePattern).matches(this)
}

/**
 * 手机号验证
 */
fun String.isPhoneNumber() = this.length == 11 && this.startsWith("1")

/**
 * 身份证号码验证
 */
fun String.isIdCard(): Boolean {
    // Accepts 15 or 18 characters: 14 or 17 digits, then one final digit or ASCII letter.
    val p = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")
    val m = p.matcher(this)
    return m.matches()
}

/**
 * 判断字符串是否只由小写字母组成
 */
fun String.isLowerCase(): Boolean {
    // The * quantifier also matches nothing, so "" returns true.
    val p = Pattern.compile("[a-z]*")
    val m = p.matcher(this)
    return m.matches()
}

/**
 * 判断字符串是数字
 */
fun String.isDigitsOnly(): Boolean {
    // Only ASCII 0-9 match, and "" returns true because of the * quantifier.
    val p = Pattern.compile("[0-9]*")
    val m = p.matcher(this)
    return m.matches()
}

/**
 * md5
 */
fun String.md5(): String {
    if (this.isEmpty()) return ""
    try {
        val messageDigest = MessageDigest.getInstance("MD5")
        // Kotlin's toByteArray() encodes as UTF-8 by default, so the same text always gives the
        // same digest.
        val input = messageDigest.digest(this.toByteArray())
        val md5 = StringBuilder()
        for (b in input) {
            // Masking with 255 turns signed bytes into 0..255, so -1 becomes 255 and prints "ff".
            // The zero pad turns 10 into "0a", so the MD5 result is always 32 characters.
            val temp = b.toInt() and 255
            val hex = temp.toString(16)
            if (hex.length == 1) md5.append("0")
            md5.append(hex)
        }
        return md5.toString()
    } catch (ignored: NoSuchAlgorithmException) {
    }
    // This is reached only when the MD5 algorithm is unavailable.
    return ""
}

/**
 * 格式化数字
 */
fun formatNumber(value: String): String? {
    // Empty or non-numeric input gives "0", like a failed format below.
    val bigDecimal = value.toBigDecimalOrNull() ?: return "0"
    // With a dot, "1234.567" gives "1,234.57". Without a dot, "1234" gives "1,234".
    val pattern =
        if (value.contains(".")) "###,###.##" else "###,###"//如果有小数点，最多保留两位小数，如果无，则无小数点
    val df = DecimalFormat(pattern)
    return try {
        df.format(bigDecimal)
    } catch (e: Exception) {
        "0"
    }
}

/**
 * SHA1
 */
fun String.sha1(): String {
    // Uses the same hex scheme as md5, giving 40 characters.
    if (this.isEmpty()) return ""
    try {
        val messageDigest = MessageDigest.getInstance("SHA-1")
        val input = messageDigest.digest(this.toByteArray())
        val md5 = StringBuilder()
        for (b in input) {
            val temp = b.toInt() and 255
            val hex = temp.toString(16)
            if (hex.length == 1) md5.append("0")
            md5.append(hex)
        }
        return md5.toString()
    } catch (ignored: NoSuchAlgorithmException) {
    }
    return ""
}

/**
 * SHA-256
 */
fun String.sha256(): String {
    // Uses the same hex scheme as md5, giving 64 characters.
    if (this.isEmpty()) return ""
    try {
        val messageDigest = MessageDigest.getInstance("SHA-256")
        val input = messageDigest.digest(this.toByteArray())
        val md5 = StringBuilder()
        for (b in input) {
            val temp = b.toInt() and 255
            val hex = temp.toString(16)
            if (hex.length == 1) md5.append("0")
            md5.append(hex)
        }
        return md5.toString()
    } catch (ignored: NoSuchAlgorithmException) {
    }
    return ""
}

/**
 * 根据索引位置转小写
 */
fun String.lowerCaseRange(startIndex: Int = 0, endIndex: Int = length): String {
    //防止索引越界的异常
    return if (startIndex in 0..length && endIndex in 0..length && startIndex <= endIndex && length > 0) {
        // endIndex is exclusive, so range 2..4 lowercases indexes 2 and 3.
        val originSubStr = substring(startIndex, endIndex)
        // Only the given positions change; for "ABAB" with range 2..4 the result is "ABab".
        replaceRange(startIndex, endIndex, originSubStr.lowercase(Locale.getDefault()))
    } else {
        ""
    }
}

/**
 * 根据索引位置转小写，[3,5] 代表索引 3,4 不包含5
 */
fun String.lowerCaseSpan(startIndex: Int = 0, endIndex: Int = length): String {
    // This repeats lowerCaseRange, with the same empty-result rule, and changes only the given
    // positions too.
    return if (startIndex in 0..length && endIndex in 0..length && startIndex <= endIndex && length > 0) {
        val originSubStr = substring(startIndex, endIndex)
        replaceRange(startIndex, endIndex, originSubStr.lowercase(Locale.getDefault()))
    } else {
        ""
    }
}

/**
 * 邮箱验证
 */
fun String.isEmail(): Boolean {
    val emailPattern = "\\b[\\w.%-]+@[-.\\w]+\\.[A-Za-z]{2,4}\\b"
    return this.isNotEmpty() && Regex(emailPattern).matches(this)
}


/**
 * 强密码（8到18位，只能由字母和数字组成，必须含有大写字母、小写字母和数字）
 */
fun String.isStrongPassword(): Boolean {
    // Each lookahead requires at least one uppercase letter, one lowercase letter and one digit.
    // The last part limits the string to 8 to 18 ASCII letters or digits.
    val strongPasWordPattern = "^(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])[0-9A-Za-z]{8,18}$"
    return this.isNotEmpty() && Regex(strongPasWordPattern).matches(this)
}
