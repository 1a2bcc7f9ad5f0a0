package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's pager. Its page listeners add up, so a tab strip and the screen that owns the pager
 * can both follow the pages, and getCurrentView gives the page on show. It sits in this package
 * to read which page a child holds.
 */
public class LazyViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds the listener to those already set; setting the same one again keeps a single copy.
	 */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		removeOnPageChangeListener(listener);
		addOnPageChangeListener(listener);
	}

	/**
	 * @return the child that shows the current page, or null before the pages are made
	 */
	public View getCurrentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo info = infoForChild(child);
			if (info != null && info.position == getCurrentItem()) {
				return child;
			}
		}
		return null;
	}
}
