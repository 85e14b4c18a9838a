package iot.chinamobile.iotchannel.utils

import android.content.Context
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton

/**
 * 获取验证码按钮: after [startCountdown] it is disabled and shows the seconds left ("60s后重新获取"),
 * then shows its own text again and can be pressed.
 */
class CountdownButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    private var timer: CountDownTimer? = null
    private var idleText: CharSequence? = null
    private var lastClickTime = 0L

    fun startCountdown() {
        cancelTimer()
        // The text is kept only once, so a restart during a countdown does not save the "Ns后重新获取"
        // text as the idle text.
        if (idleText == null) {
            idleText = text
        }
        isEnabled = false
        timer = object : CountDownTimer(COUNTDOWN_MS, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounded up to whole seconds: 59,001 ms left shows 60s, and 1 ms left shows 1s.
                text = "${(millisUntilFinished + 999) / 1000}s后重新获取"
            }

            override fun onFinish() {
                // The timer is cleared first so the finished timer is not cancelled again.
                timer = null
                reset()
            }
        }.start()
    }

    /** Stops a running countdown and makes the button usable again. */
    fun cancelCountdown() {
        cancelTimer()
        reset()
    }

    fun stopCountdown() = cancelCountdown()

    /**
     * Passes clicks to [listener], dropping any that come within a second of the last one.
     */
    fun bindThrottledClick(listener: View.OnClickListener) {
        setOnClickListener { v ->
            val now = SystemClock.elapsedRealtime()
            // elapsedRealtime does not change when the wall clock is set, so the one-second gap
            // holds.
            if (now - lastClickTime >= THROTTLE_MS) {
                lastClickTime = now
                listener.onClick(v)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // This stops ticks from writing to a view that has left the window.
        cancelTimer()
        super.onDetachedFromWindow()
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    private fun reset() {
        idleText?.let { text = it }
        isEnabled = true
    }

    companion object {
        private const val COUNTDOWN_MS = 60_000L
        private const val THROTTLE_MS = 1_000L
    }
}
