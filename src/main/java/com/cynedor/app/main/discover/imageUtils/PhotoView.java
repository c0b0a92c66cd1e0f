/*
 * Shows one drawable through an image matrix built from two parts: baseMatrix fits the picture
 * centered in the view, and suppMatrix holds the user's zoom and pan. A ScaleGestureDetector and a
 * GestureDetector receive every touch and change only suppMatrix. Each gesture change goes through
 * checkAndDisplayMatrix, which re-centers the picture or holds it against the view edges before
 * applying it. Setting a new image or resizing the view rebuilds baseMatrix and clears suppMatrix,
 * so zoom starts again at 1.
 */
package com.cynedor.app.main.discover.imageUtils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放，放大后可拖动，双击放大/还原。
 * 图片未放大或已拖到边缘时不拦截横向滑动，交给外层ViewPager翻页。
 */
public class PhotoView extends ImageView {

    /**
     * Zoom limits relative to the fitted size: a pinch stops at 3x, and a double tap goes to 2x.
     */
    private static final float MAX_SCALE = 3.0f;
    private static final float MID_SCALE = 2.0f;
    private static final long ZOOM_DURATION = 200;

    /** 图片居中适配控件的矩阵 */
    private final Matrix baseMatrix = new Matrix();
    /** 用户缩放、拖动的矩阵 */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused buffers for the combined matrix, the matrix values and the mapped image rect, so no
     * objects are created on each touch event.
     */
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final RectF displayRect = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Example: at scale 2.5, a pinch factor of 1.5 would reach 3.75, so the factor
                // becomes 3 / 2.5 = 1.2; shrinking below 1 is limited the same way, to 1 / scale.
                if (scale * factor < 1.0f) {
                    factor = 1.0f / scale;
                } else if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Skipped during a pinch so that the two-finger move does not also pan the image.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // 已拖到左右边缘时，把手势还给ViewPager
                RectF rect = getDisplayRect();
                ViewParent parent = getParent();
                // distanceX is the previous position minus the current one, so a negative value
                // means the finger moves right. With the left edge already visible, that move is
                // handed back to the parent, and the same happens at the right edge.
                if (parent != null && rect != null
                        && ((distanceX < 0 && rect.left >= 0) || (distanceX > 0 && rect.right <= getWidth()))) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x the tap zooms to 2x around the tapped point; at 2x or above it returns
                // to 1.
                float target = getScale() < MID_SCALE ? MID_SCALE : 1.0f;
                post(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        // At scale 1 the parent may intercept from the start; while zoomed, onScroll can hand
        // control back later in the same gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // 放大状态下先由自己处理拖动
            parent.requestDisallowInterceptTouchEvent(getScale() > 1.0f);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * 当前缩放倍数，1为适配控件大小
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Only suppMatrix is read, so the value leaves out the fit scale; it stays a true scale
        // because the matrix only ever gets uniform scales and translations.
        return matrixValues[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        if (baseMatrix == null) {
            // 父类构造方法设置图片时，本类字段尚未初始化
            return;
        }
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // Before layout, or without a sized drawable, baseMatrix stays identity and the image is
        // drawn at its intrinsic size.
        if (d != null && viewWidth > 0 && viewHeight > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // Example: a 2000x1000 image in a 1000x1000 area is scaled by 0.5 to 1000x500 and
            // moved down 250 so that it sits centered.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix, so zoom and pan act in view coordinates
        // on the already fitted image.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        // Returns the shared displayRect, which the next call overwrites, so callers should read
        // it right away.
        return displayRect;
    }

    /**
     * 图片比控件小的方向居中，比控件大的方向不留空白
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float dx = 0, dy = 0;
        if (rect.height() <= viewHeight) {
            // Example: in a 1080x1920 view, an image 1215 tall with its top at 300 gets dy = (1920
            // - 1215) / 2 - 300 = 52.5, which recenters it vertically.
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getDrawMatrix());
    }

    private void postOnAnimationCompat(Runnable r) {
        if (Build.VERSION.SDK_INT >= 16) {
            // From API 16 the runnable goes through SDK16; older versions repost it after 16 ms,
            // roughly one frame at 60 fps.
            SDK16.postOnAnimation(this, r);
        } else {
            postDelayed(r, 16);
        }
    }

    /**
     * 双击时的缩放动画
     */
    private class AnimatedZoom implements Runnable {
        private final float zoomStart, zoomEnd, focusX, focusY;
        private final long startTime = System.currentTimeMillis();

        AnimatedZoom(float zoomStart, float zoomEnd, float focusX, float focusY) {
            this.zoomStart = zoomStart;
            this.zoomEnd = zoomEnd;
            this.focusX = focusX;
            this.focusY = focusY;
        }

        @Override
        public void run() {
            // Linear progress from 0 to 1 over ZOOM_DURATION, capped at 1 so the last step lands
            // exactly on zoomEnd.
            float t = Math.min(1f, (float) (System.currentTimeMillis() - startTime) / ZOOM_DURATION);
            float scale = zoomStart + t * (zoomEnd - zoomStart);
            // Scales relative to the current scale, since postScale multiplies: zooming from 1 to
            // 2, halfway (t = 0.5) wants 1.5, and at a current 1.2 the factor is 1.25.
            float factor = scale / getScale();
            suppMatrix.postScale(factor, factor, focusX, focusY);
            checkAndDisplayMatrix();
            if (t < 1f) {
                postOnAnimationCompat(this);
            }
        }
    }
}
