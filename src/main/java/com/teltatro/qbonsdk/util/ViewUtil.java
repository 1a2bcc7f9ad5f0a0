/*
 * Static helpers for the SDK's views. They decode raw drawable resources as RGB_565 bitmaps and
 * attach them to ICustomSet views with press-state swapping, recycle those bitmaps, find a visible
 * ListView row, hide the soft keyboard, fill a StoreInfoLayout from an Offer, and build the
 * five-button bottom menu. setCustom loads drawables through getRGB565Drawable and stores them on
 * the ICustomSet; the touch listener then reads them back on every touch. setMenuLayout reads
 * Model's current menu index to highlight one button. It attaches listeners from getListener,
 * which either forward a repeat tap to the current fragment or ask its fragmentState to switch to
 * a new fragment.
 */
package com.teltatro.qbonsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.fragment.BaseFragment;
import com.teltatro.qbonsdk.fragment.InformationFragment;
import com.teltatro.qbonsdk.fragment.NewsFragment;
import com.teltatro.qbonsdk.fragment.OfferListFragment;
import com.teltatro.qbonsdk.fragment.TradeMarkWallFragment;
import com.teltatro.qbonsdk.fragment.WalletListFragment;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.view.BadgeView;
import com.teltatro.qbonsdk.view.CustomImage;
import com.teltatro.qbonsdk.view.FreeTextView;
import com.teltatro.qbonsdk.view.ICustomSet;
import com.teltatro.qbonsdk.view.layout.FreeLayout;
import com.teltatro.qbonsdk.view.layout.StoreInfoLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ViewUtil{
	/**
	 * Keys into each per-button map in setMenuLayout: KEY_IMAGE maps to a drawable resource id,
	 * KEY_TEXT to a string resource id.
	 */
	private static final String KEY_IMAGE = "image";
	private static final String KEY_TEXT = "text";

	/**
	 * Clears the drawable's callback so it no longer references its view. The backing bitmap is
	 * recycled only for a BitmapDrawable whose bitmap exists and is not already recycled; null
	 * input does nothing. A recycled drawable must not be drawn again.
	 */
	public static void recycle(Drawable recycleDrawable) {
		if (recycleDrawable != null) {
			recycleDrawable.setCallback(null);
			if (recycleDrawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) recycleDrawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * ListView numbers its children from the first visible position, and header views take
	 * positions too, so both are subtracted. Example: first visible 5, one header, position 7
	 * gives firstPosition 4 and child index 3. The method returns null when the row is not
	 * currently on screen.
	 */
	public static View getListviewCell(ListView listview,int position){
		final int firstPosition = listview.getFirstVisiblePosition() - listview.getHeaderViewsCount();

	    final int wantedChild = position - firstPosition;

	    if (wantedChild >= 0 && wantedChild < listview.getChildCount()) {
	        return listview.getChildAt(wantedChild);
	    }
		return null; 
	}
	
	/**
	 * The same Drawable object is stored as the normal state and set as the background, so
	 * recycling it later also empties the visible background. A pressId of 0 means no press image,
	 * and no touch listener is installed.
	 */
	public static void setCustom(final ICustomSet customSet,Context context, int rid, int pressId) {
		Drawable drawable = ViewUtil.getRGB565Drawable(context, rid);
		customSet.setDrawable(drawable);
		customSet.getView().setBackgroundDrawable(drawable);

		if (pressId != 0) {
			Drawable pressDrawable = ViewUtil.getRGB565Drawable(context, pressId);
			customSet.setPressDrawable(pressDrawable);
			setOnTouchListener(customSet);
		}
	}
	
	/**
	 * The listener shows the press image on ACTION_DOWN and restores the normal image on UP or
	 * CANCEL, so a gesture taken over by a parent does not leave the button looking pressed. It
	 * returns false so the view's own touch handling, including click detection, still runs.
	 */
	public static void setOnTouchListener(final ICustomSet customSet){
		customSet.getView().setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Drawable pressDrawable = customSet.getPressDrawable();
					if (pressDrawable != null) {
						customSet.getView().setBackgroundDrawable(pressDrawable);
					}
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					Drawable normalDrawable = customSet.getDrawable();
					if (normalDrawable != null) {
						customSet.getView().setBackgroundDrawable(normalDrawable);
					}
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * RGB_565 stores two bytes per pixel with no alpha, halving memory against ARGB_8888. The
	 * purgeable flags let older Android versions reclaim pixel memory. The stream is closed in
	 * finally even if decoding throws, and a close failure is only printed. If decoding fails,
	 * decodeStream returns null and the drawable has no bitmap.
	 */
	public static Drawable getRGB565Drawable(Context context, int rid) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(rid);

		try {
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(is, null, opt));
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the edit text's window token to find the window whose keyboard should close; a null
	 * editText does nothing.
	 */
	public static void closeInputSoft(Context context, EditText editText) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	/**
	 * The dial handler reads the phone text view's current text rather than the offer, so a later
	 * setText on that view changes the number dialed. Empty text does nothing, and any exception
	 * from starting the dialer is printed and swallowed.
	 */
	public static void setInfoLayoutDataListener(final Context activity,final StoreInfoLayout layout,final Offer offerDetailData) {
		layout.offerInfoNameText.setText(offerDetailData.getLocationName());
		layout.offerInfoAddressText.setText(offerDetailData.getLocationDisplay()); // 主地址部分
		layout.offerInfoTelText.setText(offerDetailData.getLocationPhone());
		layout.offerInfoStoreTimeText.setText(offerDetailData.getLocationHour());
		layout.offerInfoWebText.setText(offerDetailData.getLocationWeb());
		layout.offerUseInfoText.setText(offerDetailData.getFinePrint());

		layout.offerInfoTelText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String tel = layout.offerInfoTelText.getText().toString();
				if (!TextUtils.isEmpty(tel)) {
					try {
						Uri uri = Uri.parse("tel:" + tel);
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						activity.startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Same as the three-argument form with click listeners attached.
	 */
	public static void setMenuLayout(final BaseFragment baseController,FreeLayout menuLayout){
		setMenuLayout(baseController, menuLayout, true);
	}
	
	/**
	 * Lays the buttons across a 640-unit design width. With five entries each is 640/5 = 128 wide
	 * at x = 0, 128, 256, 384, 512. Passing clickFalse as false builds the same menu with no click
	 * handling. baseController must be attached, since getActivity() supplies the context for
	 * every view.
	 */
	public static void setMenuLayout(final BaseFragment baseController,FreeLayout menuLayout, boolean clickFalse) {

		Model model = Model.getInstance();
		final Activity activity = baseController.getActivity();
		menuLayout.setBackgroundColor(Color.TRANSPARENT);
		// Entry order gives each button's index i. That i is matched against BaseFragment's INDEX_
		// constants here, in the highlight switch and in getListener, so the order must follow
		// those constants.
		ArrayList<HashMap<String, Integer>> ridArray = new ArrayList<HashMap<String, Integer>>();
		HashMap<String, Integer> map;

		map = new HashMap<String, Integer>();
		map.put(KEY_IMAGE, R.drawable.qbon_btn_meun_news);
		map.put(KEY_TEXT, R.string.qbon_my_news);
		ridArray.add(map);

		map = new HashMap<String, Integer>();
		map.put(KEY_IMAGE, R.drawable.qbon_btn_meun_trade_mark);
		map.put(KEY_TEXT, R.string.qbon_my_trade_mark_list);
		ridArray.add(map);

		map = new HashMap<String, Integer>();
		map.put(KEY_IMAGE, R.drawable.qbon_btn_meun_qbon);
		map.put(KEY_TEXT, R.string.qbon_my_qbon_list);
		ridArray.add(map);

		map = new HashMap<String, Integer>();
		map.put(KEY_IMAGE, R.drawable.qbon_btn_meun_wallet);
		map.put(KEY_TEXT, R.string.qbon_my_wallet_list);
		ridArray.add(map);

		map = new HashMap<String, Integer>();
		map.put(KEY_IMAGE, R.drawable.qbon_btn_meun_more);
		map.put(KEY_TEXT, R.string.qbon_my_account_info);
		ridArray.add(map);

		ArrayList<FreeLayout> bgImageArray = new ArrayList<FreeLayout>();
		ArrayList<CustomImage> imageArray = new ArrayList<CustomImage>();
		for (int i = 0; i < ridArray.size(); i++) {
			FreeLayout imageLayout;
			CustomImage image;
			// The offer-list button spans the full menu height with a 128x115 image (112 + 3) and
			// no label. Every other button starts 15 down, is 102 tall and has a 50x50 icon 10
			// below its top.
			if (i == BaseFragment.INDEX_OFFERLIST) {
				imageLayout = (FreeLayout) menuLayout.addFreeView(new FreeLayout(activity), i * 640
						/ ridArray.size(), 0, 640 / ridArray.size(), FreeLayout.LayoutParams.MATCH_PARENT);
				image = (CustomImage) imageLayout.addFreeView(new CustomImage(activity, ridArray.get(i).get(KEY_IMAGE)),
						640 / ridArray.size(), 112 + 3, new int[] { FreeLayout.CENTER_HORIZONTAL });
			} else {
				imageLayout = (FreeLayout) menuLayout.addFreeView(new FreeLayout(activity), i * 640
						/ ridArray.size(), 15, 640 / ridArray.size(), 102);
				image = (CustomImage) imageLayout.addFreeView(new CustomImage(activity, ridArray.get(i).get(KEY_IMAGE)), 50,
						50, new int[] { FreeLayout.CENTER_HORIZONTAL });
				imageLayout.setMargin(image, 0, ViewCaculate.getPadding(10.0F), 0, 0);
			}
			imageArray.add(image);
			bgImageArray.add(imageLayout);
			// Without listeners the buttons still render and highlight but do nothing when tapped.
			if (clickFalse)
				imageLayout.setOnClickListener(getListener(i,baseController));
			// Only label buttons get the orange base color and a 12-size white caption pinned 10
			// above their bottom edge.
			if (i != BaseFragment.INDEX_OFFERLIST) {
				imageLayout.setBackgroundColor(Color.parseColor(Const.COLOR_ORANGE_BASE));
				FreeTextView imageNameText = (FreeTextView) imageLayout.addFreeView(new FreeTextView(
						activity), FreeLayout.LayoutParams.WRAP_CONTENT, FreeLayout.LayoutParams.WRAP_CONTENT, new int[] { FreeLayout.CENTER_HORIZONTAL, FreeLayout.ALIGN_PARENT_BOTTOM });
				imageLayout.setMargin(imageNameText, 0, 0, 0, ViewCaculate.getPadding(10.0F));
				imageLayout.setFreeText(imageNameText, Gravity.CENTER_HORIZONTAL, ViewCaculate.getTextSize(12), Color.WHITE, activity
						.getString(ridArray.get(i).get(KEY_TEXT)));
				
				// BadgeView reads the stored wallet count for any nonzero type, so this passes the
				// loop index as its type.
				if(i == BaseFragment.INDEX_WALLET)	//錢包放未讀數字
					imageLayout.addFreeView(new BadgeView(activity, i), 40, 40, new int[] { FreeLayout.ALIGN_PARENT_RIGHT, FreeLayout.ALIGN_PARENT_TOP });
			}
		}
		// Highlights the current menu. Label buttons get the darker orange background. The
		// offer-list button gets its "on" image through setCustom with pressId 0, so that image
		// stays without a touch swap. The menu value is used directly as a list index. A value
		// matching no case leaves every button unhighlighted.
		switch (model.getCurrentMenu()) {
		case BaseFragment.INDEX_NEWS:
		case BaseFragment.INDEX_TRADEWALL:
		case BaseFragment.INDEX_WALLET:
		case BaseFragment.INDEX_MORE:
			bgImageArray.get(model.getCurrentMenu())
					.setBackgroundColor(Color.parseColor(Const.COLOR_ORANGE_BASE_ON));
			break;
		case BaseFragment.INDEX_OFFERLIST:
			setCustom(imageArray.get(model.getCurrentMenu()), activity, R.drawable.qbon_btn_meun_qbon_on, 0);
			break;
		}
		menuLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Model's current menu is read at click time, not when the listener is built. A tap on the
	 * already-current button is forwarded as topClick only for offer list and trade mark wall; the
	 * cast requires the current fragment to be of that type. Any other tap builds the target
	 * fragment and flags refresh_key for trade mark wall and wallet. It also records the current
	 * fragment under controller_last so the next screen can refer back to it.
	 */
	private static View.OnClickListener getListener(final int type,final BaseFragment currentFragment){
		Model model = Model.getInstance();
		return new View.OnClickListener() {
			
			public void onClick(View v) {
				
				if (model.getCurrentMenu() == type) {
					
					if (type == BaseFragment.INDEX_OFFERLIST) 
						((OfferListFragment)currentFragment).topClick();
					
					if (type == BaseFragment.INDEX_TRADEWALL) 
						((TradeMarkWallFragment)currentFragment).topClick();
				}
				else {

					BaseFragment nextFragment = null;
					switch (type) {
					case BaseFragment.INDEX_NEWS:
						nextFragment = new NewsFragment();;
						break;
					case BaseFragment.INDEX_TRADEWALL:
						nextFragment = new TradeMarkWallFragment();
						nextFragment.getFragmantData().put("refresh_key", true);
						break;
					case BaseFragment.INDEX_OFFERLIST:
						nextFragment = new OfferListFragment();
						break;
					case BaseFragment.INDEX_WALLET:
						nextFragment = new WalletListFragment();
						nextFragment.getFragmantData().put("refresh_key", true);
						break;
					case BaseFragment.INDEX_MORE:
						nextFragment = new InformationFragment();
						break;
					}
					nextFragment.getFragmantData().put("controller_last", currentFragment);
					currentFragment.fragmentState.onChange(currentFragment, nextFragment);
				}
			}
		};
	}
}
