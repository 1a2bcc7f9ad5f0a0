/*
 * Maps animation time 0..1 to a bouncing curve chosen by the PullDownDrawer.Type given at
 * construction. out bounces at the end, in mirrors out, and inout plays in over the first half and
 * out over the second; any other type, or null, yields 0.
 */
package com.belnevio.android.teltatro.widget;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
    private PullDownDrawer.Type type;

    public BounceInterpolator(PullDownDrawer.Type t) {
        this.type = t;
    }

    /*
     * 重写接口方法，按类型返回弹跳插值
     * @return float
     */
    public float getInterpolation(float t) {
        return type == PullDownDrawer.Type.IN ? in(t)
            : type == PullDownDrawer.Type.OUT ? out(t)
                : type == PullDownDrawer.Type.INOUT ? inout(t) : 0;
    }

    private float out(float t) {
        float f = 1.0f;
        // Four parabola segments, each ending at height 1. At t = 1 the last branch gives
        // 7.5625*(1-2.625/2.75)^2 + 0.984375 = 1.
        if (t < (1 / 2.75)) {
            f = (7.5625f * t * t);
        } else if (t < (2 / 2.75)) {
            f = (7.5625f * (t -= (1.5 / 2.75)) * t + .75f);
        } else if (t < (2.5 / 2.75)) {
            f = (7.5625f * (t -= (2.25 / 2.75)) * t + .9375f);
        } else {
            f = (7.5625f * (t -= (2.625 / 2.75)) * t + .984375f);
        }
        return f;
    }

    private float in(float t) {
        return (1 - out(1 - t));
    }

    private float inout(float t) {
        return (t < 0.5) ? (in(t * 2) * 0.5f) : (out(t * 2 - 1) * 0.5f + 0.5f);
    }
}
