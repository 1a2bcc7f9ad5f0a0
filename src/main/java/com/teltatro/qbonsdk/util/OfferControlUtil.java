/*
 * Routes a tap on an offer either to an immediate wallet add or to the offer detail screen. Each
 * public entry point tags the request with its own fixed wallet source code. addWallet shows
 * progress, sends the offer with the current location through SolomoSelf, and on success does one
 * of two things. If both views are given, it shows a popup and defers the stored wallet count
 * increment until the popup closes. Otherwise it shows a dialog that can jump to the wallet list
 * and raises the count at once. The jump clears the fragment stack back to the offer list and
 * swaps in a WalletListFragment 200 ms later.
 */
package com.teltatro.qbonsdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.teltatro.qbonsdk.QbonActivity;
import com.teltatro.qbonsdk.QbonActivity.IFragmentState;
import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.fragment.BaseFragment;
import com.teltatro.qbonsdk.fragment.OfferDetailFragment;
import com.teltatro.qbonsdk.fragment.OfferListFragment;
import com.teltatro.qbonsdk.fragment.WalletListFragment;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.util.CustomDialog.IDialogBack;
import com.teltatro.qbonsdk.util.PopupUtil.IDisCallback;
import com.teltatro.qbonsdk.view.layout.BaseLayout;
import com.teltatro.qbonsdk.view.layout.OfferFliterSearchLayout;
import com.teltatro.qbonsdk.view.layout.TradeMarkOfferListLayout;

import java.util.HashMap;

public class OfferControlUtil {
	PopupUtil popupUtil;
	
	/**
	 * Takes the direct add path only when the offer type lowercases to "coupon" and the mission
	 * title is null or empty. All other offers open the detail screen. The source code is written
	 * onto the offer only on the direct path; on the detail path it travels in the fragment data.
	 */
	private static void clickAddWallet(Offer offer, 
			BaseFragment baseController,
			IFragmentState controllerListener,
			Activity activity,
			SolomoSelf solomo,
			GpsManager gpsManager,
			boolean isOfferWall,
			View parentView,
			View popupView,
			String sourceType){
		if(offer.getOfferType().toLowerCase().equals("coupon")
				&&TextUtils.isEmpty(offer.getMissionTitle())){
			offer.setWalletSource(sourceType);
			addWallet(baseController, offer, solomo, controllerListener, activity, gpsManager,parentView,popupView);
		}else{
			onOfferClick(activity, solomo, offer, baseController, controllerListener,sourceType);
		}
	}
	
	
	public static void clickAddWalletWithFliterOfferList(Offer offer, 
			BaseFragment baseController,
			IFragmentState controllerListener,
			Activity activity,
			SolomoSelf solomo,
			GpsManager gpsManager,
			boolean isOfferWall,
			View parentView,
			View popupView)
	{
		// Passes source code "5" for a tap in the filtered offer list.
		clickAddWallet(offer, baseController, controllerListener, activity, solomo, gpsManager, isOfferWall, parentView,popupView,"5");
	}
	
	
	public static void clickAddWalletWithOfferList(Offer offer, 
			BaseFragment baseController,
			IFragmentState controllerListener,
			Activity activity,
			SolomoSelf solomo,
			GpsManager gpsManager,
			boolean isOfferWall,
			View parentView,
			View popupView){
		// Passes source code "3" for a tap in the offer list.
		clickAddWallet(offer, baseController, controllerListener, activity, solomo, gpsManager, isOfferWall, parentView,popupView,"3");
	}
	
	public static void clickAddWalletWithTradeMarkOfferList(Offer offer, 
			BaseFragment baseController,
			IFragmentState controllerListener,
			Activity activity,
			SolomoSelf solomo,
			GpsManager gpsManager,
			boolean isOfferWall,
			View parentView,
			View popupView){
		// Passes source code "1" for a tap in the trademark offer list.
		clickAddWallet(offer, baseController, controllerListener, activity, solomo, gpsManager, isOfferWall, parentView,popupView,"1");
	}
	
	public static void addWallet(final BaseFragment baseController,Offer offer,SolomoSelf solomo, final IFragmentState controllerListener, final Activity activity,GpsManager gpsManager,final View parentView,final View popupView) {
		// Progress is shown before the request and dismissed in both the success and the failure
		// callback.
		baseController.showProgressBar();
		solomo.addWallet(offer, gpsManager.getLocation(), new ApiHandler(activity, baseController) {
			
			@Override
			public void onSuccess(String result) {
				baseController.dismissProgressBar();
				// The popup path needs both views, because the popup is anchored on parentView.
				// With either view null, the dialog path is used and the count is updated
				// immediately.
				if(popupView!=null&&parentView!=null){
					PopupUtil util=new PopupUtil(activity);
					util.showPopup(popupView, parentView, R.style.mypopwindow_anim_style_wallet, true);
					updateSpInfo(activity, parentView,"qbon_wallet_count",util);
				}else{
					showApiDialog(activity,activity.getString(R.string.qbon_offer_detail_add_wallet_success),R.string.qbon_to_wallet_list,getWalletDialogBack(baseController, controllerListener));
					updateSpInfo(activity, parentView,"qbon_wallet_count",null);
				}
			}
			
			@Override
			public void onFail(BaseResponse response) {
				baseController.dismissProgressBar();
				// On failure the server's message is shown in a simple dialog and the offer stays
				// unchanged locally.
				baseController.showSimpleDialog(response.getMessage());
			}
		});
	}
	
