/*
 * Indicator contract for a LazyViewPager: bind to the pager, optionally at a starting page,
 * receive its page-change callbacks, and handle refresh and selection.
 */
package com.belnevio.android.teltatro.viewpager;

import android.support.v4.view.LazyViewPager;

public interface LazyViewIPageIndicator extends LazyViewPager.OnPageChangeListener {
    void setLazyViewPager(LazyViewPager view);
    void setLazyViewPager(LazyViewPager view, int initialPosition);
    void notifyDataSetChanged();
    void setCurrentItem(int item);
    void setOnPageChangeListener(LazyViewPager.OnPageChangeListener listener);
}
