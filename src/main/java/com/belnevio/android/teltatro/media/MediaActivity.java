/*
 * Shows the media article list under a title bar whose right button opens MediaOrderActivity for
 * choosing sources. The list view and its adapter get URLs built by MediaSource.getMediaUrl with
 * acts 2100 and 2102. When the order screen returns result 1, both URLs are rebuilt so the new
 * source selection is used. Read state lives in MediaListAdapter's static list, which is reapplied
 * on resume and emptied on destroy.
 */
package com.belnevio.android.teltatro.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.AdListView;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;

public class MediaActivity extends NdAnalyticsActivity implements View.OnClickListener {

	private AdListView mListView;
	private Button btnOrder;
	private MediaListAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_list_activity);

		ActionBarUtility.initTitle(this, R.string.media_title);

		super.setIsScrollFinish(true);

		InitView();

	}

	@Override
	public void onResume() {
		super.onResume();
		if(adapter != null){
			adapter.noifyDataFilter();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases images loaded into this window's views while the screen is hidden.
		PandaImageHelper.removeImage(getWindow().getDecorView());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The read list is static and shared by every adapter, so closing this screen forgets what
		// was read.
		MediaListAdapter.mReadList.clear();
	}

	public void InitView() {

		btnOrder = (Button) findViewById(R.id.top_right_button);
		btnOrder.setText(R.string.media_sub);
		btnOrder.setOnClickListener(this);
		btnOrder.setVisibility(View.VISIBLE);

		mListView = new AdListView(this, 36, true, true,
				MediaSource.getMediaUrl(this, 2100, null));
		LinearLayout content = (LinearLayout) findViewById(R.id.base_content);
		content.addView(mListView);
		// true makes rows show source and release time, and a null tab is passed because that mode
		// does not log it.
		adapter = new MediaListAdapter(this, mListView,MediaSource.getMediaUrl(this, 2102, null),true,null);

		adapter.request();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_right_button:
			NdWrapAnalytics.onEvent(this, 180005);
			startActivityForResult(new Intent(this, MediaOrderActivity.class), 0);

			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 1 is the result MediaOrderActivity sets after a successful save; the request code is not
		// checked.
		switch (resultCode) {
		case 1:
			mListView.orderChanged(MediaSource.getMediaUrl(this, 2100, null));
			adapter.request(MediaSource.getMediaUrl(this, 2102, null));

			break;

		default:
			break;
		}
	}

}