	/**
	 * Raises the stored int under key by one, for example 2 becomes 3. Without a popup this
	 * happens immediately. With a popup it happens in the dismiss callback, followed by a redraw
	 * of the layout's baseMenuLayout so the shown count matches.
	 */
	private static void updateSpInfo(final Context activity,final View parentView,final String key,PopupUtil popupUtil){
		if(popupUtil==null){
			SpInfo spinfo=new SpInfo(activity);
			int count=spinfo.getInt(key);
			spinfo.putInt(key, (count+1));
		}else{
			// Compares exact class names, so a subclass of either layout goes to the else branch.
			// For these two layouts the menu is shown now, and 200 ms after the popup closes a
			// message with code 0 is sent to dismissHandler.
			if(parentView.getClass().getName().equals(OfferFliterSearchLayout.class.getName())
					||parentView.getClass().getName().equals(TradeMarkOfferListLayout.class.getName())){
				((OfferFliterSearchLayout)parentView).showMenu();
				
				popupUtil.setDismissListener(new IDisCallback() {
					@Override
					public void onFinish() {
						SpInfo spinfo=new SpInfo(activity);
						int count=spinfo.getInt(key);
						spinfo.putInt(key, (count+1));
						((BaseLayout)parentView).baseMenuLayout.invalidate();
						((OfferFliterSearchLayout)parentView).dismissHandler.sendEmptyMessageDelayed(0, 200);
					}
				});
				
			}else{
				popupUtil.setDismissListener(new IDisCallback() {
					@Override
					public void onFinish() {
						SpInfo spinfo=new SpInfo(activity);
						int count=spinfo.getInt(key);
						spinfo.putInt(key, (count+1));
						((BaseLayout)parentView).baseMenuLayout.invalidate();
					}
				});
			}
		}
	}

	/**
	 * On the positive button, builds a WalletListFragment that carries the current fragment under
	 * "controller_last" and true under "refresh_key". It then clears the stack back to
	 * OfferListFragment before the delayed switch.
	 */
	private static IDialogBack getWalletDialogBack(
			final BaseFragment baseController,
			final IFragmentState controllerListener) {
		return new IDialogBack() {
			
			@Override
			public void onclick() {
				final BaseFragment controller=new WalletListFragment();
				controller.getFragmantData().put("controller_last", baseController);
				controller.getFragmantData().put("refresh_key", true);
				controllerListener.onClearStack(OfferListFragment.class.getName());
				changeAtClearStack(controllerListener, controller, baseController.getActivity());
			}
		};
	}
	
	/**
	 * The switch is made 200 ms later: a background thread sleeps, then posts to the UI thread. It
	 * happens only when the offering fragment's activity is a QbonActivity. Exceptions are printed on the
	 * background thread.
	 */
	private static void changeAtClearStack(final IFragmentState controllerListener,final BaseFragment controller,final Activity activity){
		new Thread(){
			public void run() {
				try {
					sleep(200);
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(activity instanceof QbonActivity){
								// The fresh OfferListFragment serves only as the lookup argument;
								// the fragment the activity returns becomes the starting side of
								// the change.
								BaseFragment fragment=(BaseFragment)((QbonActivity)activity).getFragmentByInstance(new OfferListFragment());
								controllerListener.onChange(fragment, controller);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
		
	}
	
	/**
	 * The positive button uses the given label and callback. The negative button uses the confirm
	 * label and has no callback.
	 */
	public static void showApiDialog(Activity activity,String text,int nextTextRid,IDialogBack nextClick){
		CustomDialog customDialog=new CustomDialog(activity);
		customDialog.setMessage(text);
		customDialog.setPositive(activity.getString(nextTextRid), nextClick);
		customDialog.setNegative(activity.getString(R.string.qbon_confirm_text), null);
		customDialog.showDialog();
	}
	
	/**
	 * The detail fragment receives the offer under "offer_data_detail" and the source code under
	 * "wallet_source_type". The change starts from currentFragment.
	 */
	private static void onOfferClick(Context activity,SolomoSelf solomo,Offer offer,BaseFragment currentFragment,IFragmentState controllerListener,String sourceType){
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("offer_data_detail", offer);
		map.put("wallet_source_type", sourceType);
		OfferDetailFragment controller=new OfferDetailFragment();
		controller.setFragmentData(map);
		controllerListener.onChange(currentFragment, controller);
	}
	public static void onOfferClickWithOfferList(Context activity,SolomoSelf solomo,Offer offer,BaseFragment currentFragment,IFragmentState controllerListener){
		// Passes source code "4" when an offer-list item opens its detail.
		onOfferClick(activity, solomo, offer, currentFragment, controllerListener,"4");
	}
	
	public static void onOfferClickWithFliterOfferList(Context activity,SolomoSelf solomo,Offer offer,BaseFragment currentFragment,IFragmentState controllerListener){
		// Passes source code "6" for the filtered offer list.
		onOfferClick(activity, solomo, offer, currentFragment, controllerListener,"6");
	}
	
	public static void onOfferClickWithTradeMarkOfferList(Context activity,SolomoSelf solomo,Offer offer,BaseFragment currentFragment,IFragmentState controllerListener){
		// Passes source code "2" for the trademark offer list.
		onOfferClick(activity, solomo, offer, currentFragment, controllerListener,"2");
	}
	
}
