/*
 * Animation curve that rises fast, flattens around the midpoint, then rises fast again.
 */
package com.cynedor.app.utils;

import android.view.animation.Interpolator;

/**
 * 前半段减速、后半段加速
 */
public class DecelerateAccelerateInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1; for 0.25, x = -0.5, so (-0.125 + 1) / 2 = 0.4375.
        float x = 2 * input - 1;
        // x 在 [-1, 1]，x^3 在两端变化快、中间变化慢
        return (x * x * x + 1) / 2;
    }
}
