/*
 * Hosts a Flutter screen and answers calls that the Dart side sends over the application's shared
 * method channel. The handler is installed in onCreate: "dismiss" and "orderList" reply with their
 * own name and close the activity, while "scan" opens the QR scanner. The "scan" reply is parked
 * in pendingResult until onActivityResult delivers the scanned codes, or an empty list, back to
 * Flutter.
 */
package iot.chinamobile.iotchannel.homeModule.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obnofen.api.util.StringUtils
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity

class MyFlutterActivity: FlutterActivity() {
    /**
     * Holds the Flutter reply for the latest "scan" call between starting the scanner and
     * receiving its result in onActivityResult.
     */
    private var pendingResult: MethodChannel.Result? = null

    companion object {
        /**
         * The builders take this subclass's class, so the intents they build open
         * MyFlutterActivity, with its channel handler, rather than a plain FlutterActivity.
         */
        fun withCachedEngine(engineId: String): CachedEngineBuilder {
            return CachedEngineBuilder(MyFlutterActivity::class.java, engineId)
        }

        fun withNewEngine(): NewEngineBuilder {
            return NewEngineBuilder(MyFlutterActivity::class.java)
        }
    }

    /**
     * The !! makes a null activityClass throw NullPointerException at construction.
     */
    class NewEngineBuilder(activityClass: Class<out FlutterActivity>?) :
        FlutterActivity.NewEngineIntentBuilder(activityClass!!)

    class CachedEngineBuilder(activityClass: Class<out FlutterActivity>, engineId: String) :
        FlutterActivity.CachedEngineIntentBuilder(activityClass, engineId)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /**
         * A cancelled scan replies with an empty list, as an empty scan result does.
         */
        if (resultCode != Activity.RESULT_OK) {
            // A non-OK result for any other request code returns without replying to anything.
            if (requestCode == Constact.REQUEST_QRCODE) {
                pendingResult?.success(ArrayList<String>())
            }
            return
        }
        when (requestCode) {
            // REQUEST_QRCODE matches the request code used for the scanner in onCreate.
            Constact.REQUEST_QRCODE -> {
                val resultString = data?.getStringExtra("result_qrcode")
                if (StringUtils.isEmpty(resultString)) {
                    pendingResult?.success(ArrayList<String>())
                }else {
                    // The extra is split on commas without trimming, so "A1,B2" yields ["A1",
                    // "B2"].
                    pendingResult?.success(resultString?.split(","))
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A channel keeps one handler, so each creation of this activity replaces whatever handler
        // was set on the shared channel before.
        MyApplication.instance.methodChannel.setMethodCallHandler { call, result ->
            when(call.method) {
                "dismiss" -> {
                    // The reply is sent before finish() so the Dart caller gets its answer while
                    // the activity still exists.
                    result.success("dismiss")
                    finish()
                }

                "orderList" -> {
                    result.success("orderList")
                    finish()
                }

                "scan" -> {
                    pendingResult = result
                    val intent = Intent(this, QRCodeScanActivity::class.java)
                    intent.putExtra("intent_data", QRCodeScanActivity.MODE_AUTO)
                    startActivityForResult(intent, Constact.REQUEST_QRCODE)
                }

            }
        }
    }
}
