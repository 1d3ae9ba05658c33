/*
 * All placement lives in one Matrix. fitImage resets it to the fitted, centred state, zoomTo
 * scales it around a focus point, and keepInView shifts it back. currentZoom is relative to the
 * fitted scale, so the matrix scale is the fit scale times currentZoom. onTouchEvent feeds both
 * gesture detectors, then pans with one finger when no pinch is running. A new drawable or a new
 * size fits the image again and resets the zoom to 1.0.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose image can be zoomed with two fingers and moved with one. At zoom 1.0 the whole
 * image fits the view, centred; the zoom stays between 1.0 and 4.0. A double tap toggles between
 * 1.0 and 2.0 unless a double-tap listener is set, which then handles double taps instead.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;

    private final Matrix matrix;
    /**
     * Scratch buffer for Matrix.getValues, reused on every change.
     */
    private final float[] matrixValues = new float[9];
    private float currentZoom = MIN_ZOOM;
    /**
     * Position of the panning finger at the last event, used for the move delta.
     */
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matrix = new Matrix();
        // MATRIX makes the view draw with the image matrix, which every change sets through
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous scale event, so it multiplies
                // currentZoom; example: 1.5 × 1.2 gives 1.8.
                zoomTo(currentZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new TapListener());
        // Usually returns early here because the view has no size yet; onSizeChanged fits the
        // image once it is laid out.
        fitImage();
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    /**
     * Zooms around the centre of the view; values outside 1.0 to 4.0 are clamped.
     */
    public void setZoom(float zoom) {
        zoomTo(zoom, getWidth() / 2f, getHeight() / 2f);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Shows the whole image centred at zoom 1.0.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // The superclass constructor sets an XML image before this class's fields exist.
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 2000×1000 image in a 1000×1000 view gets scale 0.5, is drawn 1000×500 and is
        // shifted down by 250.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        currentZoom = MIN_ZOOM;
        setImageMatrix(matrix);
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        // Clamped before the factor is taken, so at zoom 4.0 a pinch toward 4.8 gives factor 1.0
        // and no change.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        // A factor, not an absolute scale: postScale multiplies the current matrix, so any pan is
        // kept.
        float factor = zoom / currentZoom;
        currentZoom = zoom;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    /**
     * Centres an image side smaller than the view, and keeps a larger one covering the view.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            matrix.getValues(matrixValues);
            // The scale times the intrinsic size gives the drawn size; this holds because the
            // matrix only ever scales and translates.
            float dx = correction(matrixValues[Matrix.MTRANS_X],
                    drawable.getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X], getWidth());
            float dy = correction(matrixValues[Matrix.MTRANS_Y],
                    drawable.getIntrinsicHeight() * matrixValues[Matrix.MSCALE_Y], getHeight());
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    private static float correction(float offset, float contentSize, float viewSize) {
        if (contentSize <= viewSize) {
            // Content smaller than the view is moved to the centre; example: content 500 in a view
            // of 1000 at offset 100 moves by 250 − 100 = 150.
            return (viewSize - contentSize) / 2 - offset;
        }
        // Larger content may not leave a gap at the start, so a positive offset is pulled back to
        // 0.
        if (offset > 0) {
            return -offset;
        }
        // Nor may it leave a gap at the end: the offset may not go below viewSize − contentSize.
        // Example: view 1000, content 2000 and offset −1200 move by +200 to −1000.
        return Math.max(offset, viewSize - contentSize) - offset;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the panning code, so pinches and taps are
        // recognised alongside it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // No panning during a pinch or with several fingers, but the last position is
                // always updated, so the next one-finger move starts from here.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Returning true claims the whole gesture, so this view keeps receiving the moves and ups.
        return true;
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (doubleTapListener != null) {
                return doubleTapListener.onSingleTapConfirmed(event);
            }
            // Without a listener a confirmed single tap becomes a click, so a click listener on
            // the view still works.
            return performClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (doubleTapListener != null) {
                return doubleTapListener.onDoubleTap(event);
            }
            // Any zoom above 1.0 goes back to the fit; at the fit it zooms to 2.0 around the
            // tapped point.
            zoomTo(currentZoom > MIN_ZOOM ? MIN_ZOOM : 2.0f, event.getX(), event.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(event);
        }
    }
}
