package app.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Writer;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** PatternDetector on a PDF417 code drawn by ZXing's writer. */
public class PatternDetectorTest {

    private static BinaryBitmap image(BitMatrix code) {
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                pixels[y * code.getWidth() + x] = code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
    }

    private static void assertPoint(String what, int x, int y, ResultPoint point) {
        assertEquals(what + " x", x, point.getX(), 0f);
        assertEquals(what + " y", y, point.getY(), 0f);
    }

    @Test
    public void findsTheStartAndStopPatternCornersOfAPdf417Code() throws Exception {
        BitMatrix code = new PDF417Writer().encode("TICKET 1234567890", BarcodeFormat.PDF_417, 400, 200,
                Collections.singletonMap(EncodeHintType.MARGIN, 20));
        // left, top, width, height of the printed code; the start pattern opens with a bar of 8 modules
        int[] box = code.getEnclosingRectangle();
        int left = box[0], top = box[1], right = box[0] + box[2], bottom = box[1] + box[3] - 1;
        int module = 0;
        while (code.get(left + module, top)) {
            module++;
        }
        module /= 8;

        DetectorResult result = PatternDetector.detect(image(code), null, false);

        List<ResultPoint[]> found = result.getPoints();
        assertEquals(1, found.size());
        ResultPoint[] p = found.get(0);
        assertTrue(module > 0);
        // start pattern (17 modules) on the left, stop pattern (18 modules) on the right
        assertPoint("start, top left", left, top, p[0]);
        assertPoint("start, top right", left + 17 * module, top, p[4]);
        assertPoint("start, bottom left", left, bottom, p[1]);
        assertPoint("start, bottom right", left + 17 * module, bottom, p[5]);
        assertPoint("stop, top left", right - 18 * module, top, p[6]);
        assertPoint("stop, top right", right, top, p[2]);
        assertPoint("stop, bottom left", right - 18 * module, bottom, p[7]);
        assertPoint("stop, bottom right", right, bottom, p[3]);
    }

    @Test
    public void anUpsideDownCodeIsFoundOnTheTurnedMatrixAndABlankImageGivesNoPoints() throws Exception {
        BitMatrix code = new PDF417Writer().encode("TICKET 1234567890", BarcodeFormat.PDF_417, 400, 200,
                Collections.singletonMap(EncodeHintType.MARGIN, 20));
        BitMatrix turned = code.clone();
        turned.rotate180();

        DetectorResult result = PatternDetector.detect(image(turned), null, false);

        assertEquals(1, result.getPoints().size());
        assertEquals(code, result.getMatrix());
        assertEquals(code.getEnclosingRectangle()[0], result.getPoints().get(0)[0].getX(), 0f);

        BitMatrix blank = new BitMatrix(400, 200);
        assertTrue(PatternDetector.detect(image(blank), null, false).getPoints().isEmpty());
    }
}
