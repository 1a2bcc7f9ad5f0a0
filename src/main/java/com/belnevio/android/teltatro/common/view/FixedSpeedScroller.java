package com.belnevio.android.teltatro.common.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls always take DURATION ms, whatever distance or duration the caller asks
 * for. Set by reflection as a pager's or flipper's mScroller to give page turns one fixed speed.
 */
public class FixedSpeedScroller extends Scroller {
    // Duration of every scroll in ms
    private static final int DURATION = 600;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration worked out by the pager from the swipe speed is replaced.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
