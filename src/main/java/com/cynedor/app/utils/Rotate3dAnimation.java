/*
 * Builds a 3D flip for a view: each frame interpolates the angle, moves a Camera along Z, rotates
 * it, and copies the camera's transform into the frame's matrix around the given center.
 */
package com.cynedor.app.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 X 轴或 Y 轴的 3D 翻转动画，(centerX, centerY) 为旋转中心，
 * depthZ 为 Z 轴方向的最大位移，reverse 为 true 时位移由 0 增到 depthZ，否则由 depthZ 减到 0。
 */
public class Rotate3dAnimation extends Animation {

    public static final int ROTATE_X_AXIS = 0;
    public static final int ROTATE_Y_AXIS = 1;

    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final int mRotateAxis;
    private final boolean mReverse;
    /**
     * applyTransformation relies on initialize having run first to create this.
     */
    private Camera mCamera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, int rotateAxis, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mRotateAxis = rotateAxis;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime: going from 0 to 90 degrees, time 0.5 gives 45.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore bracket the frame so that this frame's translation and rotation don't
        // carry into the next one.
        mCamera.save();
        mCamera.translate(0.0f, 0.0f, mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime));
        if (mRotateAxis == ROTATE_X_AXIS) {
            mCamera.rotateX(degrees);
        } else {
            // Any axis value other than ROTATE_X_AXIS rotates around Y.
            mCamera.rotateY(degrees);
        }
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // The camera rotates about the view's origin; moving the center to the origin first and
        // back afterwards makes the flip pivot on (centerX, centerY).
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
