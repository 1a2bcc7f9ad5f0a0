/*
 * Shows the detail page for one wallet voucher and lets the user redeem it. On create, it builds
 * the store map and draws the layout for the voucher's state: unused, redeemed, expired or a
 * transaction record. While the voucher is unused, a countdown timer updates the remaining days
 * and time, and it switches the page to the expired layout when it reaches zero. Redeeming goes
 * through a confirm dialog or a QR scan match, then a voucher status call, then a layout refresh.
 * Page visibility and animation callbacks share one flag that decides who resumes the map.
 */
package com.teltatro.qbonsdk.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.zxing.BarcodeFormat;
import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.codeutil.BarCodeEncoder;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.debug.Hlog;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.solomo.data.Wallet;
import com.teltatro.qbonsdk.util.ApiHandler;
import com.teltatro.qbonsdk.util.AppInfoUtil;
import com.teltatro.qbonsdk.util.CustomDialog;
import com.teltatro.qbonsdk.util.GpsManager;
import com.teltatro.qbonsdk.util.MapControlUtil;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.util.TimeCountUtil;
import com.teltatro.qbonsdk.util.TransUtil;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.layout.WalletDetailLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class WalletDetailFragment extends BaseFragment {

	/**
	 * Comes from the fragment data under "wallet_data_detail" in init(). Every layout method reads
	 * it, so it must be set before onCreate runs.
	 */
	protected Wallet wallet;
	private GpsManager gpsManager;
	private ImageLoader imageLoader;
	private WalletDetailLayout walletDetailLayout;
	/**
	 * It is null whenever no countdown is running. Each stop also nulls it, so the next
	 * startTimeCount builds a fresh timer from the expiration.
	 */
	private TimeCountUtil timeCountUtil; // 살아있을때만 타이머를 산다.
	private MapControlUtil mapControlUtil;
	private SolomoSelf solomoSelf;
	/**
	 * refreshLayout, a successful redeem and the countdown reaching zero all change this value,
	 * and refreshLayout branches on it. It only starts at 0; nothing in the code resets it to 0
	 * once it has moved to 1 or 2.
	 */
	private int walletType = 0; // 0:안씀
								// 1:사용함
								// 2:기간만료
								// 3:거래내역
	private boolean isAnimationFinishCallMapResume=false;

	/**
	 * Shown in place of the day count when the timer reports more than three digits. For example,
	 * "1234" days is displayed as "999".
	 */
	private static final String MAX_DAYS = "999";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map must exist before refreshLayout, because refreshLayout fills storeInfoLayout,
		// which holds the map view.
		initMap(savedInstanceState);
		refreshLayout();
		// Runs after refreshLayout, which may already have moved walletType to 1 or 2 from the
		// redemption status or expiry. This way the countdown only starts for an unused voucher
		// that is still valid.
		startTimeCount();
	}

	private void startTimeCount() {
		// Only unused vouchers count down. The timer is built lazily, so a timer that is still
		// alive is restarted rather than duplicated.
		if (walletType == 0) {
			if (timeCountUtil == null)
				timeCountUtil = new TimeCountUtil(wallet.getExpiration(),
						getNotifyBack());
			timeCountUtil.start();
		}
	}

	protected SolomoSelf getSolomo() {
		// Created once and cached. Later calls return the same instance.
		if (solomoSelf == null)
			solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
		return solomoSelf;
	}

	private void redeem() {
		showProgressBar();
		// Sends the member id, transaction id, offer id, offer location id and the current GPS
		// location to the voucher status API. The handler callbacks decide the next layout.
		getSolomo().updateVoucherStatus(model.getProfile().getMember().getId(),
				wallet.getTransactionId(), wallet.getOfferId(),
				wallet.getOfferLocationId(), gpsManager.getLocation(),
				new ApiHandler(getActivity(), this) {

					@Override
					public void onSuccess(String result) {
						dismissProgressBar();
						// updateVoucherStatus
						if (timeCountUtil != null) {
							timeCountUtil.stop();
							timeCountUtil = null;
						}
						walletType = 1;
						refreshLayout();
						// Puts a true flag in the data of the controller returned by
						// getLastController().
						getLastController().getFragmantData().put("refresh_wallet_list", true);
					}

					@Override
					public void onFail(BaseResponse response) {
						dismissProgressBar();
						showSimpleDialog(response.getMessage());
					}
				});
	}

	private void requestRedeem() {
		// redeem only runs inside the init listener's call(), so the status update is sent only
		// after the SDK session has been initialised with this fragment's SolomoSelf.
		Model.getInstance().initSolomoWithSelf(getSolomo(),
				new Model.SolomoSelfInitListener() {

					@Override
					public void call() {
						redeem();
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Releases the map and stops any running countdown, so no tick arrives after the view is
		// gone.
		mapControlUtil.onDestroy();
		if (timeCountUtil != null) {
			timeCountUtil.stop();
			timeCountUtil = null;
		}
	}

	private void initMap(Bundle savedInstanceState) {
		mapControlUtil = new MapControlUtil(getActivity(), walletDetailLayout.storeInfoLayout.mapView);

		// The overlay and UI settings are applied only when initMap reports success. Otherwise the
		// map view is left as it is.
		if (mapControlUtil.initMap(savedInstanceState)) {
			mapControlUtil.disableUiSetting();
			walletDetailLayout.storeInfoLayout.setStoreOverlay(mapControlUtil,
					getOfferInfo(wallet));
		}
	}

	@Override
	protected void setLayout() {
		walletDetailLayout = new WalletDetailLayout(getActivity());
	}

	/**
	 * Copies the wallet's store location, hours, phone, web, coordinates, offer name and fine
	 * print into a new Offer. The store info layout and the map overlay take this Offer as input.
	 */
	private Offer getOfferInfo(Wallet wallet) {
		Offer offer = new Offer();
		offer.setLocationDisplay(wallet.getLocationDisplay());
		offer.setLocationHour(wallet.getLocationHour());
		offer.setLocationName(wallet.getLocationName());
		offer.setLocationPhone(wallet.getLocationPhone());
		offer.setLocationWeb(wallet.getLocationWeb());
		offer.setLatitude(wallet.getLatitude());
		offer.setLongitude(wallet.getLongitude());
		offer.setOfferName(wallet.getOfferName());
		offer.setFinePrint(wallet.getFinePrint());

		return offer;
	}

	// TODO : Function 들 나누기!!!
	protected void refreshLayout() {
		
		// Redraws the whole page from the wallet. It can be called again after a redeem or when
		// the timer expires.
		imageLoader.displayImage(wallet.getOriImage(),walletDetailLayout.walletImage);

		walletDetailLayout.titleText.setText(context.getString(R.string.qbon_title_wallet_detail));

		walletDetailLayout.walletNameText.setText(wallet.getOfferName());

		walletDetailLayout.redeemText.setText(context
				.getString(R.string.qbon_wallet_detail_redeem_code_title)
				+ wallet.getTransactionId());
		walletDetailLayout.offerNameDesText.setText(wallet.getDetail());

		ViewUtil.setInfoLayoutDataListener(getActivity(),
				walletDetailLayout.storeInfoLayout, getOfferInfo(wallet));

		// 기본값(미사용-유효기간내)
		if (wallet.getRedemptionStatus() == 2)
			walletType = 1; // 사용내역
		else if (TransUtil.isOutOfDate(wallet.getExpiration()))
			walletType = 2; // 유효기간 끝남

		// view 초기화
		walletDetailLayout.changeDesText.setVisibility(View.GONE);
		// Every state-dependent view is hidden first. Each switch branch then shows only its own
		// views, so no leftovers remain when the state changes on a refresh.
		walletDetailLayout.translateDateText.setVisibility(View.GONE);
		walletDetailLayout.translateDateText.setText(TransUtil
				.millionSecondToDateString(wallet.getUseddate()));
		walletDetailLayout.dayText.setVisibility(View.INVISIBLE);
		walletDetailLayout.timeText.setVisibility(View.INVISIBLE);
		walletDetailLayout.dayTitleText.setVisibility(View.INVISIBLE);

		// 사용 내역, 아직 안사용, 유효기간 끝남
		switch (walletType) {
		case 0:
			refreshNotRedeemLayout();
			break;
		case 1:
			refreshRedeemedLayout();
			break;
		case 2:
			outOfDate();
			break;
		case 3:
			walletDetailLayout.translateDateText.setVisibility(View.VISIBLE); // 거래내역
			walletDetailLayout.changeText.setText(context
					.getString(R.string.qbon_wallet_detail_changed_shop_cash));
			walletDetailLayout.changeLayout
					.setBackgroundRid(context, R.drawable.qbon_bg_redeem_gray_top, R.drawable.qbon_bg_redeem_gray_top);
			walletDetailLayout.unUseWalletImage.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void refreshNotRedeemLayout() {
		// Shows the countdown views and the red backgrounds. The instruction text is then chosen
		// by redeemType, and a null or unlisted type falls back to the same text as type 2.
		walletDetailLayout.changeDesText.setVisibility(View.VISIBLE);
		walletDetailLayout.changeText.setText(context
				.getString(R.string.qbon_wallet_detail_change_text));

		ViewUtil.setCustom(walletDetailLayout.changeLayout,
				context, R.drawable.qbon_bg_redeem_red_top, 0);

		ViewUtil.setCustom(walletDetailLayout.offerInfoLayout,
				context, R.drawable.qbon_bg_redeem_red_bottom, 0);

		walletDetailLayout.remindTitleText.setText(context
				.getString(R.string.qbon_wallet_detail_outdate_time_text));
		walletDetailLayout.dayText.setVisibility(View.VISIBLE);
		walletDetailLayout.timeText.setVisibility(View.VISIBLE);
		walletDetailLayout.dayTitleText.setVisibility(View.VISIBLE);
		walletDetailLayout.changeArrowView.setVisibility(View.VISIBLE);

		// Stays 0 when the wallet has no redeem type, which sends it to the default branch.
		int redeemType = 0;
		if (wallet.getRedeemType() != null)
			redeemType = wallet.getRedeemType(); // 1:노쇼 문의, 2:그냥 클릭, 5:바코드 입력 사용, 6.시리얼입력 사용
		switch (redeemType) {
		case 1:
			walletDetailLayout.changeDesText
					.setText(context
							.getString(R.string.qbon_wallet_detail_type1_remind_noshow_text));
			break;
		case 2:
			walletDetailLayout.changeDesText
					.setText(context
							.getString(R.string.qbon_wallet_detail_type2_remind_click_text));
			break;
		case 5:
			walletDetailLayout.changeDesText
					.setText(context
							.getString(R.string.qbon_wallet_detail_type5_remind_barcode_text));
			break;
		case 6:
			walletDetailLayout.changeDesText.setText(context
					.getString(R.string.qbon_wallet_detail_type6_remind_serial_text));
			break;
		default:
			walletDetailLayout.changeDesText
					.setText(context
							.getString(R.string.qbon_wallet_detail_type2_remind_click_text));
			break;
		}
	}

	private void refreshRedeemedLayout() {
		// Swaps the cut view for the done view and greys both backgrounds. Types 5 and 6 then
		// replace the offer image with a code the user can present.
		walletDetailLayout.cutView.setVisibility(View.GONE);
		walletDetailLayout.cutDoneView.setVisibility(View.VISIBLE);

		// Date Title Text 안보이게
		if (wallet.getUseddate() != Long.parseLong("0")) {
			walletDetailLayout.translateDateText.setVisibility(View.VISIBLE);
		} else {
			walletDetailLayout.remindTitleText.setVisibility(View.GONE);
		}

		walletDetailLayout.changeText.setText(context
				.getString(R.string.qbon_wallet_detail_changed));
		walletDetailLayout.remindTitleText.setText(context
				.getString(R.string.qbon_wallet_detail_change_time_text));
		walletDetailLayout.changeDoneTitleView.setVisibility(View.VISIBLE);
		walletDetailLayout.setMargin(walletDetailLayout.offerInfoLayout, 0, 10,
				0, 0);

		ViewUtil.setCustom(walletDetailLayout.changeLayout,
				context, R.drawable.qbon_bg_redeem_gray_top, 0);
		ViewUtil.setCustom(walletDetailLayout.offerInfoLayout,
				context, R.drawable.qbon_bg_redeem_gray_bottom, 0);
		walletDetailLayout.unUseWalletImage.setVisibility(View.VISIBLE);
		walletDetailLayout.changeArrowView.setVisibility(View.GONE);
		walletDetailLayout.offerInfoLayout.postInvalidate();

		int redeemType = 0;
		if (wallet.getRedeemType() != null)
			redeemType = wallet.getRedeemType(); // 1:노쇼 문의, 2:그냥 클릭, 5:바코드 입력 사용, 6.시리얼입력 사용
		switch (redeemType) {
		case 5:
			// Encodes the barcode entry as a 500 by 306 CODE_128 bitmap. The raw entry is also
			// shown as text under it.
			Bitmap bitmap = BarCodeEncoder.encodeAsBitmap(wallet.getBarcodeEntry(), BarcodeFormat.CODE_128, 500, 306);
			walletDetailLayout.barcodeText.setText(wallet.getBarcodeEntry());
			walletDetailLayout.barcodeText.setVisibility(View.VISIBLE);
			walletDetailLayout.walletImage.setVisibility(View.GONE);
			walletDetailLayout.typeStatusLayout.setBackgroundColor(Color.WHITE);
			walletDetailLayout.barcodeImage.setImageBitmap(bitmap);
			walletDetailLayout.barcodeImage.setVisibility(View.VISIBLE);
			break;
		case 6:
			walletDetailLayout.walletImage.setVisibility(View.GONE);
			walletDetailLayout.typeStatusLayout.setBackgroundColor(Color.WHITE);
			walletDetailLayout.type6RemindText.setVisibility(View.VISIBLE);
			walletDetailLayout.type6SerialText.setVisibility(View.VISIBLE);
			walletDetailLayout.type6TitleText.setVisibility(View.VISIBLE);
			walletDetailLayout.type6SerialText.setText(wallet.getSerialNumber());
			// Tapping the serial number passes its current text to AppInfoUtil.copyClip.
			walletDetailLayout.type6SerialText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					AppInfoUtil.copyClip(context, walletDetailLayout.type6SerialText.getText().toString());
				}
			});
			break;
		default:
			break;
		}
	}

	private void outOfDate() {
		// Hides both cut views and shows the deadline message on grey backgrounds. This view has
		// no countdown and no redeem path.
		walletDetailLayout.changeDesText.setVisibility(View.VISIBLE);
		walletDetailLayout.changeDesText.setText(context
				.getString(R.string.qbon_wallet_detail_outdeadline_des));
		walletDetailLayout.cutDoneView.setVisibility(View.GONE);
		walletDetailLayout.cutView.setVisibility(View.GONE);

		walletDetailLayout.changeText.setText(context
				.getString(R.string.qbon_wallet_detail_out_deadline));
		ViewUtil.setCustom(walletDetailLayout.changeLayout,
				context, R.drawable.qbon_bg_redeem_gray_top, 0);
		ViewUtil.setCustom(walletDetailLayout.offerInfoLayout,
				context, R.drawable.qbon_bg_redeem_gray_bottom, 0);
		walletDetailLayout.unUseWalletImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		walletDetailLayout.storeInfoLayout.offerInfoWebText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the link from the displayed web text. Tapping an empty link does nothing.
				String url = walletDetailLayout.storeInfoLayout.offerInfoWebText.getText().toString();
				// 연결될 인터넷 주소가 없으면.
				if (TextUtils.isEmpty(url))
					return;
				// Tells onResume and onPageVisible to skip the map resume. onAnimationEnd then
				// resumes the map and clears this flag once the transition finishes.
				isAnimationFinishCallMapResume = true;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("storeinfo_webview_title",
						wallet.getOfferName());
				map.put("storeinfo_webview_url",
						walletDetailLayout.storeInfoLayout.offerInfoWebText.getText().toString());
				CustomWebFragment controller = new CustomWebFragment();
				controller.setFragmentData(map);
				fragmentState.onChangeWithAnimation(WalletDetailFragment.this, controller);
			}
		});

		walletDetailLayout.backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentState.onBack();
			}
		});

		// Tapping the change area only acts for unused coupons. See changeWallet.
		walletDetailLayout.changeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeWallet();
			}
		});
	}

	protected void changeWallet() {
		int redeemType = 0;
		if (wallet.getRedeemType() != null)
			redeemType = wallet.getRedeemType(); // 1:노쇼 문의, 2:그냥 클릭, 5:바코드 입력 사용, 6.시리얼입력 사용
		// Only walletType 0 with offer type "coupon" does anything. Redeemed, expired and record
		// states ignore the tap.
		switch (walletType) {
		case 0:
			if (wallet.getOfferType().equals("coupon")) {
				// Redeem type 4 opens the QR scanner and passes this fragment under
				// "controller_last". The scan result comes back through "qbon_qrcode_data", which
				// onPageVisible reads.
				if (redeemType == 4) {
					QrCodeScanFragment fragment = new QrCodeScanFragment();
					fragment.getFragmantData().put("controller_last", this);
					fragmentState.onChange(this, fragment);
				}
				else {
					CustomDialog customDialog = new CustomDialog(getActivity());
					customDialog.setMessage(context.getString(R.string.qbon_wallet_detail_confirm_message));
					customDialog.setPositive(context.getString(R.string.qbon_cancel_text), null); // positive 값은 cancel
					// The confirm action is placed on the negative button, so only that button
					// calls requestRedeem. The positive button has no callback.
					customDialog.setNegative(context.getString(R.string.qbon_wallet_detail_change_confirm_text),
							new CustomDialog.IDialogBack() {
						@Override
						public void onclick() {
							requestRedeem();
						}
					});

					customDialog.showDialog();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public ViewGroup getLayout() {
		return walletDetailLayout;
	}

	private TimeCountUtil.NotifyBack getNotifyBack() {
		return new TimeCountUtil.NotifyBack() {

			@Override
			public void onNotify(HashMap<String, String> map) {
				// The null check drops ticks that arrive after the timer has been stopped
				// elsewhere.
				if (timeCountUtil != null) {
					// When the remaining seconds reach zero or below, the timer is dropped and the
					// page redraws as expired. The texts below are still written for that final
					// tick.
					if (Long.valueOf(map.get(TimeCountUtil.KEY_COUNT_SECOND)) <= 0) {
						timeCountUtil.stop();
						timeCountUtil = null;
						walletType = 2;// 유효기간만료
						refreshLayout();
					}

					walletDetailLayout.dayText.setText(map.get(TimeCountUtil.KEY_DAY));

					if (map.get(TimeCountUtil.KEY_DAY).length() > 3) {
						walletDetailLayout.dayText.setText(
								MAX_DAYS);
					}
					// Joins the hour, minute and second strings from the map with colons, exactly
					// as the timer formats them.
					walletDetailLayout.timeText.setText(map
							.get(TimeCountUtil.KEY_HOUR)
							+ ":"
							+ map.get(TimeCountUtil.KEY_MINUTE)
							+ ":"
							+ map.get(TimeCountUtil.KEY_SECOND));
				}
			}
		};
	}

	// Fragment 전환시 동작되는 Animation 처리
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

		// When the base class gives no animation but a resource id was passed, that resource is
		// loaded. This way the end listener can still be attached.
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
					// OverlayItem 이 표시되도록 하기위해 Animation 이 끝날때 resume 호출하도록?!
					if (!isHidden()) {
						mapControlUtil.onResume();
						isAnimationFinishCallMapResume=false;
					}
				}
			});
		}

		return anim;
	}

	// Page Enter, Exit 관련 (instances) 작성
	@Override
	protected void init() {
		// Reads the wallet passed in by the previous page. The GPS manager and image loader come
		// from the shared model.
		wallet = (Wallet) getFragmantData().get("wallet_data_detail");

		gpsManager = model.getGpsManager(context);
		imageLoader = model.getImageLoader(context, R.drawable.qbon_img_alloffers_focus);
	}

	@Override
	protected void onPageVisible() {
		// The map view is detached in onPageInVisible, so it is attached again on each return to
		// the page.
		walletDetailLayout.storeInfoLayout.moveMapLayout.addView(walletDetailLayout.storeInfoLayout.mapView);
		if(!isAnimationFinishCallMapResume)
			mapControlUtil.onResume();
		// onPageInVisible nulls the timer, so this builds a new one from the expiration. It does
		// nothing unless walletType is still 0.
		startTimeCount();

		// QrCode Scan 값 받기!!
		String qrScanResult = (String) getFragmantData().get("qbon_qrcode_data");
		if (!TextUtils.isEmpty(qrScanResult)) {
			Hlog.v(qrScanResult);
			// The scanned text must equal the wallet's redemption code to trigger a redeem. In
			// both branches the key is cleared, so the same scan is not handled again on the next
			// return.
			if (qrScanResult.equals(wallet.getRedemptionCode())) {
				requestRedeem();
				getFragmantData().put("qbon_qrcode_data", null);
			}
			else {
				getFragmantData().put("qbon_qrcode_data", null);
				showSimpleDialog(context.getString(R.string.qbon_wallet_detail_wrong_code));
			}
		}
	}

	@Override
	protected void onPageInVisible() {
		// Pauses and detaches the map and stops the countdown while another page covers this one.
		mapControlUtil.onPause();
		walletDetailLayout.storeInfoLayout.moveMapLayout.removeView(walletDetailLayout.storeInfoLayout.mapView);
		if (timeCountUtil != null) {
			timeCountUtil.stop();
			timeCountUtil = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the map with the fragment. Resuming depends on the animation flag, as described
		// in onResume.
		mapControlUtil.onPause();
	}

	/**
	 * 1.애니메이션이 isEnter 로 인해서 들어올때는 이메소드는 호출이 되었을때 바로 수행이 되지만, isExit 로 인해서 빠져나갈때는 다른 Fragment 에서 Animation 이
	 * 끝나기전에 먼저 아래 함수가 호출이 되면서 애니메이션이후에 호출되도록 되어있는 함수가 불리게 된다.<br>
	 * 2. 결론적으로 Animation 호출된얘가 적합하지가 않다.<br>
	 * 3. 그렇다면 Animation 이 끝나는 시점을 알려주어야 한다.<br>
	 * 4. 다른뷰로 전환시에는 Animation 후에 처리하는것이 아닌 PageVisible 후에 처리하고 Page위에 올라오는 Overlay 등이 있을시
	 * 위로 겹쳐서 UI프로세스 처리로 각각의 BaseFragment 에서 코딩을 한다.<br>
	 * 
	 * @see com.teltatro.qbonsdk.fragment.BaseFragment#onResume()
	 */
	@Override
	public void onResume() {
		// Skips the map resume while a transition started from the web link is still running,
		// leaving it to onAnimationEnd.
		super.onResume();

		// OverlayItem 이 표시되도록 하기위해 Animation 이 끝날때 resume 호출하도록?!
		if(!isAnimationFinishCallMapResume)
			mapControlUtil.onResume();
	}

}
