/*
 * Declares an indicator bound to a ViewPager, optionally at a starting page, that also receives
 * the pager's page-change callbacks.
 */
package com.belnevio.android.teltatro.viewpager;

import android.support.v4.view.ViewPager;

public interface IPageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void notifyDataSetChanged();
    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
