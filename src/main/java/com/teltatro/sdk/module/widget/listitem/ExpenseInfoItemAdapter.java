/*
 * Shows each string of the given array as a list row with a leading icon. Rows are reused through
 * a ViewHolder kept in the row's tag, and row clicks are forwarded to the parent ListView.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltatro.sdk.R;

public class ExpenseInfoItemAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] title;
	
	public ExpenseInfoItemAdapter(Context context, String[] title) {
		super(context, R.layout.teltatro__view_expense_info, title);
		
		this.context = context;
		this.title = title;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if(rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.teltatro__view_expense_info, null);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text= (TextView) rowView.findViewById(R.id.textListTitle);
			rowView.setTag(viewHolder);
		}
		
		// The parent is cast to ListView inside the click handler, so this adapter must back a
		// ListView.
		final ViewGroup listView = parent;
		
		ViewHolder holder = (ViewHolder) rowView.getTag();
		String s = title[position];
		holder.text.setText(s);
		// Position 1 gets ic_friday and every other position gets ic_dollar, and because both
		// branches set the drawable, a recycled row never keeps its previous icon.
		if (position == 1)
			holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_friday, 0, 0, 0);
		else
			holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dollar, 0, 0, 0);

		// Forwarding through performItemClick lets the list's own item-click listener fire, even
		// though the row itself takes the click.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ListView) listView).performItemClick(v, position, 0);
			}
		});
		
		
		return rowView;
	}
	
	static class ViewHolder {
		public TextView text;
	}
}
