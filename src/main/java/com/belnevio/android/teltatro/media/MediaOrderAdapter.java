/*
 * Shows each MediaSourceTab as a row with icon, name and checkbox, and keeps a count of checked
 * tabs. Clicking a checkbox flips the tab's isOrder in the shared list, recounts and restyles the
 * row. That same list object is what MediaOrderActivity saves.
 */
package com.belnevio.android.teltatro.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.util.ui.ToastUtil;

import java.util.List;

public class MediaOrderAdapter extends BaseAdapter {

	public List<MediaSourceTab> mList;
	public Context mContext;
	/**
	 * Number of tabs with isOrder set, refreshed at construction and after each click.
	 */
	public int orderCount = 0;

	public MediaOrderAdapter(Context context, List<MediaSourceTab> list) {
		this.mList = list;
		this.mContext = context;
		orderCount = getListOrderedNum();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder hold;
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.media_select_item, null);
			hold.icon = (ImageView) convertView.findViewById(R.id.media_ico);
			hold.tabName = (TextView) convertView.findViewById(R.id.media_name);
			hold.selectBox = (CheckBox) convertView.findViewById(R.id.checkBox);

			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		if (hold != null) {
			setData(hold, position);
		}

		return convertView;
	}

	/**
	 * Runs on every bind. The listener is replaced each time because a recycled view can move to
	 * another position.
	 */
	public void setData(final ViewHolder hold, int position) {
		final int itemPosition = position;
		final MediaSourceTab tab = mList.get(position);
		PandaImageHelper.load(hold.icon, RemoteImage.getListIcon(tab.icon), R.drawable.media_list_default);
		hold.tabName.setText(tab.title);
		hold.selectBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tab is the same object as mList.get(itemPosition), so this flips the current
				// value.
				mList.get(itemPosition).isOrder = !tab.isOrder;
				orderCount = getListOrderedNum();

				if (mList.get(itemPosition).isOrder) {
					hold.tabName.setTextColor(mContext.getResources().getColor(
							R.color.media_not_read));
					hold.icon.setAlpha(250);
				} else {
					hold.tabName.setTextColor(mContext.getResources().getColor(
							R.color.media_has_read));
					hold.icon.setAlpha(50);
				}

			}
		});
		
		// Checked tabs get the media_not_read colour and alpha 250, unchecked ones media_has_read
		// and alpha 50, matching the click handler.
		if (tab.isOrder) {
			hold.tabName.setTextColor(mContext.getResources().getColor(
					R.color.media_not_read));
			hold.icon.setAlpha(250);
		} else {
			hold.tabName.setTextColor(mContext
					.getResources().getColor(R.color.media_has_read));
			hold.icon.setAlpha(50);
		}

		hold.selectBox.setChecked(tab.isOrder);
		
	}

	public List<MediaSourceTab> getList() {
		return mList;
	}

	public int getOrderCount() {
		return orderCount;
	}
	
	
	/**
	 * Counts checked tabs and shows the check_tab_order toast when none are, including at
	 * construction when the stored list has none checked.
	 */
	private int getListOrderedNum(){
		int result = 0;
		for(int i=0;i<mList.size();i++){
			if(mList.get(i).isOrder){
				result++;
			}
		}

		if(result < 1){
		    ToastUtil.showToast(mContext, R.string.check_tab_order, Toast.LENGTH_SHORT);
		}
		
		return result;
	}

	class ViewHolder {
		ImageView icon;
		TextView tabName;
		CheckBox selectBox;
	}

}
