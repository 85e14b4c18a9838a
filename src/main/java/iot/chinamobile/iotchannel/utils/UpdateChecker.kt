package iot.chinamobile.iotchannel.utils

import android.app.Activity
import com.tencent.bugly.beta.Beta

/**
 * 版本更新检查 (Bugly upgrade, set up by Bugly.init in MyApplication).
 */
class UpdateChecker(private val activity: Activity) {

    /**
     * [manual] is true when the user asked for the check: Bugly then also tells when the app is
     * already up to date. An available upgrade is shown in Bugly's dialog either way.
     */
    fun checkVersion(manual: Boolean) {
        // Once the activity is finishing the check is skipped, so Bugly's upgrade dialog is never
        // opened over a closing screen.
        if (activity.isFinishing) {
            return
        }
        Beta.checkUpgrade(manual, false)
    }
}
