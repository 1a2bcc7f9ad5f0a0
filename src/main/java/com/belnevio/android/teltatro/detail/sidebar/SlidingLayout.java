/*
 * Hosts a full-size content view and a sidebar that slides in from the right edge over it, and
 * handles touches and gestures that close it. Inflation finds the two children and builds the
 * detail and comment panels, and measuring fixes the widths that layout and the slide animations
 * use. openSidebar puts one panel into the sidebar and toggles it. The two animation listeners
 * flip mOpened, recolour half_rela and request a new layout, so the sidebar ends at its open or
 * closed bounds. While open, touch dispatch and an optional GestureDetector close the sidebar on
 * taps in a strip at its left edge or on rightward flings.
 */
package com.belnevio.android.teltatro.detail.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.util.log.LogUtil;

/**
 * 侧边栏
 * 
 * */
public class SlidingLayout extends ViewGroup implements OnGestureListener {

	/**
	 * True only after the open slide has finished, and false again once the close slide ends;
	 * onLayout and all touch handling branch on it.
	 */
	protected boolean mOpened = false;
	/**
	 * onMeasure sets this to the sidebar's width minus the button width, but toggleSidebar sets it
	 * to the full sidebar width before opening.
	 */
	protected int mSidebarWidth = 0;
	protected Animation mAnimation = null;
	protected OpenListener mOpenListener = null;
	protected CloseListener mCloseListener = null;
	protected SidebarListener mListener = null;
	protected boolean mPressed = false;
	/**
	 * Optional; when it is null, every event dispatched while the sidebar is open is consumed by
	 * this layout.
	 */
	protected GestureDetector mDetector = null;

	/**
	 * Measured width of the guide button; it is added to sidebar offsets in layout, in the hit
	 * tests and in the close distance.
	 */
	protected int mClosedWidth = 0;
	protected int mClosedHeight = 0;
	protected Button mClosedTextTag = null;
	protected View mContent = null;
	protected LinearLayout mSideBar = null;

	private View detailView;
	private View commentView;
	private LinearLayout detail_content;
	/**
	 * Panel whose background changes colour on open and close; only openSidebar assigns it, so the
	 * sidebar must be opened through that method before either listener runs.
	 */
	private RelativeLayout half_rela;

	/**
	 * Static, so it records the panel chosen by the latest openSidebar call across all instances.
	 */
	public static boolean isDetail;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SlidingLayout(Context context) {  
        super(context);  
    }

