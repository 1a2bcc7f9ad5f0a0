/*
 * Caches the views of one two-column payment-type row so they are looked up once.
 * PaymentTypeAdapter fills it with setters when it inflates a row, stores it as the row's view tag
 * and reads it back when the row is recycled. The left and right members hold the two option
 * cells; the type title, notice and right container are shown or hidden per row.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class PaymentType2ColsHolder {
    private View mViewTypeTitle;
    private View mViewNotice;
    private View mViewNoticeBlock;

    private TextView mTextLeftTitle;
    private TextView mTextLeftDescription;

    private TextView mTextRightTitle;
    private TextView mTextRightDescription;

    private ImageView mImageLeftIcon;
    private ImageView mImageRightIcon;

    private Button mBtnLeftSend;
    private Button mBtnRightSend;

    /**
     * Container of the whole right cell, hidden by the adapter when a row has no second option.
     */
    private View mViewRight;

    public void setTypeTitle(View view) {
        mViewTypeTitle = view;
    }
    public View getTypeTitle() {
        return mViewTypeTitle;
    }

    /**
     * The notice block is hidden as soon as it is registered, so a null view throws here.
     */
    public void setNoticeBlock(View view) {
        mViewNoticeBlock = view;
        mViewNoticeBlock.setVisibility(View.GONE);
    }

    /**
     * The notice text view; the adapter attaches its click listener on the first row.
     */
    public void setNotice(View view) {
        mViewNotice = view;
    }
    public View getNotice() {
        return mViewNotice;
    }

    public void setLeftTitle(TextView view) {
        mTextLeftTitle = view;
    }
    public TextView getLeftTitle() {
        return mTextLeftTitle;
    }

    public void setRightTitle(TextView view) {
        mTextRightTitle = view;
    }
    public TextView getRightTitle() {
        return mTextRightTitle;
    }

    public void setLeftDescription(TextView view) {
        mTextLeftDescription = view;
    }
    public TextView getLeftDescription() {
        return mTextLeftDescription;
    }

    public void setRightDescription(TextView view) {
        mTextRightDescription = view;
    }
    public TextView getRightDescription() {
        return mTextRightDescription;
    }

    public void setLeftIcon(ImageView view) {
        mImageLeftIcon = view;
    }
    public ImageView getLeftIcon() {
        return mImageLeftIcon;
    }

    public void setRightIcon(ImageView view) {
        mImageRightIcon = view;
    }
    public ImageView getRightIcon() {
        return mImageRightIcon;
    }

    public void setLeftSend(Button view) {
        mBtnLeftSend = view;
    }
    public Button getLeftSend() {
        return mBtnLeftSend;
    }

    public void setRightSend(Button view) {
        mBtnRightSend = view;
    }
    public Button getRightSend() {
        return mBtnRightSend;
    }

    public void setRightView(View view) {
        mViewRight = view;
    }
    public View getRightView() {
        return mViewRight;
    }

    /**
     * The listener is dropped when setLeftSend has not been called first. The adapter sets
     * listeners on getLeftSend() directly instead.
     */
    public void setSendLeftClickListener(View.OnClickListener listener) {
        if(mBtnLeftSend != null) {
            mBtnLeftSend.setOnClickListener(listener);
        }
    }

    /**
     * Like the left variant, this does nothing when no right button has been set.
     */
    public void setSendRightClickListener(View.OnClickListener listener) {
        if(mBtnRightSend != null) {
            mBtnRightSend.setOnClickListener(listener);
        }
    }

}
