/*
 * Binds a list of MyAppBean entries to upgrade rows, each with a name, an icon and a
 * ProgressButton. getView reuses the row's view holder and copies the entry into a fresh AppBean
 * that carries the new version. It then hands that bean to AppStateBusiness, which sets the button
 * text and runs the click action. Icons not yet cached on an entry are loaded off the UI thread by
 * updateAppBean. The shared list of package names lets it start at most one load per package until
 * notifyDataSetChanged empties that list.
 */
package com.belnevio.android.teltatro.sns;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.MyAppBean;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;

import java.util.ArrayList;
import java.util.List;

public class SoftUpgradeAdapter extends BaseAdapter{
    /**
     * Package names whose icon load has already been started; filled only in updateAppBean and
     * emptied by notifyDataSetChanged.
     */
    private List<String> list = new ArrayList<String>();
	private Context mContext;
	protected List<MyAppBean> mAppList;
	private LayoutInflater mInflater;
	private PackageManager mPackageManager = null; 
	public SoftUpgradeAdapter(Context context, List<MyAppBean> appList){
		mContext = context;
		mAppList = appList;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPackageManager = mContext.getPackageManager();
	}
	public int getCount() 
	{
		return mAppList.size();
	}
	public Object getItem(int position) {
		
		return mAppList.get(position);
	}
	
	public long getItemId(int position) {
		
		return 0;
	}

	
	class UpgradedViewHolder {
		ProgressButton app_btn;
		public TextView name;
		public ImageView image;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
	    // Positions past the end of the list bind nothing and return a null view.
	    if(position <= mAppList.size()-1){
	    	// A recycled view is reused only if it carries an UpgradedViewHolder tag; otherwise a
	    	// new row is inflated with its holder as the tag, so the cast below always finds a
	    	// holder.
	    	if (convertView != null
					&& convertView.getTag() instanceof UpgradedViewHolder) {
			    view = convertView;
			} else {
				view = mInflater.inflate(R.layout.upgradable_list_item, null);
				UpgradedViewHolder holder = new UpgradedViewHolder();
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.image = (ImageView)view.findViewById(R.id.head_photo);
				holder.app_btn = (ProgressButton)view.findViewById(R.id.buyorupgrade);
				view.setTag(holder);
			}
			UpgradedViewHolder holder = (UpgradedViewHolder)view.getTag();
			final ProgressButton pb = holder.app_btn;
			pb.setFocusable(false);
			// A recycled button would otherwise keep the previous row's state; the default upgrade
			// text set next may still be replaced by AppStateBusiness.setBtnText from the bean's
			// state.
			pb.resetButton();
			setBtnText(holder);
			final MyAppBean  app = mAppList.get(position);
			// The bean gets newVersion and newVersionCode as its versionName and versionCode, so
			// the state and installing checks use the target version.
			final AppBean appBean = changeAppBean(app);
			holder.name.setText(app.label);
		
			// The button is tagged with the entry's resId before its progress is refreshed here
			// and again after each click.
			pb.setTag(appBean.resId);
			UiHelper.updateAppProgress(pb);
			AppStateBusiness.setBtnText(mContext,appBean,pb);
			pb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NdWrapAnalytics.onEvent(mContext, 170039);
					AppStateBusiness.excuteFunction(mContext, appBean , pb);
					UiHelper.updateAppProgress(pb);
				}
			});
			if(app.icon == null){
				updateAppBean(app,holder.image);
			}else{
				// Clearing the tag keeps a load still pending for this view's previous app from
				// drawing over this cached icon, since that load compares the tag with its own
				// app.
				holder.image.setTag(null);
				holder.image.setImageDrawable(app.icon);
			}
			holder.image.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoDetail(app.packageName);
				}
				
			});
			// Checked last so the installing text overrides whatever setBtnText chose above.
			if(PackageUtil.isInstalling(appBean.identifier, appBean.versionCode)){
				AppStateBusiness.setText( appBean ,pb , 11);
			}
	    }
		return view;
	}

	
	
	/**
	 * Starts one background icon load per package name and tags the image view with the row's app.
	 * A view rebound to another app is cleared first; a load draws only while its view still
	 * shows that app, so a view rebound to the same app keeps its pending load.
	 */
	private void updateAppBean(final MyAppBean app,final ImageView imageView){
		// Example: a view that showed app A is rebound to B; the tag becomes B and the image is
		// blanked, so A's later load finds tag B and leaves the view alone.
		if(imageView.getTag() != app){
			imageView.setTag(app);
			imageView.setImageDrawable(null);
		}
		// If the package is already listed, no new load starts; the view waits for the earlier
		// load, or a later bind draws the icon directly once that load has stored it.
		if(!list.contains(app.packageName)){
			list.add(app.packageName);
		AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>(){

			@Override
			protected String doInBackground(String... params) {
				// Runs off the UI thread and caches the icon on the entry itself, so getView draws
				// it on later binds without loading again.
				app.icon = app.applicationInfo.loadIcon(mPackageManager);
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Only draws if the view still shows this app, so a recycled view does
				// not get another row's icon.
				if(imageView.getTag() == app){
					imageView.setImageDrawable(app.icon);
				}
			}
			
		};
		asyncTask.execute();//延迟加载图标
		}
	}
	
	
	private void setBtnText(UpgradedViewHolder holder){
		holder.app_btn.setText(R.string.upgrade);
	}
	
	/**
	 * Copies only the fields the button logic reads; the label becomes the bean's name and the
	 * package name its identifier.
	 */
	private AppBean changeAppBean(MyAppBean app){
		AppBean appBean = new AppBean();
		appBean.downloadUrl = app.downloadUrl;
		appBean.identifier = app.packageName;
		appBean.name = app.label;
		appBean.versionName = app.newVersion;
		appBean.resId = app.resId;
		appBean.state = app.state;
		appBean.price = app.price;
		appBean.versionCode = app.newVersionCode;
		return appBean;
	}
	
	/**
	 * Opens DetailActivity with the package name as the IDENTIFIER extra; reached from the icon's
	 * click listener.
	 */
	private void gotoDetail(String pkgname){
		Intent intent = new Intent(mContext, DetailActivity.class);
		intent.putExtra("IDENTIFIER", pkgname);
		mContext.startActivity(intent);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Emptying the list lets entries whose icon is still null start a fresh load on their next
		// bind.
		list.clear();
		super.notifyDataSetChanged();
	}
}
