package co.in.telvotia.app.olx.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that fits its image to the view and lets the user pinch between 1x and 4x of that
 * fit. While the image is larger than the view it can be dragged, but never past its edges.
 */
public class TouchImageView extends AppCompatImageView {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    private float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private PointF last = new PointF();
    private int mode = NONE;

    // Zoom relative to the fitted image, and the fitted image's size on screen.
    private float saveScale = 1f;
    private float origWidth, origHeight;
    private int viewWidth, viewHeight;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Setting a bitmap of a new size requests a layout, so a newly loaded image is fitted here.
        // A zoomed image keeps its matrix.
        if (saveScale == 1f) {
            fitImage();
        }
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        float scale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);

        origWidth = scale * imageWidth;
        origHeight = scale * imageHeight;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(current);
                mode = DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float dx = dragDelta(current.x - last.x, viewWidth, origWidth * saveScale);
                    float dy = dragDelta(current.y - last.y, viewHeight, origHeight * saveScale);
                    matrix.postTranslate(dx, dy);
                    fixTranslation();
                    last.set(current);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }

        setImageMatrix(matrix);
        invalidate();
        return true;
    }

    /**
     * Lets a parent ViewPager turn the page unless the zoomed image can still move that way.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        matrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        float contentWidth = origWidth * saveScale;
        if (contentWidth <= viewWidth) {
            return false;
        }
        if (direction < 0) {
            return x < 0;
        }
        return x + contentWidth > viewWidth;
    }

    /**
     * Drags only along an axis where the image is larger than the view.
     */
    private float dragDelta(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0 : delta;
    }

    /**
     * Moves the image back so it does not leave a gap at an edge it is larger than, and stays
     * inside the view along an axis where it is smaller.
     */
    private void fixTranslation() {
        matrix.getValues(values);
        float fixX = fixTrans(values[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
        float fixY = fixTrans(values[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    private float fixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > maxTrans) {
            return maxTrans - trans;
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            float oldScale = saveScale;
            saveScale *= factor;
            if (saveScale > MAX_SCALE) {
                saveScale = MAX_SCALE;
                factor = MAX_SCALE / oldScale;
            } else if (saveScale < MIN_SCALE) {
                saveScale = MIN_SCALE;
                factor = MIN_SCALE / oldScale;
            }

            // While the image still fits the view it zooms about the centre, after that about the
            // fingers.
            if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight) {
                matrix.postScale(factor, factor, viewWidth / 2f, viewHeight / 2f);
            } else {
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            }
            fixTranslation();
            return true;
        }
    }
}
