/*
 * Reacts to app-change and login-change events for the detail page's app. An app-change for this
 * bean's package, once it is installed at the bean's version code, posts initSpeciesType to
 * mLayout's queue. isRun limits that to once per module instance. A login change calls
 * initSpeciesType directly. Events are ignored while mLayout is null, and clear nulls it and
 * unregisters from both events.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.business.AppFilterBusiness;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;

public class AppRewardModule extends DetailAppModule implements SystemEvent.EventListener {
	private Boolean isRun = false;
	private String requestAppRewardUrl;
	View mLayout;
	
	AppRewardModule(Context context, SoftDetialBean bean) {
		super(context, bean);
	}

	public void clear(){
		this.mLayout = null;
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);
	}

	public void initSpeciesType(View v) {
	}
	
	private void handleSpeciesType(String packageName){
		// equals on the bean's identifier returns false for a null packageName, so events without
		// one are skipped.
		if(mBean.identifier.equals(packageName) && AppFilterBusiness.isAppInstalled(mBean.identifier, mContext.getPackageManager(), true, mBean.versionCode)){
			if(!isRun){
				isRun = true;
				requestAppRewardUrl = null;
				// Posting defers the call to the view's message queue instead of running it inside
				// the event callback.
				mLayout.post(new Runnable() {
					@Override
					public void run() {
						initSpeciesType(mLayout);
					}
				});
			}
		}
	}

	@Override
	public void onEvent(int eventType, Intent data) {
		if(mLayout != null){
			String packageName = null;
			if(data != null){
				data.getBooleanExtra("multiple", false);
				packageName = data.getStringExtra("packageName");
			}
			if(eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE){
				handleSpeciesType(packageName);
			} else if(eventType == SystemEventConst.EVENT_TYPE_LOGIN_CHANGE){
				initSpeciesType(mLayout);
			}
		}	
	}

}
