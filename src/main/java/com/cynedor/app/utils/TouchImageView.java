/*
 * Adds pinch zoom and panning to an ImageView. A ScaleGestureDetector and a GestureDetector both
 * read every touch and edit one shared Matrix, while scale tracks the zoom relative to how the
 * image was first shown. Before the first gesture the view keeps its own scale type; startMatrix
 * then takes over from that exact picture, and fixTranslation runs after each change to pull the
 * image back against the view's edges.
 */
package com.cynedor.app.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片，单击时通过 DissDialogInterface 回调 -1（关闭所在的对话框）
 */
public class TouchImageView extends ImageView {

    public interface DissDialogInterface {
        void dissDialog(int flag);
    }

    private static final float MAX_SCALE = 4f;

    private DissDialogInterface dissDialogInterface;
    private Matrix matrix = new Matrix();
    /**
     * A value of 1 means the size the image had when startMatrix took over; the value is kept
     * between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setDissDialogInterface(DissDialogInterface dissDialogInterface) {
        this.dissDialogInterface = dissDialogInterface;
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the new zoom and recomputes the step so the matrix agrees with scale. At
                // 3.5 with a factor of 1.5, the target of 5.25 becomes 4, giving a step of 4 / 3.5
                // ≈ 1.14; pinching in at 1 gives a step of 1.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                startMatrix();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (dissDialogInterface != null) {
                    dissDialogInterface.dissDialog(-1);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is ignored at the original size. The distances are the previous point
                // minus the current one, hence the negation that moves the image with the finger.
                if (scale > 1f) {
                    startMatrix();
                    matrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                }
                return true;
            }
        });
    }

    /**
     * 第一次缩放/拖动时从当前显示的位置接管为 MATRIX 方式
     */
    private void startMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    /**
     * 图片放大后不留出空白边
     */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = 0, dy = 0;
            // Each axis is corrected only when the image covers it. For example, a 1000 px wide
            // view showing an image from 50 to 1550 is shifted by -50, so no gap shows at the
            // left; an axis narrower than the view is left where it is.
            if (rect.width() >= getWidth()) {
                if (rect.left > 0) dx = -rect.left;
                else if (rect.right < getWidth()) dx = getWidth() - rect.right;
            }
            if (rect.height() >= getHeight()) {
                if (rect.top > 0) dy = -rect.top;
                else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        // Applied even without a drawable, so the matrix set by the gesture still takes effect.
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming here, including moves and the lift.
        return true;
    }
}
