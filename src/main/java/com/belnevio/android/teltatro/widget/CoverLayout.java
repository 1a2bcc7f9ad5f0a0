/*
 * Hosts a child with id animation_sidebar and slides it vertically out of and back into place,
 * using a one-second decelerating TranslateAnimation over the child's measured height.
 * onFinishInflate locates the child and builds the two animation listeners, onMeasure records its
 * height, and toggleSidebar picks the direction from mOpened. The end listeners clear the
 * animation and update mOpened, and the close listener also notifies OnCloseListener. Touch events
 * pass through a GestureDetector, and an upward, mainly vertical drag or fling is intercepted and
 * closes the cover.
 */
package com.belnevio.android.teltatro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.R;

/**
 * 遮盖层 
 */
public class CoverLayout extends LinearLayout implements
        GestureDetector.OnGestureListener {
    /**
     * Interface definition for a callback to be invoked when the cover layout
     * is closed.
     */
    public interface OnCloseListener {
        /**
         * Called when the cover layout is closed.
         * 
         */
        void onClose();
    }

    public static final int DURATION = 1000; // animation duration
    /**
     * onScroll and onFling both require the finger to move up by more than this, and more
     * vertically than horizontally.
     */
    public static final int SCROLL_Y = 10; // scroll 10 pixels vertical

    protected OnCloseListener mOnCloseListener;
    /**
     * Starts true, so the first toggle closes. Only the animation end listeners, setOpen and
     * firstShow change it, so it keeps its old value while an animation runs.
     */
    protected boolean mOpened = true; // flags for cover layout is opened or not
    protected View mContent = null; // layout container
    protected int mSidebarHeight = 0; // layout's height
    protected Animation mAnimation = null; // current sidebar animation
    protected OpenListener mOpenListener = null;
    protected CloseListener mCloseListener = null;
    protected boolean mPressed = false; // flags for button pressed or not
    protected GestureDetector mDetector = new GestureDetector(this);
    protected boolean mAnimationIng = false;
    protected int mLastY = 0;// 滑动上一次Y坐标

    public CoverLayout(Context context) {
        super(context);
        initView();
    }

    public CoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        mDetector = new GestureDetector(this);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onFinishInflate()
     */
    public void onFinishInflate() {
        super.onFinishInflate();
        // get the right view id
        mContent = this.findViewById(R.id.animation_sidebar);
        // Inflation fails here when the child is absent, because the measuring and animation
        // methods all dereference mContent.
        if (mContent == null) {
            throw new NullPointerException("no view id = animation_sidebar");
        }
        mOpenListener = new OpenListener(mContent);
        mCloseListener = new CloseListener(mContent);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The child has just been measured by super.onMeasure, and this height is the slide
        // distance: for example, 120 makes close move the child from 0 to -120 pixels.
        mSidebarHeight = mContent.getMeasuredHeight();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event is fed to the detector, which reports true only when onScroll or onFling
        // accepts the gesture; the event is then consumed and the cover closes. onDown returns
        // false, so a plain press is not intercepted.
        boolean flag = mDetector.onTouchEvent(ev);
        Log.d("CurSlidingDrawer", "mDetector.onTouchEvent=" + flag);
        if (mDetector != null && flag) {
            Log.d("CurSlidingDrawer", "onInterceptTouchEvent");
            closeSidebar();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * set sidebar is open or not
     * 
     * @param isOpen
     */
    public void setOpen(boolean isOpen) {
        // Only the flag changes; no animation runs and visibility is left as it is.
        mOpened = isOpen;
    }

    public boolean isOpening() {
        return mOpened;
    }

    /**
     * get sidebar's height
     * 
     * @return height
     */
    public int getContainerHeight() {
        return mSidebarHeight;
    }

    /**
     * set on close listener
     * 
     * @param listener listener
     */
    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    /**
     * method to toggle sidebar
     */
    public void toggleSidebar() {
        // A running animation blocks a new toggle. The end listeners call clearAnimation so that
        // the next toggle can start.
        if (mContent.getAnimation() == null) {
            if (mOpened) {
                // close animation
                mAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                        -mSidebarHeight);
                mAnimation.setAnimationListener(mCloseListener);
            } else {
                // open animation
                mAnimation = new TranslateAnimation(0.0f, 0.0f,
                        -mSidebarHeight, 0.0f);
                mAnimation.setAnimationListener(mOpenListener);
            }
            mAnimation.setDuration(DURATION);
            mAnimation.setInterpolator(new DecelerateInterpolator());
            // Fill-after keeps the child at its end offset until the listener clears the
            // animation.
            mAnimation.setFillAfter(true);
            mAnimation.setFillEnabled(true);
            mContent.startAnimation(mAnimation);
        }
    }

    public void setVisible() {
        mContent.setVisibility(View.VISIBLE);
    }

    public void openSidebar() {
        // Does nothing when already open. Otherwise it makes the child visible before the open
        // animation slides it down from -height to 0.
        if (!mOpened) {
            mContent.setVisibility(View.VISIBLE);
            toggleSidebar();
        }
    }

    public void closeSidebar() {
        if (mOpened) {
            // Hides the child at once, then starts the close animation. The close listener is what
            // clears mOpened and calls OnCloseListener.
            mContent.setVisibility(View.GONE);
            toggleSidebar();
        }
    }

    public void firstShow() {
        // Shows the cover in its open state without any animation.
        mContent.setVisibility(View.VISIBLE);
        mOpened = true;
        requestLayout();
    }

    class OpenListener implements Animation.AnimationListener {
        View iSideBar = null;

        OpenListener(View sidebar) {
            iSideBar = sidebar;
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            iSideBar.clearAnimation();
            CoverLayout.this.mOpened = true;
        }
    }

    class CloseListener implements Animation.AnimationListener {
        View iSideBar = null;

        CloseListener(View sidebar) {
            iSideBar = sidebar;
        }

        public void onAnimationRepeat(final Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            iSideBar.clearAnimation();
            // The listener is notified only after the close animation ends, not when closeSidebar
            // is called.
            CoverLayout.this.mOpened = false;
            if (CoverLayout.this.mOnCloseListener != null) {
                CoverLayout.this.mOnCloseListener.onClose();
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.d("CurSlidingDrawer", "onDown");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        Log.d("CurSlidingDrawer", "onScroll");
        // 向上滑动超过SCROLL_Y且以竖直方向为主时处理
        float curY = e2.getY();
        float downY = e1.getY();
        float deltaY = Math.abs(curY - downY);
        float deltaX = Math.abs(e2.getX() - e1.getX());
        // Example: down at y=200 and now at y=185, with 4 pixels sideways, gives 15 > 10 and 15 >
        // 4, so the scroll is accepted. Downward moves never qualify.
        if ((downY - curY) > SCROLL_Y && deltaY > deltaX) {
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        Log.d("CurSlidingDrawer", "onFling");
        float deltaY = Math.abs(e2.getY() - e1.getY());
        float deltaX = Math.abs(e2.getX() - e1.getX());
        // Applies the same test as onScroll to the fling's start and end points; velocity is not
        // considered.
        if (e1.getY() - e2.getY() > SCROLL_Y && deltaY > deltaX) {
            return true;
        }
        return false;
    }
}
