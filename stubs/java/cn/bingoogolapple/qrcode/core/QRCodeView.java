// Stand-in for BGAQRCode's QRCodeView (not served): a camera scanner view. This stand-in opens no
// camera; it keeps the scanner's state (camera started, spotting, flashlight, barcode or QR style)
// and decodes the frames or pictures handed to it, reporting each result through the Delegate the
// screen sets.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    protected BarcodeType mBarcodeType = BarcodeType.ALL;
    private boolean cameraStarted;
    private boolean spotAble;
    private boolean flashlightOpened;
    private boolean barcodeStyle;
    private boolean scanRectShown;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * This stub only sets a flag, where the library's QRCodeView opens the camera and starts its
     * preview.
     */
    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        flashlightOpened = false;
        cameraStarted = false;
    }

    /** Starts the camera if needed, shows the scan box and decodes the frames that follow. */
    public void startSpotAndShowRect() {
        if (!cameraStarted) {
            startCamera();
        }
        scanRectShown = true;
        spotAble = true;
    }

    public void stopSpotAndHiddenRect() {
        spotAble = false;
        scanRectShown = false;
    }

    public void openFlashlight() {
        flashlightOpened = cameraStarted;
    }

    public void closeFlashlight() {
        flashlightOpened = false;
    }

    public void changeToScanBarcodeStyle() {
        barcodeStyle = true;
    }

    public void changeToScanQRCodeStyle() {
        barcodeStyle = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * A camera preview frame (NV21 / YUV, luminance plane first). Decoded only while spotting;
     * the first result stops spotting and goes to the delegate.
     */
    public void onPreviewFrame(byte[] data, int width, int height) {
        if (!spotAble || data == null) {
            return;
        }
        handleResult(processData(data, width, height));
    }

    /** Decodes a picture, as the library does for an image chosen from the gallery. */
    public void decodeQRCode(Bitmap bitmap) {
        handleResult(bitmap == null ? null : processBitmapData(bitmap));
    }

    private void handleResult(String result) {
        if (result == null) {
            return;
        }
        spotAble = false;
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    /** The decoded text of a luminance frame, or null when no code is found. */
    protected abstract String processData(byte[] data, int width, int height);

    /** The decoded text of a picture, or null when no code is found. */
    protected abstract String processBitmapData(Bitmap bitmap);
}
