package app.finder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

/**
 * Finds start and stop bar patterns in a bit matrix and returns their corner points.
 */
public final class PatternDetector {

    /**
     * Result slots for the points of the start pattern.
     */
    private static final int[] startSlotIndexes = new int[]{0, 4, 1, 5};
    /**
     * Result slots for the points of the stop pattern.
     */
    private static final int[] stopSlotIndexes = new int[]{6, 2, 7, 3};

    /**
     * Relative bar and space widths of the start pattern.
     */
    private static final int[] startPatternWidths = new int[]{8, 1, 1, 1, 1, 1, 1, 3};
    /**
     * Relative bar and space widths of the stop pattern.
     */
    private static final int[] stopPatternWidths = new int[]{7, 1, 1, 3, 1, 1, 1, 2, 1};

    /**
     * Copies the four points of one side pattern into the eight-slot result. indexes and
     * sidePoints must both hold four entries.
     */
    private static void placeSlots(final ResultPoint[] slots, final ResultPoint[] sidePoints, final int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            slots[indexes[i]] = sidePoints[i];
        }
    }

    /**
     * Collects one eight-slot array per hit, scanning from the top. With more false it stops at
     * the first hit. Otherwise it keeps searching rightwards on the hit's row, then below
     * everything found so far.
     */
    private static List<ResultPoint[]> findPatternRows(boolean more, BitMatrix matrix) {
        List<ResultPoint[]> points = new ArrayList<>();

        int y = 0;
        int startX = 0;
        boolean found = false;
        while (y < matrix.getHeight()) {
            ResultPoint[] patterns = findAllPatterns(matrix, y, startX);

            if (patterns[0] != null || patterns[3] != null) {
                points.add(patterns);

                if (more) {
                    // patterns[4] is only read when no stop pattern was found. In that case the
                    // start pattern was found, so patterns[4] is set.
                    if (patterns[2] != null) {
                        startX = (int) patterns[2].getX();
                        y = (int) patterns[2].getY();
                    } else {
                        startX = (int) patterns[4].getX();
                        y = (int) patterns[4].getY();
                    }
                    found = true;
                    continue;
                }
                break;
            }

            // If nothing was found now or on the previous pass, the search is over. An image
            // without patterns gives an empty list.
            if (!found) {
                break;
            }

            // Search again from the first column, below the lowest pattern found so far
            for (ResultPoint[] rowPoints : points) {
                if (rowPoints[1] != null) {
                    y = (int) Math.max(y, rowPoints[1].getY());
                }
                if (rowPoints[3] != null) {
                    y = Math.max(y, (int) rowPoints[3].getY());
                }
            }
            y += 5;
            found = false;
            startX = 0;
        }
        return points;
    }

    public static DetectorResult detect(BinaryBitmap codes, Map<DecodeHintType, ?> hints, boolean multiple) throws NotFoundException {
        BitMatrix matrix = codes.getBlackMatrix();

        List<ResultPoint[]> points = findPatternRows(multiple, matrix);

        // Nothing found: search again on a transformed copy of the matrix.
        if (points.isEmpty()) {
            // The points then refer to this transformed matrix, which is the one the result
            // carries.
            matrix = matrix.clone();
            matrix.rotate180();
            points = findPatternRows(multiple, matrix);
        }

        return new DetectorResult(matrix, points);
    }

    /**
     * Searches the rows from {@code y} downwards for {@code pattern} starting at column {@code x},
     * then follows the pattern further down.
     *
     * @return start and end points of the pattern on its first and last row;
     * all null if it spans fewer than ten rows
     */
    private static ResultPoint[] findSidePattern(BitMatrix image, final int maxY, final int width, int y, int x, int[] pattern) {
        boolean found = false;
        ResultPoint[] result = new ResultPoint[4];

        final int[] counters = new int[pattern.length];
        final int paddingPixel = 5;
        int[] edge;

        while (y < maxY) {
            edge = scanRunPattern(image, x, y, width, false, pattern, counters);

            if (edge != null) {
                // Move up to the first row that still matches
                int bestY = y;
                while (bestY > 0) {
                    int newBestY = bestY - 1;
                    int[] newEdge = scanRunPattern(image, x, newBestY, width, false, pattern, counters);
                    if (newEdge != null) {
                        bestY = newBestY;
                        edge = newEdge;
                    } else {
                        break;
                    }
                }
                y = bestY;

                result[0] = new ResultPoint(edge[0], y);
                result[1] = new ResultPoint(edge[1], y);
                found = true;
                break;
            }

            y = y + paddingPixel;
        }

        // When nothing matched, y has reached maxY, so stopY - y is 1 and the check below clears
        // the result.
        int stopY = y + 1;
        if (found) {
            int[] start = new int[]{(int) result[0].getX(), (int) result[1].getX()};

            // Follow the pattern down; stop after more than 25 consecutive rows without a match
            int lastRange = 0;
            for (; stopY < maxY; stopY++) {
                edge = scanRunPattern(image, start[0], stopY, width, false, pattern, counters);

                // A row counts only if both ends lie within four pixels of the previous match.
                // start then follows the accepted edge, so slow drift is tolerated.
                if (edge != null && Math.abs(start[0] - edge[0]) < paddingPixel && Math.abs(start[1] - edge[1]) < paddingPixel) {
                    start = edge;
                    lastRange = 0;
                } else {
                    if (lastRange > 25) {
                        break;
                    }
                    lastRange++;
                }
            }
            // This goes back to the last matching row. Example: last match at 100 and misses at
            // 101 to 126 give a break at 127 with lastRange 26, and 127 - 27 = 100.
            stopY -= lastRange + 1;
            result[2] = new ResultPoint(start[0], stopY);
            result[3] = new ResultPoint(start[1], stopY);
        }
        // A first-to-last distance under ten rows is discarded, e.g. first row 40 and last row 49.
        if (stopY - y < 10) {
            Arrays.fill(result, null);
        }
        return result;
    }

    private static ResultPoint[] findAllPatterns(BitMatrix image, int y, int x) {
    	int maxY = image.getHeight();
        int width = image.getWidth();
       
        ResultPoint[] result = new ResultPoint[8];

        ResultPoint[] sidePoints = findSidePattern(image, maxY, width, y, x, startPatternWidths);
        placeSlots(result, sidePoints, startSlotIndexes);
        // Search for the stop pattern from the end of the start pattern's first row
        if (result[4] != null) {
        	x = (int) result[4].getX();
        	y = (int) result[4].getY();
        }
        sidePoints = findSidePattern(image, maxY, width, y, x, stopPatternWidths);
        placeSlots(result, sidePoints, stopSlotIndexes);

        return result;
    }

    /**
     * Looks for {@code pattern} in row {@code y}, starting at column {@code from}.
     *
     * @return start and end column of the match, or null
     */
    private static int[] scanRunPattern(BitMatrix image, int from, int y, int width, boolean white, int[] pattern, int[] counters) {
        // counters is shared by all calls of one search, so it is cleared first.
        Arrays.fill(counters, 0, counters.length, 0);
        int patternLength = pattern.length;
        int stepsBack = 0;
        // Step left over set pixels, at most three
        while (from > 0 && stepsBack < 3 && image.get(from, y)) {
            stepsBack++;
            from--;
        }
        
        // pixel is the value that ends the current run. With white false, even counters hold set
        // runs and odd ones unset runs.
        boolean pixel = white;
        int stripedCounter = 0;
        int patternStart = from;
        int x = from;
        for (; x < width; x++) {
            if (image.get(x, y) != pixel) {
                counters[stripedCounter]++;
            } else {
                // All runs are counted and a new run begins, so the window is tested. On a miss,
                // the first bar and space are dropped and the window slides left by two, which
                // keeps even counters on set runs.
                if (stripedCounter == patternLength - 1) {
                    if (patternError(counters, pattern, 0.8f) < 0.42f) {
                        int[] result = new int[2];
                        result[0] = patternStart;
                        // x is the first pixel after the pattern, not its last one.
                        result[1] = x;
                        return result;
                    }
                    patternStart += counters[0] + counters[1];

                    System.arraycopy(counters, 2, counters, 0, stripedCounter - 1);
                    counters[stripedCounter - 1] = 0;
                    counters[stripedCounter] = 0;
                    stripedCounter--;
                } else {
                    stripedCounter++;
                }
                counters[stripedCounter] = 1;
                pixel = !pixel;
            }
        }
        // A pattern whose last run reaches the row end is still accepted, and its end is then the
        // last column.
        if (stripedCounter == patternLength - 1 && patternError(counters, pattern, 0.8f) < 0.42f) {
            int[] result = new int[2];
            result[0] = patternStart;
            result[1] = x - 1;
            return result;
        }

        return null;
    }
    
    private static float patternError(int[] pixelsLengths, int[] pattern, float maxIndividualVariance) {
        int numPixels = pixelsLengths.length;
        float unitBarWidth;

        int totalPatternSize = 0;
        int totalPixelSize = 0;
        for (int i = 0; i < numPixels; i++) {
            totalPixelSize += pixelsLengths[i];
            totalPatternSize += pattern[i];
        }
        // Each module needs at least one pixel.
        if (totalPixelSize < totalPatternSize) {
            return Float.POSITIVE_INFINITY;
        }
        // Example: the start pattern is 17 modules. 34 counted pixels give a unit of 2, so each
        // run may be off by at most 1.6 pixels.
        unitBarWidth = (float) totalPixelSize / totalPatternSize;
        maxIndividualVariance *= unitBarWidth;

        float totalVariance = 0.0f;
        for (int x = 0; x < numPixels; x++) {

            int counter = pixelsLengths[x];
            float scaledPattern = pattern[x] * unitBarWidth;
            float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
            if (variance > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        // This is the mean deviation per pixel. Callers accept values below 0.42.
        return totalVariance / totalPixelSize;
    }
}
