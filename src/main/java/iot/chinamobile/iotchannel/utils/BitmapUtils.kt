package iot.chinamobile.iotchannel.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * 图片工具: base64 images and QR codes.
 */
object BitmapUtils {

    /**
     * This is the requested width and height in pixels; QRCodeWriter returns a larger matrix when
     * the content needs more modules.
     */
    private const val QR_SIZE = 600

    /**
     * Decodes a base64 image (a "data:image/...;base64," prefix is allowed); null when the text is
     * no image.
     */
    @JvmStatic
    fun stringToBitmap(data: String?): Bitmap? {
        if (data.isNullOrEmpty()) {
            return null
        }
        return try {
            // Without "base64," the whole text is decoded; with it, only what follows, so
            // "data:image/png;base64,AAA" decodes "AAA".
            val base64 = data.substringAfter("base64,", data)
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            // For bytes that are no image this returns null rather than throwing.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            // Base64.decode throws IllegalArgumentException on text that is not base64.
            null
        }
    }

    /**
     * A QR code of [content] (black on white, [QR_SIZE] px square); null when it cannot be encoded.
     */
    @JvmStatic
    fun createQrCodeBitmap(content: String?): Bitmap? {
        if (content.isNullOrEmpty()) {
            return null
        }
        return try {
            // MARGIN 1 keeps a one-module quiet zone instead of ZXing's default of four, so the
            // code fills more of the square.
            val hints = mapOf(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                EncodeHintType.MARGIN to 1
            )
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints)
            val width = matrix.width
            val height = matrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // matrix.get takes column then row, while the pixel array is filled row by
                    // row.
                    pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: WriterException) {
            null
        }
    }

    /**
     * A QR code of [content]; throws IllegalArgumentException when it cannot be encoded.
     */
    @JvmStatic
    fun createQrCode(content: String): Bitmap =
        createQrCodeBitmap(content) ?: throw IllegalArgumentException("cannot encode QR code: $content")
}
