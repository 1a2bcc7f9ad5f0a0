/*
 * Lets the user choose which media sources to follow, using the locally stored source tabs shown
 * through MediaOrderAdapter. Saving writes the edited list back with
 * MediaSourceTab.updateLocalSource. On success it sets result 1, which MediaActivity takes as the
 * signal to rebuild its request URLs.
 */
package com.belnevio.android.teltatro.media;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.util.ui.ToastUtil;

import java.util.List;

public class MediaOrderActivity extends NdAnalyticsActivity implements
		View.OnClickListener {

	private Button btnBack, btnSave;
	private ListView mListView;

	private MediaOrderAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_order_activity);
		super.setIsScrollFinish(true);
		
		ActionBarUtility.initTitle(this, R.string.media_edit);

		InitView();

	}

	public void InitView() {

		btnBack = (Button) findViewById(R.id.title_back);
		btnSave = (Button) findViewById(R.id.btnOK);
		mListView = (ListView) findViewById(R.id.lv_list);

		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		setData();

	}

	public void setData() {
		List<MediaSourceTab> list = MediaSourceTab.getLocalSource(this);
		
		// With nothing stored there is nothing to edit, so the screen closes right away and
		// adapter stays null.
		if(list == null || list.size() == 0){
			ToastUtil.showToast(this, R.string.media_save_error, Toast.LENGTH_SHORT);
			finish();
		}else{
			adapter = new MediaOrderAdapter(this, list);
			mListView.setAdapter(adapter);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_back:
			finish();
			break;
		case R.id.btnOK:
			saveData();
			break;

		}
	}

	public void saveData() {
		// At least one source must stay checked. The count is the adapter's own tally, updated on
		// each checkbox click.
		if(adapter.getOrderCount()<1){
			ToastUtil.showToast(this, R.string.check_tab_order, Toast.LENGTH_SHORT);
 		}else{
			// The adapter's list holds the toggled isOrder flags, so it is what gets stored.
			boolean flag = MediaSourceTab.updateLocalSource(this, adapter.getList());
			
			if(flag){
				ToastUtil.showToast(this, R.string.media_order_success, Toast.LENGTH_SHORT);
				setResult(1);
				finish();
			}else{
				ToastUtil.showToast(this, R.string.media_order_save_error, Toast.LENGTH_SHORT);
			}
			// Logged after every save attempt that passed the count check, whether the write
			// worked or not.
			NdWrapAnalytics.onEvent(this, 180006);
 		}
	}

}
