/*
 * A ViewPager adapter that shows app screenshots two per page, with a video button on the first
 * page when the app's first media item has a URL. addList replaces the screenshot URLs.
 * instantiateItem builds or reuses a page view, loads its left and right images and sets clicks
 * that open SnapshotActivity at the tapped index. Opening that viewer sets forceLoad. While data
 * saving is on, getItemPosition then makes the pager rebuild its pages.
 */
package com.belnevio.android.teltatro.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.ShotImage;
import com.belnevio.android.teltatro.web.DetailVideoActivity;
import com.teltatro.sdk.R;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter{

	/**
	 * getList returns this same list object, and openActivity passes it to the viewer.
	 */
	ArrayList<String> mSnapshots = new ArrayList<String>();
	
	String tag = "DetailRefactoryActivity";
	
	boolean forceLoad = false;
	
	Context mContext;
	SoftDetialBean mBean;
	
	public ImageAdapter(Context context,SoftDetialBean mbean) {
	    mContext = context;
	    mBean = mbean;
	}
	
	public ArrayList<String> getList(){
		return mSnapshots;
	}
	/**
	 * 添加数据
	 * @param snapshots
	 */
	public void addList(ArrayList<String> snapshots) {
		// Replaces the contents rather than adding to them. The pager is not notified here, so the
		// caller must call notifyDataSetChanged.
		mSnapshots.clear();
		mSnapshots.addAll( snapshots);
	}
	
	/**
	 * 获取get方法
	 * @param position	位置
	 * @return			获取数据
	 */
	public String getUrlItem(int position) {
		// A position out of range prints the stack trace and returns null; for example, position 1
		// with only one screenshot.
		String url = null;
		try{
			url = mSnapshots.get(position);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return url;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getCount() {
		// Two shots per page, rounded up: 5 URLs give (5+1)/2 = 3 pages, 4 give 2, and an empty
		// list gives 0.
		return mSnapshots.size()<=0?0:(mSnapshots.size()+1)/2;
	}
	
	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		
		// destroyItem removes nothing, so pages added before stay in the container and are found
		// again by child index instead of being inflated again.
		View view = container.getChildAt(position);
		ViewHolder holder; 
		if(view==null){
			holder=new ViewHolder();
			 view = View.inflate(mContext, R.layout.detail_new_snapshot_item, null);
			holder.img1 = (ImageView) view.findViewById(R.id.snapshot_img1);
			holder.img_btn = (ImageButton) view.findViewById(R.id.detail_video_btn);
			holder.img2 = (ImageView) view.findViewById(R.id.snapshot_img2);
			view.setTag(holder);
			((LazyViewPager) container).addView(view);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		 
	    try {
			// Shown only on page 0 when the first media item has a non-empty URL. If media or its
			// list is null, the call throws and the catch hides the button.
			if (position==0&&mBean.media.mediaItem.size() > 0&&mBean.media.mediaItem.get(0).url != null
					&& !mBean.media.mediaItem.get(0).url.equals("")) {
				holder.img_btn.setVisibility(View.VISIBLE);
			}else {
				holder.img_btn.setVisibility(View.GONE);
			}
			
		
		} catch (Exception e) {
			holder.img_btn.setVisibility(View.GONE);
			e.printStackTrace();
		}
		
		final ImageView i1 = holder.img1;
		final ImageView i2 = holder.img2;
		// 左图
		final int pos1 = position * 2 + 0;
		// 右图
		final int pos2 = position * 2 + 1;
		
		loadImage(holder.img1,getUrlItem(pos1),pos1);
		i1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(pos1);
			}
		});
		
		// Last page of an odd count, e.g. 5 shots on page 2: pos1 = 4 and pos2 = 5 is past the
		// end, so the right image shows shot 4 and the left shows shot 3, repeating it from page
		// 1. With one shot this branch is skipped and the right image gets a null URL.
		if (pos2 >= mSnapshots.size()&&mSnapshots.size() > 1) {// 1.处理有左图没右图时左右图一样 2.如果有右图但是放在左边
			loadImage(holder.img2,getUrlItem(pos2-1),pos2);
			i2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openActivity(pos2-1);
				}
			});
			
			// Replaces the left image and the click listener set above.
			loadImage(holder.img1,getUrlItem(pos1-1),pos1);
			i1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openActivity(pos1-1);
				}
			});
		} else {
			loadImage(holder.img2,getUrlItem(pos2),pos2);
			i2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openActivity(pos2);
				}
			});
		}
		
		holder.img_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBean.media.mediaItem.size() > 0) {
					Intent it = new Intent(mContext,DetailVideoActivity.class);
					it.putExtra("URL", mBean.media.mediaItem.get(0).url);
					mContext.startActivity(it);
				}
			
			}
		});
		
		
		
		return view;
	}
	
	@Override
	public void destroyItem(View collection, final int position, Object view) {
	}
	
	public void openActivity(int pos){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(mContext, SnapshotActivity.class);
			intent.putStringArrayListExtra("URL_LIST", getList());
		    intent.putExtra("idx", pos);
		    intent.putExtra("isFromAPP",true);
		  
		    // A request code is used only when the context is an Activity; any other context
		    // starts the viewer with no result.
		    if (mContext instanceof Activity) {
				((Activity)mContext).startActivityForResult(intent, 100+7);
			}else {
				mContext.startActivity(intent);
			}
		    NdWrapAnalytics.onEvent(mContext, 181004);
		    
		    // Set only after the launch succeeds, and nothing in this class clears it, so it stays
		    // true from then on.
		    forceLoad = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadImage(ImageView image,String url,int pos){
		ShotImage shots = ShotImage.getShotImage(url,true);
		shots.setRotate(true);
		int defalut_png = R.drawable.common_loading_default;
		// With data saving on, pages rebuilt after the viewer opened (forceLoad, see getItemPosition)
		// show the cached shots; without data saving they always load normally.
		if (SaveFlowSetting.needSaveFlow()&&forceLoad) {
			shots.setOnlyLoadLocal(true);
			PandaImageHelper.load(image, shots,defalut_png,true);
		}else {
			PandaImageHelper.load(image, shots,defalut_png,false);
		}
	}
	private static class ViewHolder{
		ImageView img1;
		ImageButton img_btn;
		ImageView img2;
	}
	
	@Override
	public int getItemPosition(Object object) {
		if (SaveFlowSetting.needSaveFlow()&&forceLoad) {
			// POSITION_NONE makes the ViewPager drop and rebuild every page on the next
			// notifyDataSetChanged, so loadImage runs again for each page.
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}
}
