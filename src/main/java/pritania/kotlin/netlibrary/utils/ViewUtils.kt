package pritania.kotlin.netlibrary.utils

import android.content.Context
import android.content.res.Resources
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

/**
 * Small view helpers: dp conversion and filling form fields from possibly-null values.
 */
object ViewUtils {

    /**
     * Same rounding as DensityUtil: 2 dp at density 1.5 gives 3.0 + 0.5, so 3 px.
     */
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** dp to pixels on the system display metrics (no context needed). */
    @JvmStatic
    fun dipToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dipToPxContext(context: Context, dp: Float): Int = dip2px(context, dp)

    /** Shows [value] (null as empty) and puts the cursor after it. */
    @JvmStatic
    fun setEditTextValue(editText: EditText, value: String?) {
        editText.setText(value ?: "")
        // The length is read after setText, so the cursor lands after the text shown, which is ""
        // for null.
        editText.setSelection(editText.text.length)
    }

    @JvmStatic
    fun setTextViewValue(textView: TextView, value: String?) {
        textView.text = value ?: ""
    }

    /** Shows the date part (yyyy-MM-dd) of a time such as "2023-05-01 00:00:00". */
    @JvmStatic
    fun setTimeText(textView: TextView, time: String?) {
        // A time without a space is shown whole, and an all-blank time shows as empty.
        textView.text = time?.trim()?.substringBefore(" ") ?: ""
    }

    /** Enables or disables the group and every button in it. */
    @JvmStatic
    fun setRadioGroupEnabled(radioGroup: RadioGroup, enabled: Boolean) {
        radioGroup.isEnabled = enabled
        for (i in 0 until radioGroup.childCount) {
            // The buttons are disabled one by one, because disabling only the group leaves them
            // clickable.
            radioGroup.getChildAt(i).isEnabled = enabled
        }
    }
}
