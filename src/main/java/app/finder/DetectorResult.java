package app.finder;

import java.util.List;

import a6.b_2;
import s5.q_2;

/**
 * Result of {@link PatternDetector}: the searched matrix and the pattern points found in it.
 */
public final class DetectorResult {
    /**
     * Matrix the points were found in
     */
    private final b_2 matrix;
    /**
     * Each array has the eight slots filled by placeSlots. A slot is null where its pattern was
     * not found.
     */
    private final List<q_2[]> points;

    public DetectorResult(b_2 matrix, List<q_2[]> points) {
        this.matrix = matrix;
        this.points = points;
    }

    
    public b_2 getMatrix() {
        return matrix;
    }

    public List<q_2[]> getPoints() {
        return points;
    }
}
