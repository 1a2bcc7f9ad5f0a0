package com.teltatro.qbonsdk.view.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.style.StyleSet;
import com.teltatro.qbonsdk.style.StyleSetCreator;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.CustomImage;
import com.teltatro.qbonsdk.view.FreeTextView;
import com.teltatro.qbonsdk.view.layout.FreeLayout;

/**
 * List row of an offer or a wallet entry: a 600 by 160 white card with the image and its type tag
 * at the left, name, description and distance in the middle, and at the right either the offer
 * options (details, add to wallet) or the wallet status. The adapter hides the right part it does
 * not use and fills the rest.
 */
public class OfferItem extends FreeLayout {

	public FreeLayout offerImageLayout;
	public ImageView offerImage;
	/** Translucent grey layer over the image for used or unusable wallet entries. Starts GONE. */
	public ImageView unUseWalletImage;
	public CustomImage typeView;
	public FreeTextView typeText;

	public FreeTextView offerNameText;
	public FreeTextView offerDesText;
	public FreeLayout distanceLayout;
	public FreeTextView distanceText;

	public FreeLayout rightOfferOptionLayout;
	public FreeLayout addFavoriteLayout;
	public View addFavoriteView;
	public FreeLayout addWalletLayout;
	public View addWalletView;

	public FreeLayout rightWalletOptionLayout;
	public View walletStatusView;
	public FreeTextView walletStatusText;

	public OfferItem(Context context) {
		super(context);
		StyleSet styleSet = StyleSetCreator.createStyleSet();

		// The 16 top margin leaves a strip of the list's background between cards.
		FreeLayout cardLayout = (FreeLayout) addFreeView(new FreeLayout(context), 600, 160, new int[] { CENTER_HORIZONTAL });
		setMargin(cardLayout, 0, ViewCaculate.getPadding(16.0F), 0, 0);
		cardLayout.setBackgroundColor(Color.WHITE);

		// image, with the grey layer and the type tag drawn over it
		offerImageLayout = (FreeLayout) cardLayout.addFreeView(new FreeLayout(context), 220, 135, new int[] { CENTER_VERTICAL });
		setMargin(offerImageLayout, ViewCaculate.getPadding(12.0F), 0, 0, 0);

		offerImage = (ImageView) offerImageLayout.addFreeView(new ImageView(context), MATCH_PARENT, MATCH_PARENT);
		offerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		unUseWalletImage = (ImageView) offerImageLayout.addFreeView(new ImageView(context), MATCH_PARENT, MATCH_PARENT);
		unUseWalletImage.setBackgroundColor(Color.parseColor(Const.COLOR_TRANS_GREY));
		unUseWalletImage.setVisibility(View.GONE);

		typeView = (CustomImage) offerImageLayout.addFreeView(new CustomImage(context, 0), 90, 34);
		typeText = (FreeTextView) offerImageLayout.addFreeView(new FreeTextView(context), 90, 34);
		setFreeText(typeText, Gravity.CENTER, ViewCaculate.getTextSize(12), Color.WHITE, "");

		// right part, offers: two 80-high buttons stacked in the 160-high card
		rightOfferOptionLayout = (FreeLayout) cardLayout.addFreeView(new FreeLayout(context), 110, MATCH_PARENT,
				new int[] { ALIGN_PARENT_RIGHT });
		rightOfferOptionLayout.setBackgroundColor(styleSet.getOfferStatusBgColor());

		addFavoriteLayout = (FreeLayout) rightOfferOptionLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, 80,
				new int[] { ALIGN_PARENT_TOP });
		addFavoriteView = addFavoriteLayout.addFreeView(new View(context), 50, 50, new int[] { CENTER_IN_PARENT });

		addWalletLayout = (FreeLayout) rightOfferOptionLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, 80,
				new int[] { ALIGN_PARENT_BOTTOM });
		addWalletView = addWalletLayout.addFreeView(new View(context), 50, 50, new int[] { CENTER_IN_PARENT });

		// right part, wallet entries: the status button with its label on it
		rightWalletOptionLayout = (FreeLayout) cardLayout.addFreeView(new FreeLayout(context), 110, MATCH_PARENT,
				new int[] { ALIGN_PARENT_RIGHT });
		rightWalletOptionLayout.setBackgroundResource(styleSet.getOfferCornerDrawableId());

		walletStatusView = rightWalletOptionLayout.addFreeView(new View(context), 90, 40, new int[] { CENTER_IN_PARENT });
		walletStatusText = (FreeTextView) rightWalletOptionLayout.addFreeView(new FreeTextView(context), 90, 40,
				new int[] { CENTER_IN_PARENT });
		setFreeText(walletStatusText, Gravity.CENTER, ViewCaculate.getTextSize(12), Color.WHITE, "");

		// middle: 600 - 12 - 220 - 12 - 110 - 12 leaves 234 for the texts
		offerNameText = (FreeTextView) cardLayout.addFreeView(new FreeTextView(context), 234, WRAP_CONTENT,
				offerImageLayout, new int[] { RIGHT_OF });
		setMargin(offerNameText, ViewCaculate.getPadding(12.0F), ViewCaculate.getPadding(14.0F), 0, 0);
		setFreeText(offerNameText, Gravity.LEFT, ViewCaculate.getTextSize(16), Color.BLACK, "");
		offerNameText.setMaxLines(2);
		offerNameText.setEllipsize(TextUtils.TruncateAt.END);

		offerDesText = (FreeTextView) cardLayout.addFreeView(new FreeTextView(context), 234, WRAP_CONTENT,
				offerNameText, new int[] { BELOW, ALIGN_LEFT });
		setMargin(offerDesText, 0, ViewCaculate.getPadding(6.0F), 0, 0);
		setFreeText(offerDesText, Gravity.LEFT, ViewCaculate.getTextSize(12), Color.GRAY, "");
		offerDesText.setMaxLines(2);
		offerDesText.setEllipsize(TextUtils.TruncateAt.END);

		distanceLayout = (FreeLayout) cardLayout.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT,
				new int[] { ALIGN_PARENT_BOTTOM }, offerImageLayout, new int[] { RIGHT_OF });
		setMargin(distanceLayout, ViewCaculate.getPadding(12.0F), 0, 0, ViewCaculate.getPadding(12.0F));

		CustomImage distanceIcon = (CustomImage) distanceLayout.addFreeView(
				new CustomImage(context, R.drawable.qbon_bg_offer_cost_icon_cash_map), 25, 25, new int[] { CENTER_VERTICAL });
		distanceText = (FreeTextView) distanceLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT,
				new int[] { CENTER_VERTICAL }, distanceIcon, new int[] { RIGHT_OF });
		setMargin(distanceText, ViewCaculate.getPadding(6.0F), 0, 0, 0);
		setFreeText(distanceText, Gravity.LEFT, ViewCaculate.getTextSize(12), Color.GRAY, "");
	}

	/** Hides the distance for good, for lists where it says nothing (all offers of one store). */
	public void disableDistance() {
		distanceLayout.setVisibility(View.GONE);
	}
}
