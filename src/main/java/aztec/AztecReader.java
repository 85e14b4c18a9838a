package aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.DecoderResult;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Aztec codes in an image.
 *
 */
public final class AztecReader implements Reader {

  /**
   * Locates and decodes an Aztec code in an image.
   *
   * @return the result decoded from the Aztec code
   * @throws NotFoundException if an Aztec code cannot be found
   * @throws FormatException if an Aztec code cannot be decoded
   */
  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
    // Same as passing null hints, so no point callback is made.
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, FormatException {

    // One detector serves both attempts; the second attempt passes true to detect.
    Detector detector = new Detector(image.getBlackMatrix());
    AztecDetectorResult detectorResult = null;
    DecoderResult decoderResult = null;
    // The first try, without redetect, might throw either NotFound or Format.  Carry the error along in case
    // the redetect also fails.
    ResultPoint[] points = null;
    NotFoundException orignialNotFoundException = null;
    FormatException originalFormatException = null;
    try {
      detectorResult = detector.detect(false);
      points = detectorResult.getPoints();
      decoderResult = new Decoder().decode(detectorResult);
    } catch (NotFoundException e) {
      orignialNotFoundException = e;
    } catch (FormatException e) {
      originalFormatException = e;
    }

    if (decoderResult == null) {

      // Try again, this time with redetect.  Catch and rethrow any exceptions; on failure here, throw
      // the  exception from the first attempt.
      try {
        detectorResult = detector.detect(true);
        points = detectorResult.getPoints();
        decoderResult = new Decoder().decode(detectorResult);
      } catch (NotFoundException | FormatException e)  {
        // When the retry also fails, the first attempt's error is thrown. The retry's own error is
        // thrown only if the first attempt recorded none.
        if (orignialNotFoundException != null) {
          throw orignialNotFoundException;
        }
        if (originalFormatException != null) {
          throw originalFormatException;
        }
        throw e;
      }
    }


    if (hints != null) {
      // The callback gets the corner points from whichever attempt succeeded.
      ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
      if (rpcb != null) {
        for (ResultPoint point : points) {
          rpcb.foundPossibleResultPoint(point);
        }
      }
    }
    // The result timestamp is the current wall-clock time in milliseconds.
    Result result = new Result(decoderResult.getText(),
        decoderResult.getRawBytes(), decoderResult.getNumBits(), points, BarcodeFormat.AZTEC, System.currentTimeMillis());
    List<byte[]> byteSegments = decoderResult.getByteSegments();
    // Metadata is added only for values the decoder supplied, so absent keys mean null from the
    // decoder.
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }


}
