/*
 * Provides a checkable text view that flips its own checked state on each click. The constructor
 * installs one internal click handler through the superclass. The overridden setOnClickListener
 * only stores the caller's listener, which that handler calls after the state change and after the
 * checked-change callback.
 */
package com.belnevio.android.teltatro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

/** UserCheckBox. 点击时切换选中状态，先回调OnCheckedChangeListener，再回调设置的OnClickListener */
public class UserCheckBox extends CheckedTextView {

  private OnClickListener mOnClickListener;
  private OnCheckedChangeListener mOnCheckedChangeListener;

  public UserCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Registered through super so the override below cannot replace it; it stays the view's only
    // real click handler.
    super.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        setChecked(!isChecked());
        if (mOnCheckedChangeListener != null) {
          // isChecked() is read after the toggle, so the listener gets the new state.
          mOnCheckedChangeListener.onCheckedChanged(UserCheckBox.this, isChecked());
        }

        if (mOnClickListener != null) {
          mOnClickListener.onClick(v);
        }
      }
    });
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    // Stores the listener instead of registering it, so the toggle and checked-change callback
    // always run before it.
    mOnClickListener = l;
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    mOnCheckedChangeListener = listener;
  }

  /** 自定义Listener */
  public static interface OnCheckedChangeListener {

    public void onCheckedChanged(View v, boolean isChecked);
  }

}
