package com.belnevio.android.teltatro.widget.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Sidebar container of the main screen. It holds two children: the first is the side menu, the
 * second the content. toggleSidebar slides the content to the right to show the menu at the left,
 * or back to hide it. While the menu is open, a tap on the strip of content still in view closes
 * it. The open state is kept in a static flag, so other screens can ask getSlideMenuOpen without
 * holding the view.
 */
public class SlideMenu extends ViewGroup {
    // slide animation time in ms
    private static final int DURATION = 300;
    // share of the width taken by the open menu; the rest shows the edge of the content
    private static final float MENU_WIDTH_RATE = 0.8f;

    private static boolean sSlideMenuOpen = false;

    private final Scroller mScroller;
    private int mMenuWidth;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // A new container starts closed, so a flag left by an earlier one is cleared.
        sSlideMenuOpen = false;
    }

    /**
     * @return true while the side menu is open or opening
     */
    public static boolean getSlideMenuOpen() {
        return sSlideMenuOpen;
    }

    /**
     * Opens the menu when it is closed and closes it when it is open. The flag changes at once;
     * the slide follows over DURATION ms.
     */
    public void toggleSidebar() {
        sSlideMenuOpen = !sSlideMenuOpen;
        // The whole container scrolls: the menu lies left of x = 0, so a scroll of -mMenuWidth
        // brings it into view.
        smoothScrollTo(sSlideMenuOpen ? -mMenuWidth : 0);
    }

    private void smoothScrollTo(int x) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        int startX = getScrollX();
        mScroller.startScroll(startX, 0, x - startX, 0, DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        mMenuWidth = (int) (width * MENU_WIDTH_RATE);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        View menu = getChildAt(0);
        if (menu != null) {
            menu.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY), heightSpec);
        }
        View content = getChildAt(1);
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View menu = getChildAt(0);
        if (menu != null) {
            menu.layout(-mMenuWidth, 0, 0, height);
        }
        View content = getChildAt(1);
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        // After a size change the scroll is set again from the state, so an open menu stays
        // fully shown at the new width.
        if (mScroller.isFinished()) {
            scrollTo(sSlideMenuOpen ? -mMenuWidth : 0, 0);
        }
    }

    /**
     * Touches are given in this view's own coordinates, where the content starts at mMenuWidth
     * while the menu is open.
     */
    private boolean isOnContent(MotionEvent ev) {
        return ev.getX() >= mMenuWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While open, touches on the visible content are taken from it, so a tap there closes the
        // menu instead of acting on the content.
        if (sSlideMenuOpen && isOnContent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (sSlideMenuOpen && isOnContent(ev)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                toggleSidebar();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
