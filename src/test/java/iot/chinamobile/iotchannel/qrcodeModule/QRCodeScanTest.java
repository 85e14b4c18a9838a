/*
 * Tests the scan screen and the two hand-input screens by what they return under result_qrcode.
 * Each scanner test opens QRCodeScanActivity with a mode in intent_data. It draws a code with
 * zxing's MultiFormatWriter into a luminance buffer and passes it to the ZXingView's
 * onPreviewFrame, as a camera would. Whether the activity finishes shows whether the code was
 * accepted. setUp grants the camera permission before any screen is built.
 */
package iot.chinamobile.iotchannel.qrcodeModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnActivity;
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnSingleActivity;
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity;
import java.util.EnumMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The scanner (QR, 1D and auto modes) and hand input of serials, as the order screens open them
 * for a result under "result_qrcode". Frames are drawn with zxing's writers and handed to the view.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Granted before the scanner is built, so the activity starts with the camera permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void qrModeReturnsTheScannedSerialsOnce() throws Exception {
        QRCodeScanActivity scan = scanner(QRCodeScanActivity.Companion.getMODE_QRCODE());
        assertEquals(View.GONE, scan.findViewById(R.id.rl_oneStripeCode).getVisibility());
        // The payload mixes a full-width comma, a newline and a repeated serial. The result is the
        // two distinct serials joined by plain commas in first-seen order: "869001，869002\n869001"
        // becomes "869001,869002".
        hand(scan, frame("869001，869002\n869001", BarcodeFormat.QR_CODE, 240, 240));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("869001,869002", shadowOf(scan).getResultIntent().getStringExtra("result_qrcode"));
    }

    @Test
    public void barcodeModeReadsOneDimensionalCodesOnly() throws Exception {
        QRCodeScanActivity scan = scanner(QRCodeScanActivity.Companion.getMODE_BARCODE());
        assertEquals(View.GONE, scan.findViewById(R.id.rl_qrcode).getVisibility());
        // Barcode mode does not accept a QR frame, so the activity keeps running until the
        // CODE_128 frame arrives.
        hand(scan, frame("869001", BarcodeFormat.QR_CODE, 240, 240));
        assertFalse(scan.isFinishing());
        hand(scan, frame("SN20261212007", BarcodeFormat.CODE_128, 480, 120));
        assertTrue(scan.isFinishing());
        assertEquals("SN20261212007", shadowOf(scan).getResultIntent().getStringExtra("result_qrcode"));
    }

    @Test
    public void autoModeScansBarcodesUntilQrIsChosen() throws Exception {
        // The order screens pass MODE_AUTO (or nothing): both choices are offered, 1D first.
        QRCodeScanActivity scan = scanner(QRCodeScanActivity.Companion.getMODE_AUTO());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.rl_qrcode).getVisibility());
        hand(scan, frame("869001", BarcodeFormat.QR_CODE, 240, 240));
        assertFalse(scan.isFinishing());
        // A blank code is skipped and scanning goes on.
        scan.onScanQRCodeSuccess("  ");
        assertFalse(scan.isFinishing());
        // Clicking rl_qrcode switches auto mode to QR, after which a QR frame is accepted. A ';'
        // also separates serials, so "869001;869003" returns "869001,869003".
        scan.findViewById(R.id.rl_qrcode).performClick();
        hand(scan, frame("869001;869003", BarcodeFormat.QR_CODE, 240, 240));
        assertTrue(scan.isFinishing());
        assertEquals("869001,869003", shadowOf(scan).getResultIntent().getStringExtra("result_qrcode"));
    }

    @Test
    public void handInputOfSeveralOrOneSerial() throws Exception {
        HandInputSnActivity many = Robolectric.buildActivity(HandInputSnActivity.class, new Intent(app, HandInputSnActivity.class)).setup().get();
        many.findViewById(R.id.btn_ok).performClick();
        assertEquals("请录入串码或条码", ShadowToast.getTextOfLatestToast());
        assertFalse(many.isFinishing());
        ((EditText) many.findViewById(R.id.inputSn)).setText("869001,869002；869001\n869003");
        many.findViewById(R.id.btn_ok).performClick();
        assertTrue(many.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(many).getResultCode());
        assertEquals("869001,869002,869003", shadowOf(many).getResultIntent().getStringExtra("result_qrcode"));

        HandInputSnSingleActivity one = Robolectric.buildActivity(HandInputSnSingleActivity.class, new Intent(app, HandInputSnSingleActivity.class)).setup().get();
        ((EditText) one.findViewById(R.id.inputSn)).setText("   ");
        one.findViewById(R.id.btn_ok).performClick();
        assertFalse(one.isFinishing());
        ((EditText) one.findViewById(R.id.inputSn)).setText("869001;869002");
        one.findViewById(R.id.btn_ok).performClick();
        assertTrue(one.isFinishing());
        assertEquals("869001", shadowOf(one).getResultIntent().getStringExtra("result_qrcode"));
    }

    /**
     * Opens the scanner with the given mode as the int extra intent_data. The mode values come
     * from the activity's companion getters.
     */
    private QRCodeScanActivity scanner(int mode) {
        Intent open = new Intent(app, QRCodeScanActivity.class).putExtra("intent_data", mode);
        return Robolectric.buildActivity(QRCodeScanActivity.class, open).setup().get();
    }

    /** Hands a camera frame to the scanner view, as the camera does. */
    private static void hand(QRCodeScanActivity scan, Frame frame) {
        ZXingView view = scan.findViewById(R.id.zxingView);
        // The frame is delivered on the test thread. The tests check isFinishing straight after
        // this call, without idling the looper.
        view.onPreviewFrame(frame.luminance, frame.width, frame.height);
    }

    /** A camera frame (its luminance plane) showing the code, drawn by zxing's writer. */
    private static Frame frame(String text, BarcodeFormat format, int width, int height) throws Exception {
        // UTF-8 is set as the character set so that the full-width separators are encoded as
        // given.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Width and height are read back from the matrix rather than taken from the arguments. The
        // luminance array is then sized from them.
        BitMatrix m = new MultiFormatWriter().encode(text, format, width, height, hints);
        Frame f = new Frame();
        f.width = m.getWidth();
        f.height = m.getHeight();
        f.luminance = new byte[f.width * f.height];
        for (int j = 0; j < f.height; j++) {
            // Row-major, one byte per module, index j * width + i. Dark modules become 0 and light
            // ones 255, so a 240×240 QR frame fills 57,600 bytes.
            for (int i = 0; i < f.width; i++) f.luminance[j * f.width + i] = (byte) (m.get(i, j) ? 0 : 255);
        }
        return f;
    }

    /**
     * Holds a frame's luminance plane and its size. Only frame fills it, and only hand reads it.
     */
    private static final class Frame {
        byte[] luminance;
        int width;
        int height;
    }
}
