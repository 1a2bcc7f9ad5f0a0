/*
 * Toggles a target view open and closed using two trigger views. Callers set the open, close and
 * target views with the chained setters, then call build. build puts all three views in the closed
 * state and attaches the open listener. Clicking open shows the target and close views and hides
 * open, and clicking close reverses this. Each state detaches the listener of the hidden trigger.
 */
package com.teltatro.sdk.widget;

import android.view.View;

/**
 * 點開 clickView 後，targetView會顯示，同時原本的clickView會隱藏
 * 在對targetView按下closeView，targetView會隱藏，clickView又會顯示 
 */
public class TeltatroOnViewVisibilityClickListener {

    /**************************************************
     * Local Variable
     **************************************************/
    private View mOpenView, mCloseView, mTargetView;

    /**************************************************
     * Class Methods
     **************************************************/
    public void build() {
        // build does nothing unless all three views are set, so it must be called after the
        // setters.
        if (mOpenView != null && mCloseView != null && mTargetView != null) {
            action(false);
        }
    }
    
    public TeltatroOnViewVisibilityClickListener setOpenClickView(View view) {
        return setOpenClickView(view, true);
    }

    public TeltatroOnViewVisibilityClickListener setOpenClickView(View view, boolean isInitVisibile) {
        mOpenView = view;
        // Clears any listener from an earlier build, so the new view does nothing until build
        // runs.
        mOpenView.setOnClickListener(null);
        // This initial visibility lasts only until build, which forces the closed state.
        mOpenView.setVisibility(isInitVisibile? View.VISIBLE: View.GONE);
        return this;
    }

    public TeltatroOnViewVisibilityClickListener setCloseClickView(View view) {
        return setCloseClickView(view, false);
    }

    public TeltatroOnViewVisibilityClickListener setCloseClickView(View view, boolean isInitVisibile) {
        mCloseView = view;
        mCloseView.setOnClickListener(null);
        mCloseView.setVisibility(isInitVisibile? View.VISIBLE: View.GONE);
        return this;
    }

    public TeltatroOnViewVisibilityClickListener setTargetView(View view) {
        mTargetView = view;
        return this;
    }

    private void action(boolean isOpened) {

        if (isOpened) {
            // 開啟狀態
            mOpenView.setOnClickListener(null);
            mCloseView.setOnClickListener(mCloseListener);
            mOpenView.setVisibility(View.GONE);
            mTargetView.setVisibility(View.VISIBLE);
            mCloseView.setVisibility(View.VISIBLE);
        } else {
            // 關閉狀態
            mCloseView.setOnClickListener(null);
            mOpenView.setOnClickListener(mOpenListener);
            mOpenView.setVisibility(View.VISIBLE);
            mTargetView.setVisibility(View.GONE);
            mCloseView.setVisibility(View.GONE);
        }
    }

    /**************************************************
     * Button Listener
     **************************************************/
    private View.OnClickListener mOpenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: after build the target is GONE, so a click calls action(true). The open
            // view is then hidden and has no listener, so it cannot be clicked a second time.
            int visibility = mTargetView == null? -1: mTargetView.getVisibility();
            
            if (visibility != View.VISIBLE) {
                action(true);
            }
        }
    };

    private View.OnClickListener mCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int visibility = mTargetView == null? -1: mTargetView.getVisibility();
            
            // Only a visible target is closed, so the click is ignored if something else has
            // already hidden the target.
            if (visibility == View.VISIBLE) {
                action(false);
            }
        }
    };

}
