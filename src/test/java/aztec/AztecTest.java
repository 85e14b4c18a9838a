/*
 * Round-trips a serial string through AztecWriter and AztecReader, and checks that each refuses
 * input it cannot handle. Each matrix from the writer becomes a black-on-white image with a 20 px
 * white margin before it is read.
 */
package aztec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import iot.chinamobile.iotchannel.TestBackend;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An Aztec code written by AztecWriter and read back by AztecReader, over zxing. */
@RunWith(RobolectricTestRunner.class)
public class AztecTest {
    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @Test
    public void writtenCodeReadsBack() throws Exception {
        String serial = "SN-864512043305117,ORDER-20261212-0001";
        // A 240×240 request yields a matrix of exactly that width.
        BitMatrix code = new AztecWriter().encode(serial, BarcodeFormat.AZTEC, 240, 240);
        assertEquals(240, code.getWidth());
        Result read = new AztecReader().decode(bitmap(code));
        assertEquals(serial, read.getText());
        assertEquals(BarcodeFormat.AZTEC, read.getBarcodeFormat());

        // More layers make a bigger symbol of the same text.
        BitMatrix small = new AztecWriter().encode(serial, BarcodeFormat.AZTEC, 0, 0);
        BitMatrix strong = new AztecWriter().encode(serial, BarcodeFormat.AZTEC, 0, 0,
                Collections.singletonMap(EncodeHintType.AZTEC_LAYERS, 12));
        assertTrue(strong.getWidth() > small.getWidth());
        BitMatrix strongDrawn = new AztecWriter().encode(serial, BarcodeFormat.AZTEC, 300, 300,
                Collections.singletonMap(EncodeHintType.AZTEC_LAYERS, 12));
        assertEquals(serial, new AztecReader().decode(bitmap(strongDrawn)).getText());
    }

    @Test
    public void otherFormatsAndBlankImagesAreRefused() {
        // The writer accepts only BarcodeFormat.AZTEC, and an all-white image holds no symbol for
        // the reader to find.
        assertThrows(IllegalArgumentException.class, () -> new AztecWriter().encode("x", BarcodeFormat.QR_CODE, 100, 100));
        assertThrows(NotFoundException.class, () -> new AztecReader().decode(bitmap(new BitMatrix(120, 120))));
    }

    /** The matrix as a black-on-white image with a quiet zone. */
    private static BinaryBitmap bitmap(BitMatrix m) {
        // A white margin of 20 px on each side, the quiet zone a printed code would have.
        int pad = 20;
        int w = m.getWidth() + 2 * pad, h = m.getHeight() + 2 * pad;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Black only inside the matrix area where its bit is set. Pixels are stored row by
                // row at y × w + x.
                boolean black = x >= pad && y >= pad && x < pad + m.getWidth() && y < pad + m.getHeight() && m.get(x - pad, y - pad);
                pixels[y * w + x] = black ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }
}
