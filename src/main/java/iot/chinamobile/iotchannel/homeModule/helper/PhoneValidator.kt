package iot.chinamobile.iotchannel.homeModule.helper

import android.widget.EditText
import android.widget.Toast

/**
 * Checks the phone, SMS code and password fields of the log-in and reset screens; a field that
 * fails shows a toast saying what is wrong.
 */
object PhoneValidator {

    /**
     * The first digit must be 1, followed by exactly ten more digits, so 11 digits in all.
     */
    private val phoneRegex = Regex("^1\\d{10}$")

    // The same rule LoginActivityNew and ModifyPwdActivity apply: 8-16 characters with at least
    // three of lower case, upper case, digits and punctuation.
    private val passwordRegex = Regex("((^(?=.*[a-z])(?=.*[A-Z])(?=.*\\W)[\\da-zA-Z\\W]{8,16}$)|(^(?=.*\\d)(?=.*[A-Z])(?=.*\\W)[\\da-zA-Z\\W]{8,16}$)|(^(?=.*\\d)(?=.*[a-z])(?=.*\\W)[\\da-zA-Z\\W]{8,16}$)|(^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[\\da-zA-Z\\W]{8,16}$))")

    /** An 11-digit mobile number starting with 1. */
    @JvmStatic
    fun checkPhone(editText: EditText?): Boolean {
        // Spaces around the number are trimmed before the match, but spaces inside it make the
        // check fail.
        val phone = editText?.text?.toString()?.trim() ?: ""
        if (phone.isEmpty()) {
            toast(editText, "请输入手机号")
            return false
        }
        if (!phoneRegex.matches(phone)) {
            toast(editText, "请输入正确的手机号")
            return false
        }
        return true
    }

    /** Same check as [checkPhone]. */
    @JvmStatic
    fun isValid(editText: EditText?): Boolean = checkPhone(editText)

    /**
     * Any text that is not blank passes; the code's length and digits are not checked here.
     */
    @JvmStatic
    fun checkVerifyCode(editText: EditText?): Boolean {
        if (editText?.text?.toString()?.trim().isNullOrEmpty()) {
            toast(editText, "请输入验证码")
            return false
        }
        return true
    }

    @JvmStatic
    fun checkPassword(editText: EditText?): Boolean {
        // The password is not trimmed, so it is checked exactly as typed.
        val password = editText?.text?.toString() ?: ""
        if (password.isEmpty()) {
            toast(editText, "请输入密码")
            return false
        }
        if (!passwordRegex.matches(password)) {
            toast(editText, "密码格式为:8-16位字符，包含大小写字母、数字以及标点符号（不含空格）至少三种")
            return false
        }
        return true
    }

    /** The second password field must repeat the first. */
    @JvmStatic
    fun checkPasswordConfirm(password: EditText?, confirm: EditText?): Boolean {
        val again = confirm?.text?.toString() ?: ""
        if (again.isEmpty()) {
            toast(confirm, "请再次输入密码")
            return false
        }
        // Both fields are compared as typed, without trimming, so a trailing space in only one of
        // them makes them differ.
        if (again != (password?.text?.toString() ?: "")) {
            toast(confirm, "两次输入的密码不一致")
            return false
        }
        return true
    }

    private fun toast(editText: EditText?, message: String) {
        // A null field has no context, so the check fails without a toast.
        editText?.let { Toast.makeText(it.context, message, Toast.LENGTH_SHORT).show() }
    }
}
