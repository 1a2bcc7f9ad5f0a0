/*
 * Feeds a list view with one row per PaymentPriceItem, inflating a price row layout once per row
 * and caching its sub-views in a PriceItemHolder kept as the row's tag. getView then fills the
 * holder with the price, the promo slogan and description, and a buy-button listener. When an item
 * has a bonus, the row shows the original and new price with a visible promo area. Otherwise only
 * the price shows and the promo area is hidden. Tapping a row's buy button hands that row's item
 * to the IPaymentPriceAction given at construction.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.teltatro.sdk.R;
import com.teltatro.sdk.module.widget.IPaymentPriceAction;

import java.util.List;

public class PriceItemAdapter extends BaseAdapter {
	private List<PaymentPriceItem> mOptionList;
	private LayoutInflater mInflater;
	private Context mContext;
	private IPaymentPriceAction mItemAction;

	public PriceItemAdapter(Context ctx, List<PaymentPriceItem> OptionList, IPaymentPriceAction action) {
		this.mContext = ctx;
		this.mOptionList = OptionList;
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.mItemAction = action;
	}

	@Override
	public int getCount() {
		// With a null list the count is 0, so the list view never asks getItem, getItemId or
		// getView for a position.
		return mOptionList == null ? 0 : mOptionList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOptionList == null ? null : mOptionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mOptionList == null ? 0 : mOptionList.get(position).getId();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PriceItemHolder holder = new PriceItemHolder();

		// A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
		// inflated and the new holder is attached to it.
		if (convertView == null || convertView.getTag() == null) {			
			convertView = this.mInflater.inflate(R.layout.teltatro__payment_listitem_price, null);

			holder.setMainView(convertView.findViewById(R.id.view_payment_main));
			TextView price = (TextView) convertView.findViewById(R.id.text_price);
			TextView oriPrice = (TextView) convertView.findViewById(R.id.text_price_ori);
			holder.setPriceMainView(price);
			holder.setPriceOriView(oriPrice);
			holder.setPriceNewView((TextView) convertView.findViewById(R.id.text_price_new));
			holder.setPromoView(convertView.findViewById(R.id.view_payment_item_promo));
			holder.setPromoSloganView((TextView) convertView.findViewById(R.id.text_payment_item_promo_slogan));
			holder.setPromoDescView((TextView) convertView.findViewById(R.id.text_payment_item_promo_description));
			holder.setPayButton((Button) convertView.findViewById(R.id.button_payment_price_buy));

			convertView.setTag(holder);
		} else {
			holder = (PriceItemHolder)convertView.getTag();
		}


		Object obj = getItem(position);
		PaymentPriceItem option = (PaymentPriceItem)obj;
		
		// Bonus as a truncated integer percent of the price, e.g. price 150 and bonus 20 give 2000
		// / 150 = 13; the price must be nonzero for this division.
		int pert = option.getBonus() * 100 / option.getPrice();
		
		if (option.getDescription() == null || option.getDescription().equals("")) {					//Default promo description when the item has none
			// The format string receives the price, the percent text such as "13%", and the bonus,
			// in that order.
			holder.setPromoDesc(String.format(mContext.getResources().getString(R.string.teltatro__bonus_promo), option.getPrice(), String.valueOf(pert)+"%", option.getBonus()));
		} else {																						//Use the item's own description
			holder.setPromoDesc(option.getDescription());
		}
		
			
		// The listener is rebound on every call so that a recycled row reports its current item,
		// not the one it showed before.
		holder.setPayClickListener(onItemSend(option));


		//No bonus
		if (option.getBonus() == 0) {
			// With one argument, setPrice writes the same value into the main, original and new
			// price views.
			holder.setPrice(String.valueOf(option.getPrice()));
			holder.getPromoView().setVisibility(View.GONE);
		} else {
			//Default slogan with the bonus percent
			if (option.getSlogan() == null || option.getSlogan().equals("")) {
				holder.setPrice(String.valueOf(option.getPrice()), String.valueOf(option.getNewPrice()));
				holder.getPromoView().setVisibility(View.VISIBLE);
				// With no slogan of its own, the item gets one built from the percent, e.g. "13%".
				holder.setPromoSlogan(String.format(mContext.getResources().getString(R.string.teltatro__bonus_plus), ""+pert+"%"));
				
			//Use the item's own slogan
			} else {
				holder.setPrice(String.valueOf(option.getPrice()), String.valueOf(option.getNewPrice()));
				holder.getPromoView().setVisibility(View.VISIBLE);
				holder.setPromoSlogan(option.getSlogan());
			}
		}
	
		//Alternate row backgrounds
		if(position % 2 == 0) {
			// Even positions get a white background and odd ones gray, giving alternating row
			// colors.
			convertView.setBackgroundResource(R.color.white);

		} else {
			convertView.setBackgroundResource(R.color.gray_bg_content2);

		}

		return convertView;
	}
	
	/**
	 * The item is captured when getView binds the row, so a click passes that exact item to the
	 * action callback.
	 */
	private View.OnClickListener onItemSend(final PaymentPriceItem item) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemAction.onClickListener(item);
			}
		};
	}
}
