/*
 * Shows a full-screen popup that fetches the reward offer for a milestone level, lets the user add
 * it to their wallet, and then turns the same layout into a wallet confirmation. getOffer waits
 * for Model's Solomo init, shows progress and checks the widget version. If the check passes,
 * requestReward builds the layout, wires the offer buttons, shows the dialog and fills in the
 * offer. A successful add-wallet request swaps the texts, image and listeners in place. The
 * isClickable flag, set by showProgress and dismissProgress, blocks every button while a request
 * runs. Failures before the dialog appears clear Model and send the close notice.
 */
package com.teltatro.qbonsdk.milestone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.teltatro.qbonsdk.QbonActivity;
import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.popup.QbonPopupDialog;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.solomo.trans.OfferDetailParser;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;
import com.teltatro.qbonsdk.util.ApiHandler;
import com.teltatro.qbonsdk.util.AppInfoUtil;
import com.teltatro.qbonsdk.util.GpsManager;
import com.teltatro.qbonsdk.util.SolomoPopup;
import com.teltatro.qbonsdk.view.milestone.layout.GetOfferLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MilestonePopup {

	/**
	 * Every click listener checks this flag, so taps are ignored between showProgress and
	 * dismissProgress.
	 */
	boolean isClickable = true;
	private ProgressDialog progress;
	private Activity activity;
	private SolomoPopup solomoPopup;
	private GpsManager gpsManager;
	private Offer offer;
	private ImageLoader imageloader;
	private GetOfferLayout layout;
	private QbonPopupDialog dialog;
	/**
	 * Kept from requestReward so the add-wallet success handler can show this image in the
	 * confirmation layout.
	 */
	private int picRid;

	/**
	 * Only builds the progress dialog, popup dialog and image loader; nothing is shown until
	 * getOffer runs.
	 */
	public MilestonePopup(Activity activity) {
		this.activity = activity;
		this.solomoPopup = Model.getInstance().getSolomoPopup(activity,
				solomoPopup);
		this.gpsManager = Model.getInstance().getGpsManager(activity);
		this.progress = new ProgressDialog(activity);
		progress.setMessage(activity.getString(R.string.qbon_progress_text));
		dialog = new QbonPopupDialog(activity);
		imageloader = Model.getInstance().getImageLoader(activity,
				R.drawable.qbon_img_alloffers_focus);
	}

	/**
	 * level goes to the reward request, and descPicRid is kept for the later wallet confirmation
	 * image.
	 */
	public void getOffer(final int level, final int descPicRid) {
		Model.getInstance().initSolomoWithPopup(activity, solomoPopup,
				new Model.SolomoSelfInitListener() {

					@Override
					public void call() {
						// The progress stays up through the version check and the reward request,
						// and is dismissed by whichever callback ends the chain.
						showProgress();
						AppInfoUtil.checkWidgetVersion(solomoPopup,
								"Milestone-android",
								new AppInfoUtil.CheckCallback() {

									@Override
									public void onConnectFail() {
										// milestone check widelVersion
										// connection fail,
										// close the popup.
										dismissProgress();
										Model.getInstance().clear();
										Model.getInstance().qbonCloseNotify();
									}

									@Override
									public void checkPass(boolean isPass) {
										// The check is asynchronous, so the activity may be
										// closing by the time it returns; the request and the
										// dialog are then skipped.
										if (activity.isFinishing()) {
											return;
										}
										if (isPass == true) {
											requestReward(level, descPicRid);
										} else {
											dismissProgress();
											// milestone check widelVersion not
											// pass,
											// close the popup.
											Model.getInstance().clear();
											Model.getInstance()
													.qbonCloseNotify();
										}
									}
								});

					}
				});
	}

	/**
	 * Cancelling, through the back key or either right-side button, clears Model and sends the
	 * close notice. Because Dialog.cancel also dismisses, the dismiss listener runs as well. A
	 * plain dismiss, as after the wallet button opens QbonActivity, only clears Model.
	 */
	private void showDialogWithSetListener() {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		Window window = dialog.getWindow();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		// The MATCH_PARENT size is applied to the window after show, so the shown popup fills the
		// screen.
		window.setAttributes(lp);
		window.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Model.getInstance().clear();
				Model.getInstance().qbonCloseNotify();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Model.getInstance().clear();
			}
		});
	}

	private void requestReward(int level, final int descPicRid) {
		picRid = descPicRid;
		Location location = gpsManager.getLocation();
		solomoPopup.getReword(level, location, new ApiHandler(activity, null) {

			@Override
			public void onSuccess(String responseText) {
				dismissProgress();
				OfferDetailParser parser = ParserTool.parse(
						new OfferDetailParser(), responseText);
				setLayout();
				setListener();
				// Shows the dialog only if it is not already showing, so a repeated reward
				// response reuses the visible popup.
				if (!dialog.isShowing())
					showDialogWithSetListener();
				// The offer must be set before refreshOfferLayout reads it; the add-wallet
				// listener reads the field only when it is clicked.
				offer = parser.getParserObject();
				refreshOfferLayout();
			}

			@Override
			public void onFail(BaseResponse failResponse) {
				dismissProgress();
				// milestone connection fail, close the popup
				Model.getInstance().clear();
				Model.getInstance().qbonCloseNotify();
			}

			@Override
			public void onConnectFail(String code, String exception) {
				dismissProgress();
				// milestone connection fail, close the popup
				Model.getInstance().clear();
				Model.getInstance().qbonCloseNotify();
			}
		});
	}

	private void setListener() {
		layout.leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickable) {
					if (imageloader == null) {
						imageloader = Model.getInstance().getImageLoader(
								activity, R.drawable.qbon_img_alloffers_focus);
					}
					// Cancels any pending offer image load, so a late image cannot cover the
					// confirmation picture set by refreshWalletTypeLayout.
					imageloader.cancelDisplayTask(layout.offerImage);
					requestAddWallet(offer, picRid);
				}
			}
		});
		layout.rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClickable) {
					dialog.cancel();
				}
			}
		});
	}

	/**
	 * Each reward response builds a new layout, which drops any wallet-state listeners left on the
	 * old views.
	 */
	private void setLayout() {
		layout = new GetOfferLayout(activity);
		dialog.setContentView(layout);

	}

	/**
	 * The loader is created lazily if needed, and the impression is reported only after the offer
	 * has been filled in.
	 */
	private void refreshOfferLayout() {
		layout.leftText.setText(activity
				.getString(R.string.qbon_popup_offer_get));
		layout.rightText.setText(activity
				.getString(R.string.qbon_popup_offer_cancel));
		layout.getOfferTitleText.setText(activity
				.getString(R.string.qbon_popup_offer_title));
		layout.offerText.setText(offer.getOfferName());
		if (imageloader == null) {
			imageloader = Model.getInstance().getImageLoader(activity,
					R.drawable.qbon_img_alloffers_focus);
		}
		imageloader.displayImage(offer.getOriImage(), layout.offerImage);

		solomoPopup.offerImpression(offer.getB());
	}

	/**
	 * Replaces the offer-state listeners on the same views. The left button dismisses rather than
	 * cancels, so opening QbonActivity does not send the close notice.
	 */
	private void setWalletListener() {
		layout.leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClickable) {
					Bundle b = new Bundle();
					b.putInt("", 2);
					Intent intent = new Intent(activity, QbonActivity.class);
					intent.putExtras(b);
					activity.startActivity(intent);
					dialog.dismiss();
				}
			}
		});
		layout.rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClickable) {
					dialog.cancel();
				}
			}
		});
	}

	private void refreshWalletTypeLayout(int descPicRid) {
		layout.leftText.setText(activity
				.getString(R.string.qbon_popup_wallet_get));
		layout.rightText.setText(activity
				.getString(R.string.qbon_popup_wallet_cancel));
		dialog.setContentView(layout);
		// An ImageView draws its image over its background, so the image is cleared to make
		// descPicRid visible.
		layout.offerImage.setImageDrawable(null);
		layout.offerImage.setBackgroundResource(descPicRid);
		layout.offerText.setText(activity
				.getString(R.string.qbon_popup_wallet_added_message));
		layout.getOfferTitleText.setText(activity
				.getString(R.string.qbon_popup_wallet_added_title));
	}

	/**
	 * On a failure or connection error, an alert is shown and the popup stays in the offer state,
	 * so the user can tap again. On an invalid token, the user is logged out and the same request
	 * is sent again.
	 */
	private void requestAddWallet(final Offer offer, final int descPicRid) {
		showProgress();
		Location location = gpsManager.getLocation();
		offer.setWalletSource("7");
		solomoPopup.addWallet(offer, location, new ApiHandler(activity, null) {
			@Override
			public void onSuccess(String responseText) {
				dismissProgress();
				// picRid holds the same value that requestReward stored and passed here as
				// descPicRid.
				refreshWalletTypeLayout(picRid);
				setWalletListener();
			}

			@Override
			public void onFail(BaseResponse failResponse) {
				dismissProgress();
				showCustomDialog(failResponse.getMessage());

			}

			@Override
			protected void doInvaildToken(String message) {
				dismissProgress();
				Model.getInstance().logout(activity);
				solomoPopup.setToken("");// refresh token
				requestAddWallet(offer, descPicRid);
			}

			@Override
			public void onConnectFail(String code, String exception) {
				dismissProgress();
				showCustomDialog(exception);
			}

		});
	}

	/**
	 * Guards against a second show; clicks are blocked even when the progress is already visible.
	 */
	private void showProgress() {
		if (progress != null && !progress.isShowing()) {
			progress.show();
		}
		isClickable = false;
	}

	private void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		isClickable = true;
	}

	/**
	 * A separate alert whose only button closes it, leaving the popup and its state unchanged; the
	 * local builder hides the dialog field.
	 */
	private void showCustomDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(message);
		dialog.setPositiveButton(
				activity.getString(R.string.qbon_confirm_text), null);
		dialog.show();
	}
}
