/*
 * Turns a finger drag over a 3x3 grid into an ordered list of cell indexes 0 to 8, which
 * getPatternString reports as the digits 1 to 9. onTouchEvent fills that list from every touch
 * sample and keeps the latest finger position. onDraw reads both to draw the joining lines, a
 * trailing line to the finger while a drag is on, and the dots. The grid is the largest square
 * that fits inside the padding, centred along the longer side. The listener gets no data: it reads
 * getPatternString after it fires and calls clearPattern to reset.
 */
package net.valdeza.turunjoukkoliikenne.pattern;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots that the user connects by dragging a finger across them. The cells are
 * numbered "1" to "9" row by row from the top left, so a drag along the top row gives "123".
 * Each cell counts once per drag. The listener hears when the finger lifts.
 */
public class PatternView extends View {

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private static final int GRID_SIZE = 3;
    /**
     * A cell is hit when the finger is this share of the cell size away from its centre, or closer.
     */
    private static final float HIT_RADIUS = 0.35f;

    /**
     * Cell indexes 0 to 8 in touch order, never repeated; addCellAt fills it, and onDraw and
     * getPatternString read it.
     */
    private final List<Integer> selectedCells = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener listener;
    private float touchX;
    private float touchY;
    /**
     * True between finger down and finger up; only then is the line from the last cell to the
     * finger drawn.
     */
    private boolean drawing = false;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.GRAY);
        selectedPaint.setColor(Color.rgb(0x1E, 0x66, 0xC8));
        linePaint.setColor(Color.rgb(0x1E, 0x66, 0xC8));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // 8dp in pixels, for example 16 px at density 2.0.
        linePaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    /**
     * The cells of the last drag in the order they were touched, e.g. "159"; empty when none.
     */
    public String getPatternString() {
        StringBuilder pattern = new StringBuilder();
        for (int cell : selectedCells) {
            // Appends the index plus one as an int, so cell 0 gives 1 and every cell gives one
            // digit.
            pattern.append(cell + 1);
        }
        return pattern.toString();
    }

    public void clearPattern() {
        selectedCells.clear();
        // Also ends drawing, so no trailing line is left pointing at the last touch point.
        drawing = false;
        invalidate();
    }

    private float cellSize() {
        // Side of one cell, taken from the smaller inner dimension: a 300 x 450 view without
        // padding gives 100.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / (float) GRID_SIZE;
    }

    private float centerX(int cell) {
        float gridWidth = cellSize() * GRID_SIZE;
        // Centres the square grid horizontally when the width is the longer side.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - gridWidth) / 2;
        return left + (cell % GRID_SIZE + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        float gridHeight = cellSize() * GRID_SIZE;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - gridHeight) / 2;
        // In the 300 x 450 example, top is (450 - 300) / 2 = 75, so cell 4 sits at y 75 + 1.5 *
        // 100 = 225 and at x 150.
        return top + (cell / GRID_SIZE + 0.5f) * cellSize();
    }

    /**
     * Adds the cell under the point, if any and not yet in the pattern.
     */
    private void addCellAt(float x, float y) {
        // 35% of a cell is 35 px for 100 px cells. Two radii stay below the 100 px distance
        // between centres, so at most one cell can match a point, and a point between the circles
        // matches none.
        float radius = cellSize() * HIT_RADIUS;
        for (int cell = 0; cell < GRID_SIZE * GRID_SIZE; cell++) {
            float dx = x - centerX(cell);
            float dy = y - centerY(cell);
            if (dx * dx + dy * dy <= radius * radius && !selectedCells.contains(cell)) {
                selectedCells.add(cell);
                return;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes nothing and leaves the current pattern as it is.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new drag starts a new pattern. Returning true below keeps the MOVE and UP
                // events coming to this view.
                selectedCells.clear();
                drawing = true;
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE batches the samples taken since the last event; checking each one keeps a
                // quick swipe from skipping a cell it crossed only between two reported points.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                // The pattern stays selected after the finger lifts, so the listener can read it.
                drawing = false;
                invalidate();
                if (listener != null) {
                    listener.onPatternDetected();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture gives no pattern and no listener call.
                clearPattern();
                return true;
            default:
                // Other actions, such as extra fingers, are consumed without a redraw.
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = cellSize();
        // The size is zero or less before layout, or when the padding leaves no room; then there
        // is nothing to draw.
        if (size <= 0) {
            return;
        }
        // Lines are drawn before dots, so the dots cover the line ends.
        for (int i = 1; i < selectedCells.size(); i++) {
            int from = selectedCells.get(i - 1);
            int to = selectedCells.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
        }
        if (drawing && !selectedCells.isEmpty()) {
            int last = selectedCells.get(selectedCells.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        for (int cell = 0; cell < GRID_SIZE * GRID_SIZE; cell++) {
            boolean selected = selectedCells.contains(cell);
            // Selected dots have a radius of 15% of a cell and others 10%, which is 15 px against
            // 10 px for 100 px cells.
            canvas.drawCircle(centerX(cell), centerY(cell), size * (selected ? 0.15f : 0.1f),
                    selected ? selectedPaint : dotPaint);
        }
    }
}
