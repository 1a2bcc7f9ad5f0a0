package com.belnevio.android.teltatro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * FrameLayout that watches the vertical direction of the finger over its children without taking
 * any touch from them. getDirection returns 1 while the finger last moved down (the content is
 * pulled back towards its top), 2 while it last moved up, and 0 before any move.
 */
public class GestureFrameLayout extends FrameLayout {
    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_DOWN = 1;
    private static final int DIRECTION_UP = 2;

    private final int mTouchSlop;
    private int mDirection = DIRECTION_NONE;
    // Y of the last point at which the direction was judged
    private float mLastY;

    public GestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Every event passes here before the children get it, so the direction is already updated
     * when a child list reports its scroll. The event itself is handed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                // Moves smaller than the touch slop keep the last direction, so jitter does not
                // flip it.
                if (Math.abs(dy) > mTouchSlop) {
                    mDirection = dy > 0 ? DIRECTION_DOWN : DIRECTION_UP;
                    mLastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * @return 1 finger moving down, 2 finger moving up, 0 no move seen yet
     */
    public int getDirection() {
        return mDirection;
    }
}
