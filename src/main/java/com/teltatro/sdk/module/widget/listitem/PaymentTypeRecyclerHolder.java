/*
 * Holds the views of one payment-type row for a RecyclerView. The constructor looks up the type
 * title, notice block and notice text in the item view and hides the notice block at once. The
 * option cells, send buttons and right container are registered afterwards through setters. Click
 * listeners can only reach buttons that were registered first.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltatro.sdk.R;

public class PaymentTypeRecyclerHolder extends RecyclerView.ViewHolder {
    private View mViewTypeTitle;
    private View mViewNotice;
    private View mViewNoticeBlock;

    private TextView mTextTitle;

    private TextView mTextLeftDescription;
    private TextView mTextRightDescription;

    private ImageView mImageLeftIcon;
    private ImageView mImageRightIcon;

    private Button mBtnLeftSend;
    private Button mBtnRightSend;

    /**
     * Container of the right option cell, registered with setRightView.
     */
    private View mViewRight;

    public View getTypeTitle() {
        return mViewTypeTitle;
    }

    public View getNotice() {
        return mViewNotice;
    }

    public TextView getTitle() {
        return mTextTitle;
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
     * The item layout must contain the three ids looked up here; otherwise hiding the notice block
     * throws.
     */
    public PaymentTypeRecyclerHolder(View itemView) {
        super(itemView);

        mViewTypeTitle = itemView.findViewById(R.id.view_payment_listitem_type_title);
        mViewNoticeBlock = itemView.findViewById(R.id.view_payment_listitem_type_notice);
        mViewNoticeBlock.setVisibility(View.GONE);
        mViewNotice = itemView.findViewById(R.id.text_payment_listitem_type_notice);

    }


    /**
     * The listener is dropped when setLeftSend has not been called before this.
     */
    public void setSendLeftClickListener(View.OnClickListener listener) {
        if(mBtnLeftSend != null) {
            mBtnLeftSend.setOnClickListener(listener);
        }
    }

    /**
     * Like the left variant, this does nothing until setRightSend has registered a button.
     */
    public void setSendRightClickListener(View.OnClickListener listener) {
        if(mBtnRightSend != null) {
            mBtnRightSend.setOnClickListener(listener);
        }
    }

}
