/*
 * Feeds a ListView in which each row shows up to two payment options side by side, with an
 * optional coupon row first. When the first option is a CashRebate entry, row 0 inflates the
 * coupon layout and the remaining options pair up from index 1; otherwise pairing starts at index
 * 0. getView maps a row position to the indices of its left and right options, binds titles,
 * descriptions, icons and send buttons, and relabels them for prepaid mode. Send clicks are passed
 * to the IPaymentItemCallbacks given at construction.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltatro.lib.module.options.TranscationTool;
import com.teltatro.sdk.R;
import com.teltatro.sdk.module.ConfValue;
import com.teltatro.sdk.module.widget.IPaymentItemCallbacks;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PaymentTypeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<PaymentItemOption> mOptionList;
    private IPaymentItemCallbacks mItemCallbacks;

    /**
     * Set through setNoticeOnClickListener, and attached only to the first row when there is no
     * coupon row.
     */
    private OnClickListener mOnNoticeViewClickListener;

    // 13777003: pay, 13777004: prepaid
    private int mPayOrPrepaid = ConfValue.PAY_TYPE_BUY;

    /**
     * This constructor keeps the default buy mode; the other one takes the mode explicitly.
     */
    public PaymentTypeAdapter(Context ctx, List<PaymentItemOption> lists, IPaymentItemCallbacks action) {
        mContext = ctx;
        mOptionList = lists;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemCallbacks = action;
    }

    public PaymentTypeAdapter(Context ctx, List<PaymentItemOption> lists, IPaymentItemCallbacks action, int payOrPrepaid) {
        mContext = ctx;
        mOptionList = lists;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemCallbacks = action;
        mPayOrPrepaid = payOrPrepaid;
    }

    /**
     * The empty check comes first so that isCouponFirst, which reads option 0, is never reached
     * with an empty list.
     */
    @Override
    public int getCount() {
        // With a coupon row there is one row more than half the option count (4 or 5 options give
        // 3 rows). Without one, options fill rows two at a time (4 give 2, 5 give 3). An empty
        // list reports 0 rows.
        return (mOptionList == null || mOptionList.isEmpty()) ? 0
                : (isCouponFirst() ? mOptionList.size()/2 + 1 : (mOptionList.size() + 1)/2);
    }

    @Override
    public Object getItem(int position) {
        // Indexes options, not rows; getView converts row positions into option indices itself.
        return (mOptionList == null) ? null : mOptionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the option's own id, which is -1 for options that were never given one.
        return (mOptionList == null) ? 0 : mOptionList.get(position).getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The coupon check is made on every call, so replacing the first option changes the layout
        // of all rows.
        boolean couponFirst = isCouponFirst();
        boolean hasCoupon = (position == 0 && couponFirst);
        PaymentCouponHolder holderCoupon;
        PaymentType2ColsHolder holder;

        if (hasCoupon) {
            holderCoupon = new PaymentCouponHolder();
            // The per-kind tags keep a coupon view from being reused as a two-column row, and the
            // reverse; a mismatched recycled view is inflated afresh.
            if (convertView == null || convertView.getTag(R.id.tag_coupon) == null) {
                convertView = mInflater.inflate(R.layout.teltatro__payment_listitem_coupon, null);
                convertView.setTag(R.id.tag_coupon, holderCoupon);
            } else {
                holderCoupon = (PaymentCouponHolder) convertView.getTag(R.id.tag_coupon);
            }
        } else {
            holder = new PaymentType2ColsHolder();
            if (convertView == null || convertView.getTag(R.id.tag_pay_type) == null) {
                convertView = mInflater.inflate(R.layout.teltatro__payment_listitem_type, null);
                holder.setTypeTitle(convertView.findViewById(R.id.view_payment_listitem_type_title));
                holder.setNoticeBlock(convertView.findViewById(R.id.view_payment_listitem_type_notice));
                holder.setNotice(convertView.findViewById(R.id.text_payment_listitem_type_notice));

                holder.setLeftTitle((TextView) convertView.findViewById(R.id.text_payment_item_title_left));
                holder.setRightTitle((TextView) convertView.findViewById(R.id.text_payment_item_title_right));

                holder.setLeftDescription((TextView) convertView.findViewById(R.id.text_payment_item_description_left));
                holder.setRightDescription((TextView) convertView.findViewById(R.id.text_payment_item_description_right));

                holder.setLeftIcon((ImageView) convertView.findViewById(R.id.img_payment_item_icon_left));
                holder.setRightIcon((ImageView) convertView.findViewById(R.id.img_payment_item_icon_right));

                holder.setLeftSend((Button) convertView.findViewById(R.id.btn_payment_item_send_left));
                holder.setRightSend((Button) convertView.findViewById(R.id.btn_payment_item_send_right));
                holder.setRightView(convertView.findViewById(R.id.view_teltatro_payment_listitem_type_right));

                convertView.setTag(R.id.tag_pay_type, holder);

                // The prepaid header text is set only on inflation; recycled views keep it from
                // then on.
                if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID) {
                    TextView tv = (TextView) convertView.findViewById(R.id.view_payment_listitem_type_title_descr);
                    tv.setText(mContext.getResources().getString(R.string.teltatro__prepaid_method_tile_descr));
                }
            } else {
                holder = (PaymentType2ColsHolder) convertView.getTag(R.id.tag_pay_type);
            }

            // temp is the index of the right option, and the left option is temp - 1. With a
            // coupon, row 1 gives temp 2, that is options 1 and 2 after coupon option 0. Without a
            // coupon, row 2 gives temp 5, that is options 4 and 5.
            int temp = (couponFirst) ? position * 2 : position * 2 + 1;
            // The section title appears on row 0 when there is no coupon, or on row 1 (temp 2)
            // just after the coupon row.
            if (!hasCoupon && position == 0) {
                holder.getTypeTitle().setVisibility(View.VISIBLE);
                holder.getNotice().setOnClickListener(mOnNoticeViewClickListener);
            } else {
                holder.getTypeTitle().setVisibility((couponFirst && temp == 2) ? View.VISIBLE : View.GONE);
            }

            // Indices past the end give null. With 5 options and no coupon, row 2 shows option 4
            // on the left and leaves the right cell hidden.
            PaymentItemOption itemLeft = (temp - 1 >= mOptionList.size()) ? null : (PaymentItemOption) getItem(temp - 1);
            PaymentItemOption itemRight = (temp >= mOptionList.size()) ? null : (PaymentItemOption) getItem(temp);


            if (itemLeft == null && convertView != null) {
                convertView.findViewById(R.id.view_teltatro_payment_listitem_type_left).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.view_teltatro_payment_listitem_type_left).setVisibility(View.VISIBLE);
                holder.getLeftTitle().setText(itemLeft.getTitle());
                holder.getLeftDescription().setText(itemLeft.getDescription());
                holder.getLeftSend().setOnClickListener(onItemSend(itemLeft));

                // A non-empty URL loads the icon through Picasso; otherwise the option's bundled
                // drawable is used. A null URL throws here.
                if (itemLeft.getImgUrl().length() > 0) {
                    Picasso.with(mContext).load(itemLeft.getImgUrl()).into(holder.getLeftIcon());
                } else {
                    holder.getLeftIcon().setImageDrawable(mContext.getResources().getDrawable(itemLeft.getImgResId()));
                }

                // In prepaid mode the title gets a postfix and the send button is relabelled; buy
                // mode keeps the layout's own texts.
                if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID) {
                    TextView t = (TextView) convertView.findViewById(R.id.text_payment_item_title_left_postfix);
                    t.setText(mContext.getResources().getString(R.string.teltatro__prepaid_method_tile_postfix));
                    holder.getLeftSend().setText(mContext.getResources().getString(R.string.teltatro__prepaid));
                }

            }

            // The right cell is hidden through the holder's container when the row has only one
            // option.
            if (itemRight == null) {
                holder.getRightView().setVisibility(View.GONE);
            } else {
                holder.getRightView().setVisibility(View.VISIBLE);
                holder.getRightTitle().setText(itemRight.getTitle());
                if (itemRight.getImgUrl().length() > 0) {
                    Picasso.with(mContext).load(itemRight.getImgUrl()).into(holder.getRightIcon());
                } else {
                    holder.getRightIcon().setImageDrawable(mContext.getResources().getDrawable(itemRight.getImgResId()));
                }
                holder.getRightDescription().setText(itemRight.getDescription());
                holder.getRightSend().setOnClickListener(onItemSend(itemRight));

                if (mPayOrPrepaid == ConfValue.PAY_TYPE_PREPAID) {
                    TextView t = (TextView) convertView.findViewById(R.id.text_payment_item_title_right_postfix);
                    t.setText(mContext.getResources().getString(R.string.teltatro__prepaid_method_tile_postfix));
                    holder.getRightSend().setText(mContext.getResources().getString(R.string.teltatro__prepaid));
                }
            }

        }

        return convertView;
    }

    public void setNoticeOnClickListener(OnClickListener listener) {
        mOnNoticeViewClickListener = listener;
    }

    /**
     * Reads option 0, so the list must be non-null and non-empty. getCount guards against that
     * before calling it.
     */
    private boolean isCouponFirst() {
        return ((PaymentItemOption) getItem(0)).getType().equals(TranscationTool.CashRebate);
    }

    /**
     * Each listener captures its own option, so a recycled button sends the option bound in the
     * latest getView.
     */
    private OnClickListener onItemSend(final PaymentItemOption item) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemCallbacks.onPaymentItemClickListener(item);
            }
        };
    }

}
