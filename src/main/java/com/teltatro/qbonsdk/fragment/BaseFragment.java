/*
 * Shared base for the SDK's screens. onCreate fetches the model, the application context and the
 * host activity's navigation callback, then runs the subclass hooks init, setLayout and
 * setListener in that order. The layout is built once in onCreate, handed back on every
 * onCreateView, and stripped of drawables in onDestroy. A per-fragment map carries values between
 * screens under the KEY_ constants. Hide and show changes become onPageInVisible and onPageVisible
 * calls, and one progress dialog plus the dialog helpers is shared by all subclasses.
 */
package com.teltatro.qbonsdk.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.teltatro.qbonsdk.QbonActivity;
import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.debug.Hlog;
import com.teltatro.qbonsdk.util.CustomDialog;
import com.teltatro.qbonsdk.view.ICustomSet;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment {
	
	protected Model model;
	public static final String KEY_CONTROLLER_LAST = "controller_last";
	public static final String KEY_CONTROLLER_NEXT = "controller_next";
	public static final String KEY_QRCODE_DATA = "qbon_qrcode_data";
	public static final String KEY_CAREMA_PHOTO_DATA = "carema_photo_data";
	public static final String KEY_VERTIFY_ACCOUNT = "vertify_account";
	public static final String KEY_VERTIFY_EDIT_TITLE = "edit_title";	//verfiy type
	public static final String KEY_WALLET_SOURCE = "wallet_source_type";
	public static final String KEY_TRADE_MARK_PASS_TRANSLATE = "key_trade_mark_pass_translate";
	public static final String KEY_STOREINFO_WEBVIEW_URL = "storeinfo_webview_url";
	public static final String KEY_STOREINFO_WEBVIEW_TITLE = "storeinfo_webview_title";
	public static final String KEY_PAID_INFO = "paid_info";
	public static final String KEY_REFRESH_LIST = "refresh_key";
	public static final String KEY_REFRESH_WALLET_LIST = "refresh_wallet_list";
	public static final String KEY_TRADE_WALL_TITLE_NAME = "trade_wall_title_name";
	public static final String KEY_TRADE_WALL_SEARCH_ID = "trade_wall_search_id";
	public static final String KEY_OFFER_DATA_ARRAY = "offer_data_array";
	public static final String KEY_OFFER_PARAMS = "offer_params";
	public static final String KEY_QBON_OFFER_DETAIL_DATA = "offer_data_detail";
	public static final String KEY_WALLET_DETAIL_DATA = "wallet_data_detail";
	
	public static final int INDEX_NEWS = 0;
	public static final int INDEX_TRADEWALL = 1;
	public static final int INDEX_OFFERLIST = 2;
	public static final int INDEX_WALLET = 3;
	public static final int INDEX_MORE = 4;
	
	/**
	 * Application context, so it is not tied to the activity; anything that opens a window, such
	 * as the progress dialog, uses getActivity() instead.
	 */
	protected Context context;
	public QbonActivity.IFragmentState fragmentState;
	
	/**
	 * Values passed in from other screens, keyed by the KEY_ constants; setFragmentData swaps the
	 * whole map rather than merging into it.
	 */
	private HashMap<String, Object> fragmentData = new HashMap<String, Object>();
	
	protected abstract ViewGroup getLayout();
	protected abstract void setLayout();
	protected abstract void setListener();
	protected abstract void init();
	protected abstract void onPageVisible();
	protected abstract void onPageInVisible();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Hlog.v(BaseFragment.this.getClass().getName() + "::  onCreate");
		model = Model.getInstance();
		// getActivity() must be a QbonActivity, or the cast below throws.
		context = getActivity().getApplicationContext();
		fragmentState = ((QbonActivity) getActivity()).getFragmentState();
		// init runs before setLayout so a subclass can read its fragment data first
		// (CustomWebFragment reads its URL there), and setListener runs last because it touches
		// fields of the layout.
		init();
		setLayout();
		setListener();
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ViewGroup layout = getLayout();
		
		if(layout == null)
			return null;
		
		// The same layout object outlives its view, so after the fragment comes back from the back
		// stack it may still sit in the old container; a view with a parent cannot be added again,
		// so it is detached first.
		if(layout.getParent() != null) {
			
			ViewGroup parentViewGroup = (ViewGroup)(layout.getParent());
			parentViewGroup.removeView(layout);
		}
		
		return getLayout();
	}
	
	protected BaseFragment getLastController() {
		// Returns null when the screen was opened without this key; callers such as CameraFragment
		// dereference it directly.
		return (BaseFragment) fragmentData.get(KEY_CONTROLLER_LAST);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Hlog.v(BaseFragment.this.getClass().getName() + "::  onDestroy");
		
		// The layout is kept here because the same layout object is returned when the view is created again.
		
		if(progress != null) {
			
			if(progress.isShowing()) {
				progress.dismiss();
			}
			
			progress = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clears backgrounds and detaches child views so the tree stops holding drawables once the
		// fragment is gone.
		ViewGroup layout = getLayout();
		if(layout != null)
			unbindDrawables(layout);
	}
	
	public void unbindImageBitmap(ImageView iv) {
		
		try {
		    // A drawable that is not a BitmapDrawable makes this cast throw; that exception is
		    // caught and printed, and the view is left as it is.
		    BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
		    if(bd!=null) {
		    	Bitmap bmp = bd.getBitmap();
			    if(bmp!=null && !bmp.isRecycled()) {
			    	// The image is cleared before recycling so the view never draws a recycled
			    	// bitmap.
			    	iv.setImageDrawable(null);
			    	bmp.recycle();
			    }
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks the tree depth first, dropping each background's callback so it no longer refers to
	 * its view, and letting ICustomSet views free their own drawables; custom views get that call
	 * only when they have a background.
	 */
	public void unbindDrawables(View view) {
		
		Drawable bg = view.getBackground();
        if(bg != null) {
        	 
        	bg.setCallback(null);
        	
        	if(view instanceof ICustomSet) {
        		
        		ICustomSet customView = (ICustomSet) view;
        		customView.destroyDrawable();
        	}
        }
		
	    view.setBackgroundDrawable(null);
	    
	    // AdapterView is skipped because it does not support removeAllViews, which throws there;
	    // its children are also not visited.
	    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
	    	
	    	for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	    		unbindDrawables(((ViewGroup) view).getChildAt(i));
	    	}
	    	
	    	((ViewGroup) view).removeAllViews();
	    }
    }
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
				
		// Fires when a transaction hides or shows this fragment, not on pause or resume.
		if(hidden) {
			//onPageInVisible tell page to background
			onPageInVisible();
		} else {
			//onPageVisible tell user go to this page 
			onPageVisible();
		}
	}
		
	@Override
	public void onPause() {
		super.onPause();
		Hlog.v(BaseFragment.this.getClass().getName() + "::  onPause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Hlog.v(BaseFragment.this.getClass().getName() + "::  onResume");
	}

	private ProgressDialog progress;
	public void showProgressBar() {
		
		// Nothing is shown once the fragment is detached or its activity is finishing, since a
		// dialog needs a live activity window.
		if(context != null &&
			getActivity() != null && !getActivity().isFinishing()) {
			
			if(progress == null) {
				progress = new ProgressDialog(getActivity());
				progress.setMessage(context.getString(R.string.qbon_progress_text));
			}
			
			// When the dialog is already showing, the cancelable flag is left as it was, so
			// switching between the two show methods while it is visible has no effect.
			if(!progress.isShowing()) {
				progress.setCancelable(false);
				progress.show();
			}
		}
	}
	
	/**
	 * Same shared dialog as showProgressBar, except the back key can dismiss it.
	 */
	public void showCancelProgressBar() {
		
		if(context != null &&
			getActivity() != null && !getActivity().isFinishing()) {
			
			if(progress == null) {
				progress = new ProgressDialog(getActivity());
				progress.setMessage(context.getString(R.string.qbon_progress_text));
			}
			
			if(!progress.isShowing()) {
				progress.setCancelable(true);
				progress.show();
			}
		}
	}
	
	public void dismissProgressBar() {
		
		// When the activity is finishing, the dialog is left alone here and onDestroyView
		// dismisses it instead.
		if(progress != null && context != null &&
			getActivity() != null && !getActivity().isFinishing()) {
			
			if(progress.isShowing()) {
				progress.dismiss();
			}
		}
	}

	public HashMap<String, Object> getFragmantData() {
		return fragmentData;
	}

	public void setFragmentData(HashMap<String, Object> fragmentData) {
		this.fragmentData = fragmentData;
	}

	//Dialog
	public void showSimpleDialog(String message) {
		
		// Each helper does nothing while the fragment is detached; otherwise it forwards to the
		// QbonActivity that hosts it.
		if(getActivity() != null) {
			((QbonActivity)getActivity()).showSimpleDialog(message);
		}
	}

	public void showSimpleDialog(String message, CustomDialog.IDialogBack callBack) {
		
		if(getActivity() != null) {
			((QbonActivity)getActivity()).showSimpleDialog(message, callBack);
		}
	}
	
	public void showSimpleDialogWithoutCancel(String message, CustomDialog.IDialogBack callBack) {
		
		if(getActivity() != null) {
			((QbonActivity)getActivity()).showSimpleDialogWithoutCancel(message, callBack);
		}
	}
}
