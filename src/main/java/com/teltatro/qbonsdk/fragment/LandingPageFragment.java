/*
 * Runs the startup path for the landing screen, entirely through callbacks. onActivityCreated
 * initializes the shared solomoSelf through Model, and then widgetCheck asks AppInfoUtil for a
 * version check. A pass posts a delayed message to handler, whose handleMessage initializes again,
 * registers the push token when one exists and calls changeView to open the tutorial or the offer
 * list. A failed check opens InVaildVersionFragment, and a connection failure shows a dialog.
 * solomoSelf is obtained in init and used by every later step.
 */
package com.teltatro.qbonsdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.debug.Hlog;
import com.teltatro.qbonsdk.gcm.GCMRegistration;
import com.teltatro.qbonsdk.solomo.IBaseRequestCallback;
import com.teltatro.qbonsdk.util.AppInfoUtil;
import com.teltatro.qbonsdk.util.CustomDialog;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.view.layout.LandingPageLayout;

import java.util.HashMap;

public class LandingPageFragment extends BaseFragment {
	
	/**
	 * Identifies the delayed message so onDetach can remove exactly that one.
	 */
	private static final int DELAY_MESSAGE = 1;
	private static final String TAG = LandingPageFragment.class.getSimpleName();
	private LandingPageLayout pageLayout;
	private SolomoSelf solomoSelf;
	
	/*
	 * 推播登入user
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			// Everything below, including changeView, runs only inside this initialization
			// callback.
			Model.getInstance().initSolomoWithSelf(solomoSelf, new Model.SolomoSelfInitListener(){
				@Override
				public void call() {
					String deviceToken = GCMRegistration.getRegistrationID(getActivity());
					// An empty registration id skips push registration, but changeView still runs;
					// pnsRegister results are only logged and never hold up navigation.
					if (!deviceToken.isEmpty()) {
						solomoSelf.pnsRegister(deviceToken, new IBaseRequestCallback(){
							@Override
							public void onConnectSuccess(String data) {
								Hlog.v("pnsRegister ok!");
							}
							@Override
							public void onConnectFail(String method, String exception) {
								Hlog.v("pnsRegister fail!");
							}
						});
					}
					changeView();
				}
			});
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);	
	}

	@Override
	public void onDetach() {	
		// Dropping the pending message keeps handleMessage from reaching getActivity and
		// fragmentState after the fragment has left its activity.
		handler.removeMessages(DELAY_MESSAGE);
		super.onDetach();
	}	
	
	private void widgetCheck() {	
		showProgressBar();
		AppInfoUtil.checkWidgetVersion(solomoSelf, "OfferWall-android", new AppInfoUtil.CheckCallback(){
			@Override
			public void checkPass(boolean isPass) {				
				// The check can answer after the user has gone; with no activity or a finishing
				// one, nothing is dismissed, shown or navigated.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				dismissProgressBar();
				if (isPass) {
					// A passing check continues only after 1000 ms, through handler, so the
					// landing layout stays visible for that delay.
					handler.sendEmptyMessageDelayed(DELAY_MESSAGE, 1000);
				}else{
					fragmentState.onChange(LandingPageFragment.this, new InVaildVersionFragment());
				}				
			}
			
			@Override
			public void onConnectFail() {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// The dialog cannot be cancelled, so its button, which closes all fragments, is
				// the only way out when there is no connection.
				showSimpleDialogWithoutCancel(getString(R.string.qbon_nointernet_text), new CustomDialog.IDialogBack() {
					
					@Override
					public void onclick() {
						fragmentState.onFragmentAllClose();
					}
				});
			}
		});
	}
	
	private void changeView() {
		
		// On first launch the entry is recorded, so later launches skip the tutorial and go to the
		// offer list with this fragment's data passed along; both routes use onChangeWithClose.
		if(AppInfoUtil.isFirstIn(getActivity())) {
			AppInfoUtil.setInAppStatus(getActivity());
			fragmentState.onChangeWithClose(LandingPageFragment.this, new QbonTutorFragment());
		}else{
			OfferListFragment fragment = new OfferListFragment();
			HashMap<String, Object> map = getFragmantData();		
			fragment.setFragmentData(map);
			fragmentState.onChangeWithClose(LandingPageFragment.this, fragment);
		}
	}
	
	
	@Override
	public ViewGroup getLayout() {	
		return pageLayout;
	}


	@Override
	protected void setLayout() {
		pageLayout = new LandingPageLayout(context);
	}


	@Override
	protected void setListener() {
	} 


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// 確認是否要跟server報到
		showProgressBar();	
		Model.getInstance().initSolomoWithSelf(solomoSelf, new Model.SolomoSelfInitListener() {
			@Override
			public void call() {
				widgetCheck();	
			}
		});
	}


	@Override
	protected void init() {	
		solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
	}


	@Override
	protected void onPageVisible() {
	}

	
	@Override
	protected void onPageInVisible() {		
	}



}
