/*
 * Shows a three-page swipeable tutorial, built from QbonDesLayout1, 2 and 3 inside a ViewPager.
 * init creates the pages, wires the link on page two and builds the pager. So init must run before
 * getLayout, which returns that pager, and before setListener, which uses page three. The text on
 * page three either returns to the previous screen or replaces this screen with the offer list,
 * depending on the flag set through setBackStack.
 */
package com.teltatro.qbonsdk.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.teltatro.qbonsdk.adapter.ViewPagerAdapter;
import com.teltatro.qbonsdk.view.layout.QbonDesLayout1;
import com.teltatro.qbonsdk.view.layout.QbonDesLayout2;
import com.teltatro.qbonsdk.view.layout.QbonDesLayout3;

import java.util.ArrayList;

/**
 * 教學Fragment
 *
 */
public class QbonTutorFragment extends BaseFragment {

    ViewPager viewPager;
    QbonDesLayout1 desLayout1;
    QbonDesLayout2 desLayout2;
    QbonDesLayout3 desLayout3;
    /**
     * Set by setBackStack; true makes the last page's text go back, false opens OfferListFragment
     * in place of this screen.
     */
    boolean isClose;

    public boolean isClose() {
        return isClose;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setBackStack(boolean isClose) {
        this.isClose = isClose;
    }

    @Override
    protected void onPageVisible() {

    }

    @Override
    protected void onPageInVisible() {

    }

    /**
     * Left empty because the screen's view is the ViewPager built in init.
     */
    @Override
    protected void setLayout() {
    }

    @Override
    public ViewGroup getLayout() {
        return viewPager;
    }

    @Override
    protected void setListener() {
        desLayout3.desText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isClose == true) {
                    fragmentState.onBack();
                } else {
                    fragmentState.onChangeWithClose(QbonTutorFragment.this, new OfferListFragment());
                }
            }
        });
    }

    @Override
    protected void init() {
        desLayout1 = new QbonDesLayout1(context);
        desLayout2 = new QbonDesLayout2(context);
        desLayout3 = new QbonDesLayout3(context);

        desLayout2.linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link text on the second page opens PrivateListFragment.
                fragmentState.onChange(QbonTutorFragment.this, new PrivateListFragment());
            }
        });

        ArrayList<View> dataArray = new ArrayList<View>();
        dataArray.add(desLayout1);
        dataArray.add(desLayout2);
        dataArray.add(desLayout3);
        viewPager = new ViewPager(context);
        ViewPagerAdapter adapter = new ViewPagerAdapter(dataArray);
        viewPager.setAdapter(adapter);
    }

}
