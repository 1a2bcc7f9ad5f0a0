/*
 * Shows the detail screen for one offer: its image, how many are left, name, description, distance
 * from the device, a store map and an action button. init reads the Offer and shared helpers from
 * the fragment data and model, and setLayout turns them into text. initMap also reads
 * detailLayout, which only setLayout assigns, so both must run before onCreate. The action button
 * either adds a coupon to the wallet or, when a mission title is set, runs a Facebook mission
 * whose callback adds to the wallet on success. isAnimationFinishCallMapResume decides whether the
 * map resumes at once or when the enter animation ends.
 */
package com.teltatro.qbonsdk.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.facebookutil.FacebookBaseUtil;
import com.teltatro.qbonsdk.solomo.SolomoUtil;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.util.AppInfoUtil;
import com.teltatro.qbonsdk.util.CustomDialog;
import com.teltatro.qbonsdk.util.GpsManager;
import com.teltatro.qbonsdk.util.MapControlUtil;
import com.teltatro.qbonsdk.util.OfferControlUtil;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.util.TransUtil;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.layout.OfferDetailLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class OfferDetailFragment extends BaseFragment {

	// data
	private final int MAX_DISTANCE = 9999;
	private OfferDetailLayout detailLayout;
	private Offer offerDetailData;
	private String missionTitle = "";
	private String offerType = "";
	// facebook
	private String[] shareText;
	// goole map
	private MapControlUtil mapControlUtil;
	/**
	 * Set to true just before opening the web page. While it is true, onResume and onPageVisible
	 * skip resuming the map, and onAnimationEnd resumes it and clears the flag.
	 */
	private boolean isAnimationFinishCallMapResume = false;
	// solomo
	private SolomoSelf solomoSelf;
	// nostra
	private ImageLoader imageLoader;
	// gps
	private GpsManager gpsManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initMap builds the map on detailLayout's map view, so it needs the layout to exist
		// already.
		initMap(savedInstanceState);
	}

	private void initMap(Bundle savedInstanceState) {
		mapControlUtil = new MapControlUtil(getActivity(),
				detailLayout.storeInfoLayout.mapView);
		// Turning off the map UI and adding the store overlay only happen when initMap reports
		// success.
		if (mapControlUtil.initMap(savedInstanceState)) {
			mapControlUtil.disableUiSetting();
			detailLayout.storeInfoLayout.setStoreOverlay(mapControlUtil,
					offerDetailData);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroys the map and unbinds the offer image each time the view goes away.
		mapControlUtil.onDestroy();
		unbindImageBitmap(detailLayout.offerImage);
	}

	@Override
	public ViewGroup getLayout() {
		return detailLayout;
	}

	@Override
	protected void setLayout() {
		detailLayout = new OfferDetailLayout(getActivity());
		// offer image
		imageLoader.displayImage(offerDetailData.getOriImage(),
				detailLayout.offerImage);
		// available
		long num = offerDetailData.getRedemptionsRemaining();
		String numText = "";
		// Picks a stock message from redemptions remaining, for example 150 gives "full", 50 gives
		// "not full", 5 gives "last num", and 0 or a negative count gives "next time".
		if (num > 99) {
			numText = context.getString(R.string.qbon_detail_ticket_full);
		} else if (num <= 99 && num > 19) {
			numText = context.getString(R.string.qbon_detail_ticket_not_full);
		} else if (num <= 19 && num > 0) {
			numText = context.getString(R.string.qbon_detail_ticket_last_num);
		} else {
			numText = context.getString(R.string.qbon_detail_ticket_next_time);
		}
		detailLayout.numText.setText(numText);
		// name and description
		detailLayout.offerNameText.setText(offerDetailData.getOfferName());
		detailLayout.offerNameDesText.setText(offerDetailData.getDetail());
		// distance
		ViewUtil.setInfoLayoutDataListener(getActivity(),
				detailLayout.storeInfoLayout, offerDetailData);
		// A Location with an empty provider, used only as the target of distanceTo.
		Location offerLocation = new Location("");
		offerLocation.setLatitude(offerDetailData.getLatitude());
		offerLocation.setLongitude(offerDetailData.getLongitude());
		// distanceTo gives metres from the device location, which must not be null. That value
		// goes through SolomoUtil.mileFormatToKmFormat and is then divided by 1000.
		double kmDistance = SolomoUtil
				.mileFormatToKmFormat(gpsManager.getLocation().distanceTo(
						offerLocation)) / 1000.0;
		String kilemeter = "";
		// Above 9999 the cap is shown. Otherwise the first argument to TransUtil.getRound goes
		// from 2 (up to 100) to 1 (up to 1000) to 0 (above 1000).
		if (kmDistance > MAX_DISTANCE) {
			kilemeter = String.valueOf(MAX_DISTANCE);
		} else if (kmDistance > 1000) {
			kilemeter = TransUtil.getRound(0, kmDistance);
		} else if (kmDistance > 100f) {
			kilemeter = TransUtil.getRound(1, kmDistance);
		} else {
			kilemeter = TransUtil.getRound(2, kmDistance);
		}
		detailLayout.distanceText.setText(kilemeter
				+ " "
				+ getActivity().getString(
						R.string.qbon_offer_detail_distance_des_text));
		// offer type change text
		if (offerType.equals("coupon")) {
			detailLayout.valueText.setText(context
					.getString(R.string.qbon_offer_detail_value_about)
					+ TransUtil.getRound(0,
							offerDetailData.getEstimatedValue()));
			detailLayout.offerGetText.setText(context
					.getString(R.string.qbon_offer_get_coupon));
			detailLayout.titleText.setText(context
					.getString(R.string.qbon_detail_offer_title));
		} else if (offerType.equals("voucher")) {
			detailLayout.valueText.setText(context
					.getString(R.string.qbon_offer_detail_value_about)
					+ TransUtil.getRound(0, offerDetailData
							.getVoucherDiscountPrice()));
			detailLayout.offerGetText.setText(context
					.getString(R.string.qbon_offer_get_voucher));
			detailLayout.getLayout.setBackgroundRid(context,R.drawable.qbon_btn_offerdetail_voucher, R.drawable.qbon_btn_offerdetail_voucher);
			detailLayout.titleText.setText(context
					.getString(R.string.qbon_detail_voucher_title));
		}
		// mission type change text
		if (!missionTitle.equals("")) {
			detailLayout.offerGetText.setText(context
					.getString(R.string.qbon_mission_start));
			detailLayout.getLayout.setBackgroundRid(context ,R.drawable.qbon_btn_offerdetail_mission,R.drawable.qbon_btn_offerdetail_mission);
			detailLayout.titleText.setText(context
					.getString(R.string.qbon_detail_mission_title));
		}
	}

	@Override
	protected void setListener() {
		detailLayout.backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentState.onBack();
			}
		});
		detailLayout.getLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wallet or mission request only starts from the callback, after the solomo
				// self state is ready.
				Model.getInstance().initSolomoWithSelf(solomoSelf,
						new Model.SolomoSelfInitListener() {
							@Override
							public void call() {
								requestAddWallet();
							}
						});
			}
		});
		// webview
		detailLayout.storeInfoLayout.offerInfoWebText
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = detailLayout.storeInfoLayout.offerInfoWebText
								.getText().toString();
						// An empty link does nothing. The flag is set before the switch, so the
						// map resumes when the animation ends.
						if (!TextUtils.isEmpty(url)) {
							isAnimationFinishCallMapResume = true;
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("storeinfo_webview_title",
									offerDetailData.getOfferName());
							map.put("storeinfo_webview_url",
									detailLayout.storeInfoLayout.offerInfoWebText
											.getText().toString());
							CustomWebFragment controller = new CustomWebFragment();
							controller.setFragmentData(map);
							fragmentState.onChangeWithAnimation(
									OfferDetailFragment.this, controller);
						}
					}
				});
		// share image
		detailLayout.shareImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog customDialog = new CustomDialog(getActivity());
				customDialog.setList(shareText,
						new CustomDialog.IDialogIndexBack() {
							@Override
							public void onclick(int index) {
								// The choice is matched by text, not by index, because the order
								// of shareText depends on whether Facebook is available.
								String text = shareText[index];
								if (text.equals(context
										.getString(R.string.qbon_detail_share_mail))) {
									shareGmail();
								} else if (text
										.equals(context
												.getString(R.string.qbon_detail_share_line))) {
									shareLine();
								} else if (text
										.equals(context
												.getString(R.string.qbon_detail_share_fb))) {
									// false selects the plain share callback, which only shows a
									// success or failure dialog.
									shareFbArti(false);
								}
							}
						});
				customDialog.showDialog();
			}
		});
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
		// When the base class gives no animation, it is loaded from nextAnim. With nextAnim at 0,
		// null is returned and no listener is attached.
		if (anim == null && nextAnim != 0) {
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}
		if (anim != null) {
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The map is resumed only if the fragment is still shown when the animation
					// ends.
					if (!isHidden()) {
						mapControlUtil.onResume();
						isAnimationFinishCallMapResume = false;
					}
				}
			});
		}
		return anim;
	}

	private void setSourceType() {
		try {
			// Copies the wallet source type from the fragment data into the offer. A missing map
			// or a value that is not a String is printed and ignored.
			offerDetailData.setWalletSource((String) getFragmantData().get(
					"wallet_source_type"));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void requestAddWallet() {
		// An empty mission title means a plain consumer offer. Only coupons act here, and the
		// voucher branch does nothing.
		if (TextUtils.isEmpty(missionTitle)) { //cumsumer type
			if (offerType.equals("coupon")) {
				setSourceType();
				OfferControlUtil.addWallet(OfferDetailFragment.this,
						offerDetailData, solomoSelf, fragmentState,
						getActivity(), gpsManager, null, null);
			} else if(offerType.equals("voucher")) {
				
			}
		} else {
			String missionType = offerDetailData.getMissionType();
			// The mission type picks the Facebook action. Any other type does nothing.
			if (missionType.equals("FB_PHOTO")) {
				// A photo mission needs both the camera feature and the camera permission.
				// Otherwise the user gets a "not supported" dialog.
				if(SolomoUtil.isHardwareExist(context, PackageManager.FEATURE_CAMERA) && 
						SolomoUtil.isPermissionExist(context, Manifest.permission.CAMERA)) {
					CameraFragment fragment = new CameraFragment();
					// Passes this fragment under "controller_last". onPageVisible later reads
					// photo bytes under "carema_photo_data" and posts them.
					fragment.getFragmantData().put("controller_last", this);
					fragmentState.onChange(OfferDetailFragment.this, fragment);
				} else {
					showSimpleDialog(context.getString(R.string.qbon_device_not_support_mission));
				}
			} else if (missionType.equals("FB_LOC")) {
				checkinFb();
			} else if (missionType.equals("FB_LIKE")) {
				likeFb();
			} else if (missionType.equals("FB_POST")) {
				shareFbArti(true);
			}
		}
	}

	private void shareFbPhoto(byte[] bitmap) {
		// The mission callback is set before the request, so a successful upload leads to
		// addWallet.
		model.getFacebookUtil().setBack(getFacebookBack(true));
		model.getFacebookUtil().requestPostPhoto(Const.getFacebookId(), bitmap,"");
	}

	private void likeFb() {
		model.getFacebookUtil().setBack(getFacebookBack(true));
		// Likes the target named by the offer's mission id, with the mission callback.
		model.getFacebookUtil().requestLike(Const.getFacebookId(),
				offerDetailData.getMissionId());
	}

	private void checkinFb() {
		model.getFacebookUtil().setBack(getFacebookBack(true));
		// The check-in message is the title string, then the location name, then the closing
		// string, sent with the current GPS location.
		model.getFacebookUtil().requestCheckin(Const.getFacebookId(),
				offerDetailData.getMissionId(),
				context.getString(R.string.qbon_share_checkin_title)
						+ offerDetailData.getLocationName()
						+ context.getString(R.string.qbon_share_checkin_string),
				gpsManager.getLocation());
	}

	private void shareFbArti(boolean isMission) {
		// isMission picks the callback. The post uses the shared text with a newline divider and
		// an empty description.
		model.getFacebookUtil().setBack(getFacebookBack(isMission));
		String offerUrl = "www.offers.example";
		String offerImageUrl = "http://www.offers.example/shareimage.jpg";
		String postName = context.getString(R.string.qbon_share_abon_content_title);
		String description = "";
		
		model.getFacebookUtil().requestPostToFb(Const.getFacebookId(),
				postName, getShareText("\n"), description, offerUrl,
				offerImageUrl);
	}

	private FacebookBaseUtil.FacebookBack getFacebookBack(final boolean isMission) {
		return new FacebookBaseUtil.FacebookBack() {
			@Override
			public void onStart() {
				showCancelProgressBar();
			}

			@Override
			public void onFinish(boolean isSuccess) {
				dismissProgressBar();
				// A plain share only reports its result. A mission adds the offer to the wallet on
				// success, after setting its source type, and shows a failure dialog otherwise.
				if (!isMission) {
					if (isSuccess) {
						showSimpleDialog(context
								.getString(R.string.qbon_detail_share_text_fb_success));
					} else {
						showSimpleDialog(context
								.getString(R.string.qbon_detail_share_text_fb_fail));
					}
				} else {
					if (isSuccess) {
						setSourceType();
						OfferControlUtil.addWallet(OfferDetailFragment.this,
								offerDetailData, solomoSelf, fragmentState,
								getActivity(), gpsManager, null, null);
					} else {
						showSimpleDialog(context
								.getString(R.string.qbon_mission_fail));
					}
				}
			}
		};
	}

	/**
	 * Builds the app title, the location name, "_", the offer name and the reward text, then the
	 * divider, so each caller can append a link after it.
	 */
	private String getShareText(String divideText) {
		return context.getString(R.string.qbon_share_abon_app_title)
				+ offerDetailData.getLocationName() + "_"
				+ offerDetailData.getOfferName()
				+ context.getString(R.string.qbon_share_get_reward) + divideText;
	}

	private void shareGmail() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// A send intent with subject and body, shown through a chooser with an empty title.
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				context.getString(R.string.qbon_share_mail_title));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, getShareText("\n")
				+ "www.offers.example");
		getActivity().startActivity(
				Intent.createChooser(intent, ""));
	}

	private void shareLine() {
		if (AppInfoUtil.isInstallOnSDCard(context, "jp.naver.line.android")) {
			Uri uri = Uri.parse("line://msg/text/" + getShareText("%0A")
					+ "www.offers.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			getActivity().startActivity(it);
		} else {
			Uri uri = Uri.parse("http://line.naver.jp/R/msg/text/?" + getShareText("%0A")
					+ "www.offers.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			getActivity().startActivity(it);
		}
	}

	@Override
	protected void init() {
		// share content
		if (model.getFacebookUtil() == null) {
			shareText = new String[] {
					context.getString(R.string.qbon_detail_share_mail),
					context.getString(R.string.qbon_detail_share_line) };
		} else {
			shareText = new String[] {
					context.getString(R.string.qbon_detail_share_mail),
					context.getString(R.string.qbon_detail_share_fb),
					context.getString(R.string.qbon_detail_share_line) };
		}
		// nostra
		imageLoader = model.getImageLoader(context, R.drawable.qbon_img_alloffers_focus);
		// gps
		gpsManager = model.getGpsManager(context);
		// solomo self
		solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
		// get data
		try {
			// Reads the offer under "offer_data_detail". If this throws, offerType and
			// missionTitle keep their "" defaults.
			offerDetailData = (Offer) getFragmantData().get(
					"offer_data_detail");
			offerType = offerDetailData.getOfferType();
			missionTitle = offerDetailData.getMissionTitle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPageVisible() {
		// The map view is added back to its container on each show and removed in onPageInVisible.
		detailLayout.storeInfoLayout.moveMapLayout
				.addView(detailLayout.storeInfoLayout.mapView);
		if (!isAnimationFinishCallMapResume) {
			mapControlUtil.onResume();
		}
		//activity result
		try{
			// remove makes the photo post only once. A missing entry gives null, and the failure
			// is printed. An empty array is ignored.
			byte[] data = (byte[]) getFragmantData().remove("carema_photo_data");
			if (data.length != 0) {
				shareFbPhoto(data);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the map together with the fragment.
		mapControlUtil.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isAnimationFinishCallMapResume) {
			mapControlUtil.onResume();
		}
	}

	@Override
	protected void onPageInVisible() {
		// Detaches the map view and pauses the map while the page is hidden.
		detailLayout.storeInfoLayout.moveMapLayout
				.removeView(detailLayout.storeInfoLayout.mapView);
		mapControlUtil.onPause();
	}
}
