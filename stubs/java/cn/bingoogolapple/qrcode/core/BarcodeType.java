// Stand-in for BGAQRCode's BarcodeType (not served): which codes the scanner view decodes.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    /** Every format zxing reads. */
    ALL,
    /** QR codes only. */
    ONLY_QR_CODE,
    /** The formats given by the caller's decode hints. */
    CUSTOM
}