	public void setGestureDetector(GestureDetector detector) {
		mDetector = detector;
	}

	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		mSideBar = (LinearLayout) findViewById(R.id.animation_sidebar);
		mContent = (View) findViewById(R.id.animation_content);
		// Both panels are inflated without a parent once here and reused on every open; the detail
		// panel starts as the sidebar's child.
		LayoutInflater inflater = LayoutInflater.from(getContext());
		detailView = inflater.inflate(R.layout.detail_main_content, null);
		mClosedTextTag = (Button) detailView.findViewById(R.id.guide);
		commentView = inflater.inflate(R.layout.detail_comment_layout, null);
		detail_content = (LinearLayout) findViewById(R.id.detail_content);
		mSideBar.addView(detailView);
		if (mSideBar == null) {
			throw new NullPointerException("no view id = animation_sidebar");
		}
		if (mContent == null) {
			throw new NullPointerException("no view id = animation_content");
		}
		// The listeners keep the views found above, so they must be built after those lookups.
		mOpenListener = new OpenListener(mSideBar, mContent);
		mCloseListener = new CloseListener(mSideBar, mContent);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// When closed, the sidebar sits just past the right edge, from r to r plus its width, so
		// it is off screen; when open, it covers the same bounds as the content.
		if (mOpened)
			mSideBar.layout(l, 0, r, b);
		else
			mSideBar.layout(r, 0, r + mSidebarWidth + mClosedWidth, b);
		mContent.layout(l, 0, r, b);
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// measureChildren goes through the measureChild override below; the button gets fresh
		// sizes only while the detail panel is attached to the sidebar.
		super.measureChildren(widthMeasureSpec, heightMeasureSpec);
		mClosedWidth = mClosedTextTag.getMeasuredWidth();
		mClosedHeight = mClosedTextTag.getMeasuredHeight();
		mSidebarWidth = mSideBar.getMeasuredWidth()-mClosedWidth;
	}

	 protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {  
	        // Relies on super.onMeasure having set this layout's width, e.g. a 720-pixel layout
	        // measures the sidebar at 720 with the parent's mode, so once open it fits l..r.
	        if (mSideBar == child) {  
	            // 计算自身宽高  
	            int mode = MeasureSpec.getMode(parentWidthMeasureSpec);  
	            int width = getMeasuredWidth();  
	            super.measureChild(child, MeasureSpec.makeMeasureSpec(width, mode), parentHeightMeasureSpec);  
	        } else {  
	            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);  
	        }  
	    }  
	/**
	 * 测量view控件的宽高
	 * 
	 * */
	protected void measureView(View child) {
		// 获取实例化出来的布局的ViewGroup.LayoutParams属性，即XML根元素的属性。
		// 如果XML的根元素是LinearLayout，系统会实例化出LayoutParams的子类LinearLayout.LayoutParams，
		// 对应的就是XML根元素中有而ViewGroup.LayoutParams类中没有的属性。
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// Views inflated without a parent have no layout params, so full width and wrap-content
		// height are assumed.
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		// 使用child布局参数中的宽创建childWidthSpec
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			// 用指定的高设置childheightMeasureSpec
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			// 没有指定高时不限制高度
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		// 测量child的大小
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setListener(SidebarListener listener) {
		mListener = listener;
	}

	public boolean isOpening() {
		return mOpened;
	}

	public void toggleSidebar() {
		// An attached animation means a slide is running; both listeners clear it at the end, so
		// calls made during a slide are dropped, not queued.
		if (mSideBar.getAnimation() == null) {
			if (mOpened) {
				// Closing moves the sidebar right by the button width plus mSidebarWidth, from the
				// open bounds back past the right edge.
				mAnimation = new TranslateAnimation(0, mClosedWidth + mSidebarWidth,
						0, 0);	
				mAnimation.setAnimationListener(mCloseListener);
				
			} else {
				if (mListener != null)
					mListener.onSidebarOpening();
				// Widths are re-read because openSidebar may have just swapped the panel.
				measureView(mClosedTextTag);   
		        mClosedWidth = mClosedTextTag.getMeasuredWidth();  
				mSidebarWidth = mSideBar.getMeasuredWidth();
		        mClosedHeight = mClosedTextTag.getMeasuredHeight(); 
				// The slide starts from the closed layout at r, so moving left by the full width
				// lands on the open bounds, e.g. width 720 ends at r-720..r.
				mAnimation = new TranslateAnimation(0, -mSidebarWidth, 0, 0);				
				mAnimation.setAnimationListener(mOpenListener);
				
			}
			mAnimation.setDuration(300);
			// Fill-after holds the end position until the listener clears the animation and the
			// new layout moves the real bounds there.
			mAnimation.setFillAfter(true);
			mAnimation.setInterpolator(new DecelerateInterpolator());
			mAnimation.setFillEnabled(true);
			mSideBar.startAnimation(mAnimation);
			invalidate();
		}
	}

	/**
	 * Runs only when closed: it replaces the sidebar's single child with the detail or comment
	 * panel and points half_rela at that panel's area before sliding in.
	 */
	public void openSidebar(boolean isDetails) {
		if (!mOpened) {
			isDetail = isDetails;
			mSideBar.removeAllViews();
			if (isDetails) {
				mSideBar.addView(detailView);
				half_rela = (RelativeLayout) detailView.findViewById(R.id.comment_hafl);
			} else {
				mSideBar.addView(commentView);
				half_rela = (RelativeLayout) commentView.findViewById(R.id.rela);
			}
			toggleSidebar();
		}
	}

	public void closeSidebar() {
		if (mOpened) {
			toggleSidebar();
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		LogUtil.e("SlidingLayout", "onDown()");
		int x = (int) e.getX();
		int y = (int) e.getY();
		// When this class is the detector's listener, this result is what the detector returns for
		// a down event, so dispatchTouchEvent takes the press only inside the strip.
		return (mContent.getLeft() < x)
				&& (mSideBar.getLeft() + mClosedWidth > x)
				&& (mContent.getTop() < y) && (mClosedTextTag.getTop() > y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts nothing while closed and looks only at down and up events in the strip; apart
		// from the listener's answer on an up with mPressed set, every path returns false.
		if (!isOpening())
			return false;
		int action = ev.getAction();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)
			return false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (((mContent.getLeft() < x) && (mSideBar.getLeft() + mClosedWidth > x))
				&& ((mContent.getTop() < y) && (mClosedTextTag.getTop() > y))) {
			if (action == MotionEvent.ACTION_DOWN)
				mPressed = true;
			if ((mPressed) && (action == MotionEvent.ACTION_UP) && (this.mListener != null)) {
				mPressed = false;
				return mListener.onContentTouchedWhenOpening();
			}
			mPressed = false;
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While open, events the detector does not consume reach the children as usual; with no
		// detector, or once the detector consumes an event, a down in the strip closes the
		// sidebar.
		if (!isOpening())
			return super.dispatchTouchEvent(event);
		if ((mDetector != null) && (!mDetector.onTouchEvent(event)))
			return super.dispatchTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if ((mContent.getLeft() < x)
					&& (mSideBar.getLeft() + mClosedWidth > x)
					&& (mContent.getTop() < y)
					&& (mClosedTextTag.getTop() > y)) {
				closeSidebar();
			}

		}
		// Returning true marks the event as handled, so the children never see it.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		if ((e1 == null) || (e2 == null))
			return false;
		int x = (int) e1.getX();
		int y = (int) e1.getY();
		// Claims the scroll only when it started in the strip, with the content's bottom rather
		// than the button's top as the lower bound.
		return ((mContent.getLeft() < x)
				&& (mSideBar.getLeft() + mClosedWidth > x)
				&& (mContent.getTop() < y) && (mContent.getBottom() > y));
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		try {
			// Over 250 px of vertical travel is ignored, a leftward fling of over 120 px at over
			// 200 px/s does nothing, and a rightward one closes, e.g. x from 100 to 300 at 800
			// px/s.
			if (Math.abs(e1.getY() - e2.getY()) > 250)
				return false;
			if ((e1.getX() - e2.getX() > 120)
					&& (Math.abs(velocityX) > 200)) {
				return false;
			}
			if ((e2.getX() - e1.getX() > 120)
					&& (Math.abs(velocityX) > 200)) {
				closeSidebar();
			}
		} catch (Exception e) {
			// A null event makes getX throw and lands here, so a fling never passes an exception
			// on.
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 打开动画
	 * 
	 * */
	class OpenListener implements Animation.AnimationListener {
		View iSideBar = null;
		View iContent = null;

		OpenListener(View sidebar, View content) {
			iSideBar = sidebar;
			iContent = content;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clearing the animation ends fill-after and lets toggleSidebar run again; mOpened
			// flips before the layout request so onLayout uses the open bounds.
			iSideBar.clearAnimation();
			mOpened = true;
			int colo = getResources().getColor(2131165300);
			half_rela.setBackgroundColor(colo);
			mSideBar.requestLayout();
			if (mListener != null)
				mListener.onSidebarOpened();

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			// The previous close left the sidebar invisible, so it is shown as the slide starts.
			iSideBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 关闭动画
	 * 
	 * */
	class CloseListener implements Animation.AnimationListener {
		View iSideBar = null;
		View iContent = null;

		CloseListener(View sidebar, View content) {
			iSideBar = sidebar;
			iContent = content;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The sidebar is hidden and flagged closed before requestLayout, so onLayout moves it
			// back past the right edge.
			iSideBar.clearAnimation();
			iSideBar.setVisibility(View.INVISIBLE);
			mOpened = false;
			requestLayout();
			int colo = getResources().getColor(2131165293);
			half_rela.setBackgroundColor(colo);
			if (mListener != null)
				mListener.onSidebarClosed();

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// The closed colour is applied when the slide starts as well as when it ends.
			int colo = getResources().getColor(2131165293);
			half_rela.setBackgroundColor(colo);
		}
	}

	/**
	 * onSidebarOpening fires before the open slide, onSidebarOpened and onSidebarClosed when each
	 * slide ends, and onContentTouchedWhenOpening's result becomes the intercept decision.
	 */
	public static interface SidebarListener {
		public abstract void onSidebarOpening();

		public abstract void onSidebarOpened();

		public abstract void onSidebarClosed();

		public abstract boolean onContentTouchedWhenOpening();
	}
}
