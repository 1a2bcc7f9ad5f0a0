/*
 * Shows a flat list of search-history entries two per row in a ListView, so row r holds flat
 * entries 2r and 2r+1. The constructor binds the adapter to the given list view. Callers supply
 * data through setNotifyDataSetChanged, which replaces the list, or appendData, which adds to it,
 * and both end by notifying the list view. Each cell is filled by setSingleContent, which either
 * blanks the cell or shows the keyword with a type icon and passes remove and click taps, by flat
 * index, to the Col2AdapterListeners callback. The optional button is shown only while the
 * replacing list is non-empty.
 */
package com.belnevio.android.teltatro.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.SearchBean;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryCol2Adapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds entries in display order; row r of the list shows elements 2r and 2r+1.
	 */
	private List<SearchBean> mBeanList = new ArrayList<SearchBean>();

	private ListView mListView;
	private LinearLayout headView;
	/**
	 * Shown while history is non-empty and hidden when it is cleared; may be null.
	 */
	private Button button;

	public SearchHistoryCol2Adapter(Context context,
			ListView lv, Button button) {
		mContext = context;
		this.button = button;
		initListView(lv);

	}

	/**
	 * Only the first list view passed in is kept, and the adapter attaches itself to it;
	 * appendData stores nothing until this field is set.
	 */
	private void initListView(ListView lv) {
		if (mListView == null) {
			mListView = lv;
			if (headView != null)
				mListView.addHeaderView(headView);
			mListView.setAdapter(this);
		}
	}

	/**
	 * Indexes the flat entry list, not rows; getView calls it with 2r and 2r+1.
	 */
	@Override
	public SearchBean getItem(int position) {
		return mBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Even flat positions fill the left cell and odd ones the right, so item 4 goes left and item
	 * 5 goes right in row 2.
	 */
	private void setViewContent(View2Holder view2Holder, SearchBean bean,
			int position) {
		if (position % 2 == 0) {

			setSingleContent(view2Holder.vhOne, bean, position);
		} else {
			setSingleContent(view2Holder.vhTwo, bean, position);
		}
	}

	/**
	 * Both cells share one inflated row layout; each SingleViewHolder looks up children only
	 * inside its own half, so the shared child ids resolve to the right cell.
	 */
	private View2Holder initHolder(View convertView) {

		View2Holder holder = new View2Holder();
		holder.vhOne = new SingleViewHolder();
		holder.vhOne.layout = convertView
				.findViewById(R.id.teltatro_search_history_col2_one);
		initHolder(holder.vhOne, convertView);
		holder.vhTwo = new SingleViewHolder();
		holder.vhTwo.layout = convertView
				.findViewById(R.id.teltatro_search_history_col2_two);
		initHolder(holder.vhTwo, convertView);

		return holder;
	}

	private void initHolder(SingleViewHolder holder, View convertView) {
		
		holder.text = (TextView) holder.layout
				.findViewById(android.R.id.text1);
		holder.btn = (ImageView) holder.layout
				.findViewById(R.id.item_search_history_col2_remove);
		holder.restype = (ImageView) holder.layout
				.findViewById(R.id.item_search_history_col2_restype);
	}

	class View2Holder {
		SingleViewHolder vhOne;
		 SingleViewHolder vhTwo;
	}

	class SingleViewHolder {
		TextView text;
		ImageView btn;
		ImageView restype;
		View layout;
	}

	/**
	 * A null bean blanks a cell but keeps it laid out, with the empty-cell background and no click
	 * action. The listeners capture the flat position, so callbacks receive indices into mBeanList
	 * rather than row numbers.
	 */
	private void setSingleContent(SingleViewHolder holder,
			final SearchBean bean, final int position) {
		if (bean == null) {
			holder.btn.setVisibility(View.INVISIBLE);
			holder.text.setVisibility(View.INVISIBLE);
			holder.restype.setVisibility(View.INVISIBLE);
			holder.layout.setBackgroundResource(R.drawable.diy_search_history2);
			holder.layout.setOnClickListener(null);

		} else {
			holder.btn.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.VISIBLE);
			holder.restype.setVisibility(View.VISIBLE);
			holder.layout.setBackgroundResource(R.drawable.diy_search_history1);
			holder.text.setText(bean.getKeyword());
			holder.restype.setImageResource(SearchHotAdapter
					.getResTypeImage(bean.resType));
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = position;
					if (pos != -1) {

						if (col2AdapterListeners != null) {
							col2AdapterListeners.itemRemove(pos);
						}
					}
				}
			});
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position_click = position;
					if (col2AdapterListeners != null) {
						// The analytics event is logged only when a listener is set.
						NdWrapAnalytics.onEvent(mContext, 160029);
						col2AdapterListeners.itemClick(position_click);
					}
				}
			});
		}
	}

	private Col2AdapterListeners col2AdapterListeners;

	public void setCol2AdapterListeners(
			Col2AdapterListeners col2AdapterListeners) {
		this.col2AdapterListeners = col2AdapterListeners;
	}

	public interface Col2AdapterListeners {
		void itemRemove(int pos);

		void itemClick(int pos);
	}

	/**
	 * Replaces the whole list. On null or empty input the cleared list is published here, because
	 * appendData returns without notifying for such input.
	 */
	public void setNotifyDataSetChanged(List<SearchBean> list) {

		mBeanList.clear();
		if (list != null && !list.isEmpty()) {

			if (button != null)
				button.setVisibility(View.VISIBLE);

		} else {

			if (button != null)
				button.setVisibility(View.GONE);
			notifyDataSetChanged();
		}

		appendData(list, true);
	}

	@Override
	public int getCount() {

		// Rounds up so an odd count gets a last row with one filled cell: 5 entries give (5+1)/2 =
		// 3 rows.
		return (mBeanList.size() + 1) / 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View2Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,R.layout.item_search_history_col2, null);
			holder = initHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (View2Holder) convertView.getTag();
		}

		SearchBean bean1 = getItem(position * 2);
		SearchBean bean2;
		// In the last row of an odd-sized list, index 2r+1 equals the size, so the right cell gets
		// null and is drawn blank.
		if (position * 2 + 1 >= mBeanList.size()) {
			bean2 = null;
		} else {
			bean2 = getItem(position * 2 + 1);
		}

		setViewContent(holder, bean1, position * 2);
		setViewContent(holder, bean2, position * 2 + 1);

		return convertView;
	}

	/**
	 * Adds entries only while a list view is bound, and makes that view visible first so the new
	 * rows appear.
	 */
	public void appendData(List<SearchBean> list, boolean clearPre) {
		if (list == null || list.isEmpty()) {

			return;
		}

		if (mListView != null) {

			if (mListView.getVisibility() != View.VISIBLE) {
				mListView.setVisibility(View.VISIBLE);
			}
			mBeanList.addAll(list);
			SearchHistoryCol2Adapter.this.notifyDataSetChanged();

		}

	}

}
