/*
 * Builds one category page holding two lists of the same URL, switched by a radio group. The hot
 * list uses st=12, shows rank and uses style 1; the new list uses st=5, no rank, style 0. Each
 * list is built the first time its choice is shown and then kept, so switching back only toggles
 * visibility. A DataResult handed in seeds whichever list is built first and is then cleared here
 * and in CategoryActivity.
 */
package com.belnevio.android.teltatro.soft;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.absListViewAdapter.ListViewCol2Adapter;
import com.belnevio.android.teltatro.util.net.UrlParse;

public class CategoryMainView {

	private View mView;
	private FrameLayout category_new_layout;
	private FrameLayout category_hot_layout;
	// 12: hot, 5: new
	private int mCurTag = 12;
	private Context mContext;
	private String mUrl;
	private View category_new_view;
	private View categroy_hot_view;
	DataResult<AppBean> mResult;

	public CategoryMainView(final Context context, final String url,
			DataResult<AppBean> result) {
		mContext = context;
		mUrl = url;
		mResult = result;
		initView();
		// Passes mCurTag, not a radio id, through the switch; both the hot case and the default
		// set it back to 12.
		setCheckedChanged(mCurTag);
	}

	private void initView() {
		mView = View.inflate(mContext, R.layout.category_main_layout, null);
		category_new_layout = (FrameLayout) mView
				.findViewById(R.id.category_new_layout);
		category_hot_layout = (FrameLayout) mView
				.findViewById(R.id.category_hot_layout);
		RadioGroup radioGroup = (RadioGroup) mView
				.findViewById(R.id.category_radio_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						setCheckedChanged(checkedId);
					}
				});
	}

	private void setCheckedChanged(int checkedId) {
		switch (checkedId) {
		case R.id.category_radio_hot:
			mCurTag = 12;
			break;
		case R.id.category_radio_new:
			mCurTag = 5;
			break;
		default:
			mCurTag = 12;
			break;
		}
		setChecked(mCurTag);
	}

	/**
	 * which is a tag, not a view id: 5 shows new, 12 shows hot, and any other value changes
	 * nothing.
	 */
	public void setChecked(int which) {
		if (5 == which) {
			category_new_layout.setVisibility(View.VISIBLE);
			category_hot_layout.setVisibility(View.GONE);
			if (category_new_view == null) {
				UrlParse parse = new UrlParse(mUrl);
				parse.putValue("st", String.valueOf(5));
				category_new_view = getListView(parse.toString(), false);
				// Clearing the frame first keeps exactly one list in it.
				category_new_layout.removeAllViews();
				category_new_layout.addView(category_new_view);
			}
		} else if (12 == which) {
			category_new_layout.setVisibility(View.GONE);
			category_hot_layout.setVisibility(View.VISIBLE);
			if (categroy_hot_view == null) {
				UrlParse parse = new UrlParse(mUrl);
				parse.putValue("st", String.valueOf(12));
				categroy_hot_view = getListView(parse.toString(), true, 1);
				category_hot_layout.removeAllViews();
				category_hot_layout.addView(categroy_hot_view);
			}
		}
	}

	public View getView() {
		return mView;
	}

	View getListView(final String url, boolean isShowRank) {
		return getListView(url, isShowRank, 0);
	}

	View getListView(final String url, boolean isShowRank, int style) {
		View view = View.inflate(mContext, R.layout.basic_swipe_listview, null);
		ListView listView = (ListView) view
				.findViewById(R.id.basic_swipe_listview);

		ListViewCol2Adapter adapter = new ListViewCol2Adapter(mContext,
				listView, url, style);
		adapter.setShowRank(isShowRank);
		// A prefetched result is appended with its last and index values, and no request is made.
		// It is then dropped here and in CategoryActivity, which mContext must be in this case.
		// The other list and other pages therefore fetch for themselves.
		if (mResult != null) {
			adapter.appendDataByManual(mResult.list, mResult.last,
					mResult.index);
			((CategoryActivity) mContext).clearResult();
			mResult = null;
		} else {
			adapter.request();
		}
		listView.setFocusable(true);
		listView.requestFocus();
		return view;
	}

}
