/*
 * Fills a GridView with the medals of one category. initView stores the list and sets this adapter
 * on the grid, so it must run before the grid asks for cells; getCount and getView read that list
 * directly. Each cell is inflated once and reused through a HolderView tag, and the name, the
 * remote icon and a marker visible only for status 2 are bound again on every call.
 */
package com.belnevio.android.teltatro.sns.membership;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;

import java.util.ArrayList;

/**
 * 某一类徽章的展示
 *
 */
public class MedalShowAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<MedalShowActivity.MedalDetailBean> mMedals;
	private GridView mGridView;
	public MedalShowAdapter(Context ctx,GridView gridView){
		mContext = ctx;
		mGridView = gridView;
	}
	public void initView(ArrayList<MedalShowActivity.MedalDetailBean> medals){
		mMedals = medals;
		mGridView.setAdapter(this);
	}

	@Override
	public int getCount() {
		return mMedals.size();
	}

	@Override
	public Object getItem(int position) {
		return mMedals.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell medals apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HolderView holder;
		if(view==null){
			view  = View.inflate(mContext, 2130903265, null);
			holder = new HolderView();
			holder.iconView = (ImageView)view.findViewById(2131231565);
			holder.title = (TextView)view.findViewById(2131231579);
			holder.iconRev = (ImageView)view.findViewById(2131231578);
			view.setTag(holder);
		}else{
			holder = (HolderView)view.getTag();
		}
		// Every field is set on each call because a recycled cell still shows the previous medal's
		// data.
		holder.title.setText(mMedals.get(position).name);
		RemoteImage rm = RemoteImage.getRemoteImage(mMedals.get(position).imgSrc);
		// Status 2 shows the marker; any other status uses INVISIBLE, which hides it but keeps its
		// layout space.
		if(2 == mMedals.get(position).status){
			holder.iconRev.setVisibility(View.VISIBLE);
		}else{
			holder.iconRev.setVisibility(View.INVISIBLE);
		}
		PandaImageHelper.load(holder.iconView, rm, 2130838036, true);
		return view;
	}

	class HolderView{
		ImageView iconView;
		TextView title;
		ImageView iconRev;
	}
	
}
