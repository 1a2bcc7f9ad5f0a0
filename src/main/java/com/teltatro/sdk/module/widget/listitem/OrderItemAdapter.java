/*
 * Lists OrderDataJson records, each row showing the amount, payment method, date and time, with
 * labels taken from string resources and followed by ": ". Rows are reused through an
 * OrderItemHolder stored in the view's tag.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltatro.lib.module.response.mart.trading.OrderDataJson;
import com.teltatro.sdk.R;

import java.text.ParseException;
import java.util.List;

public class OrderItemAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater ;
	private Context mContext ;
	private List<OrderDataJson> mOrderList ;

	/**
	 * Appends to the same list the constructor received and does not notify observers, so the
	 * caller must call notifyDataSetChanged to refresh the view.
	 */
	public void addData(List<OrderDataJson> data) {
		mOrderList.addAll(data) ;
	}
	
	public OrderItemAdapter(Context ctx, List<OrderDataJson> orderlist) {
		mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
		mOrderList = orderlist ;
		mContext = ctx ;
	}
	
	@Override
	public int getCount() {
		return mOrderList.size() ;
	}

	@Override
	public Object getItem(int position) {
		return mOrderList.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return 0 ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is used only when a row is inflated, and a reused row swaps it for its
		// tagged holder.
		OrderItemHolder holder = new OrderItemHolder() ;
		
		// A view without a tag is inflated again rather than cast, so only views built here are
		// reused.
		if(convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(R.layout.teltatro__view_orderlist, null) ;
			
			holder.setAmount((TextView) convertView.findViewById(R.id.text_listitem_deposit_amount)) ;
			holder.setPaymethod((TextView) convertView.findViewById(R.id.text_listitem_paymethod)) ;
			holder.setDate((TextView) convertView.findViewById(R.id.text_listitem_orderlist_date)) ;
			holder.setTime((TextView) convertView.findViewById(R.id.text_listitem_orderlist_time)) ;
			
			convertView.setTag(holder) ;
		}
		else 
			holder = (OrderItemHolder) convertView.getTag() ;

		OrderDataJson data = (OrderDataJson) getItem(position) ;
		// For label text L and amount 300, this shows "L: 300".
		holder.getAmount().setText(new StringBuilder(mContext.getString(R.string.teltatro__order_amount)).append(": ").append(String.valueOf(data.getAmount()))
				.toString()) ;
		holder.getPaymethod().setText(new StringBuilder(mContext.getString(R.string.teltatro__order_method)).append(": ").append(data.getMethodName())
				.toString()) ;
		// getDate and getTime may throw ParseException; on failure the date and time texts are blanked.
		try {
			holder.getDate().setText(data.getDate()) ;
			// If getDate succeeds and getTime then throws, the catch also blanks the date that was
			// just set.
			holder.getTime().setText(data.getTime()) ;
		} catch (ParseException e) {
			// Leave the date and time empty when they can't be parsed.
			holder.getDate().setText("") ;
			holder.getTime().setText("") ;
		}

		return convertView ;
	}

}
