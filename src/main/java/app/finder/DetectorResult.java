package app.finder;

import java.util.List;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

/**
 * Result of {@link PatternDetector}: the searched matrix and the pattern points found in it.
 */
public final class DetectorResult {
    /**
     * Matrix the points were found in
     */
    private final BitMatrix matrix;
    /**
     * Each array has the eight slots filled by placeSlots. A slot is null where its pattern was
     * not found.
     */
    private final List<ResultPoint[]> points;

    public DetectorResult(BitMatrix matrix, List<ResultPoint[]> points) {
        this.matrix = matrix;
        this.points = points;
    }

    
    public BitMatrix getMatrix() {
        return matrix;
    }

    public List<ResultPoint[]> getPoints() {
        return points;
    }
}
