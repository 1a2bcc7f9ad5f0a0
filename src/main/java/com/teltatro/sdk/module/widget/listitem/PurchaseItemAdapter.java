/*
 * Shows PurchaseDataJson orders in a list, one row each, with the row's four text views cached in
 * a PurchaseItemHolder set as the row tag. Each row gets the app name, the item info, the amount
 * prefixed with "NT$ " and the time. addData appends further orders to the same backing list.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltatro.lib.module.response.mart.trading.PurchaseDataJson;
import com.teltatro.sdk.R;

import java.text.ParseException;
import java.util.List;

public class PurchaseItemAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<PurchaseDataJson> mOrderList;

	public void addData(List<PurchaseDataJson> list) {
		// Appends into the list passed to the constructor, which must be non-null and modifiable;
		// nothing here calls notifyDataSetChanged.
		this.mOrderList.addAll(list);
	}
	
	public PurchaseItemAdapter(Context ctx, List<PurchaseDataJson> orderlist) {
		this.mLayoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mOrderList = orderlist;
	}

	@Override
	public int getCount() {
		return mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PurchaseItemHolder holder = new PurchaseItemHolder();
		if(convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(R.layout.teltatro__view_purchaselist, null);
			holder.setAppname((TextView)convertView.findViewById(R.id.text_listitem_orderlist_appname));
			holder.setItemInfo((TextView)convertView.findViewById(R.id.text_listitem_orderlist_info));
			holder.setPrice((TextView)convertView.findViewById(R.id.text_listitem_orderlist_price));
			holder.setTime((TextView)convertView.findViewById(R.id.text_listitem_orderlist_time));
			convertView.setTag(holder);
			
		} else {
			holder = (PurchaseItemHolder) convertView.getTag();
		}
		
		Object obj = this.getItem(position);
		PurchaseDataJson order = (PurchaseDataJson)obj;
		holder.getAppname().setText(order.getAppName());
		holder.getItemInfo().setText(order.getItemInfo());
		// An amount of 300, for example, displays as "NT$ 300".
		holder.getPrice().setText("NT$ "+String.valueOf(order.getAmount()));
		
		try {
			holder.getTime().setText(order.getTime());
		} catch (ParseException e) {
			// When the time cannot be parsed the text is cleared, so a recycled row does not keep
			// the previous order's time.
			holder.getTime().setText("");
		}
		return convertView;
	}
}
