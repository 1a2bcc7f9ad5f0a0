/*
 * Builds a vertical column of store details: a name line, then rows for telephone, store hours,
 * web and address, then a map box, then a usage-info heading and body text. Each detail row is a
 * StoreInfoRowLayout holding an icon, a title and a content text. The public fields expose the
 * texts and the map so that a caller can fill them in after construction. A transparent cover view
 * sits over the map and stops scrolling ancestors from taking a drag while a finger is down.
 * setStoreOverlay then points the map camera at one offer and puts a single marker there through
 * MapControlUtil.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.util.MapControlUtil;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.CustomFreeTextView;
import com.teltatro.qbonsdk.view.CustomImage;

import java.util.ArrayList;

/**
 * Store info layout.
 */
public class StoreInfoLayout extends CustomFreeLayout {

	/**
	 * The only detail text that is its own view; the row texts below are taken from their row
	 * layouts.
	 */
	public CustomFreeTextView offerInfoNameText;
	/**
	 * This field and the store time, web and address fields are not new views: the constructor
	 * points them at each row's contentText, so setting their text fills the matching row.
	 */
	public CustomFreeTextView offerInfoTelText;
	public CustomFreeTextView offerInfoStoreTimeText;
	public CustomFreeTextView offerInfoWebText;
	public CustomFreeTextView offerInfoAddressText;

	/**
	 * Holds the map and anchors what follows it: the cover view aligns to its top-left and the
	 * usage-info heading is placed below it.
	 */
	public FreeLayout moveMapLayout;

	/**
	 * Has the same 580 by 290 size and top-left corner as the map container and is given a
	 * transparent background, so it covers the map invisibly and only catches touches.
	 */
	public CustomImage mapCoverView;
	public CustomFreeTextView offerUseInfoText;
	public MapView mapView;

	/**
	 * Instantiates a new store info layout.
	 *
	 * @param context the context
	 */
	public StoreInfoLayout(Context context) {
		super(context, 0);

		// offer Info
		final FreeLayout offerInfoLayout = (FreeLayout) addFreeView(new FreeLayout(context), 640, FreeLayout.WRAP_CONTENT, new int[]{FreeLayout.CENTER_HORIZONTAL});

		{
			// name
			offerInfoNameText = (CustomFreeTextView) offerInfoLayout.addFreeView(new CustomFreeTextView(context, 0), 640,
					FreeLayout.WRAP_CONTENT);

			{
				// Indents the name 24 from the left and leaves 44 above it, using the values from
				// ViewCaculate.getPadding.
				setMargin(offerInfoNameText,
						ViewCaculate.getPadding(24.0F),
						ViewCaculate.getPadding(44.0F),
						0,
						0);

				setFreeText(offerInfoNameText,
						Gravity.CENTER_VERTICAL,
						ViewCaculate.getTextSize(18),
						Color.BLACK,
						"");
			}

			// Tel
			final StoreInfoRowLayout offerInfoTelTitle = (StoreInfoRowLayout) offerInfoLayout.addFreeView(new StoreInfoRowLayout(context), 640, 73,
					offerInfoNameText,
					new int[]{FreeLayout.BELOW});

			{
				// Each row gets its own icon drawable; this row uses the phone icon.
				ViewUtil.setCustom(offerInfoTelTitle.icon, context, R.drawable.qbon_icon_phone, 0);

				// This title alone adds FILL_HORIZONTAL to its gravity; the other row titles use
				// only CENTER_VERTICAL.
				setFreeText(offerInfoTelTitle.titleText,
						Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL,
						ViewCaculate.getTextSize(16),
						Color.parseColor(Const.COLOR_BLACK1),
						context.getString(R.string.qbon_offer_detail_tel_text));

				// Alias to the row's content view; text set on offerInfoTelText appears inside the
				// row.
				offerInfoTelText = offerInfoTelTitle.contentText;

				setFreeText(offerInfoTelText,
						Gravity.CENTER_VERTICAL,
						ViewCaculate.getTextSize(16),
						Color.parseColor(Const.COLOR_BLACK1),
						"");

				// line
				final View offerInfoTelLine = offerInfoTelTitle.addFreeView(new View(context),
						FreeLayout.MATCH_PARENT,
						1,
						new int[]{FreeLayout.ALIGN_PARENT_BOTTOM},
						offerInfoTelTitle.titleText,
						new int[]{FreeLayout.ALIGN_LEFT});

				// The 1-tall separator is MATCH_PARENT wide but left-aligned with the title text,
				// so it runs from the title's left edge to the row's right edge and leaves the
				// icon area unlined.
				offerInfoTelLine.setBackgroundResource(R.drawable.qbon_bg_list_border);
			}

			// storetime
			final StoreInfoRowLayout offerInfoStoretimeTitle = (StoreInfoRowLayout) offerInfoLayout.addFreeView(new StoreInfoRowLayout(context), 640,
					73,
					offerInfoTelTitle,
					new int[]{FreeLayout.BELOW});

			{
				// Store hours row, stacked BELOW the telephone row; the rows chain by each
				// pointing at the previous one.
				ViewUtil.setCustom(offerInfoStoretimeTitle.icon, context, R.drawable.qbon_icon_time, 0);

				setFreeText(offerInfoStoretimeTitle.titleText,
						Gravity.CENTER_VERTICAL,
						ViewCaculate.getTextSize(16),
						Color.BLACK,
						context.getString(R.string.qbon_offer_detail_store_time_text));

				offerInfoStoreTimeText = offerInfoStoretimeTitle.contentText;

				setFreeText(offerInfoStoreTimeText,
						Gravity.CENTER_VERTICAL,
						ViewCaculate.getTextSize(16),
						Color.parseColor(Const.COLOR_BLACK1),
						"");

				// line
				final View offerInfoStoreTimeLine = offerInfoStoretimeTitle.addFreeView(new View(context),
						FreeLayout.MATCH_PARENT,
						1,
						new int[]{FreeLayout.ALIGN_PARENT_BOTTOM},
						offerInfoStoretimeTitle.titleText,
						new int[]{FreeLayout.ALIGN_LEFT});

				// Same bottom separator as the telephone row, starting at the title's left edge.
				offerInfoStoreTimeLine.setBackgroundResource(R.drawable.qbon_bg_list_border);
			}

			// web
			final StoreInfoRowLayout offerInfoWebTitle = (StoreInfoRowLayout) offerInfoLayout.addFreeView(new StoreInfoRowLayout(context), 640,
					73,
					offerInfoStoretimeTitle,
					new int[]{FreeLayout.BELOW});

			{
				ViewUtil.setCustom(offerInfoWebTitle.icon, context, R.drawable.qbon_icon_web, 0);

				setFreeText(offerInfoWebTitle.titleText,
						Gravity.CENTER_VERTICAL,
						ViewCaculate.getTextSize(16),
						Color.parseColor(Const.COLOR_BLACK1),
						context.getString(R.string.qbon_offer_detail_web_text));

				offerInfoWebText = offerInfoWebTitle.contentText;

				// Web content is drawn in blue, unlike the black-toned texts in the other rows.
				setFreeText(offerInfoWebText,
						Gravity.CENTER_VERTICAL,
						ViewCaculate.getTextSize(16),
						Color.BLUE,
						"");

				// line
				final View offerInfoWebLine = offerInfoWebTitle.addFreeView(new View(context),
						FreeLayout.MATCH_PARENT,
						1,
						new int[]{FreeLayout.ALIGN_PARENT_BOTTOM},
						offerInfoWebTitle.titleText,
						new int[]{FreeLayout.ALIGN_LEFT});

				offerInfoWebLine.setBackgroundResource(R.drawable.qbon_bg_list_border);
			}

			// address
			final StoreInfoRowLayout offerInfoAddressTitle = (StoreInfoRowLayout) offerInfoLayout.addFreeView(new StoreInfoRowLayout(context), 640,
					73,
					offerInfoWebTitle,
					new int[]{FreeLayout.BELOW});

			{
				// icon
				ViewUtil.setCustom(offerInfoAddressTitle.icon, context, R.drawable.qbon_icon_map, 0);

				// title text
				setFreeText(offerInfoAddressTitle.titleText,
						Gravity.CENTER_VERTICAL,
						ViewCaculate.getTextSize(16),
						Color.parseColor(Const.COLOR_BLACK1),
						context.getString(R.string.qbon_offer_detail_address_text));

				// address text
				offerInfoAddressText = offerInfoAddressTitle.contentText;

				// The address row gets no bottom separator; the map box comes after it instead,
				// following a top margin.
				setFreeText(offerInfoAddressText,
						Gravity.CENTER_VERTICAL,
						ViewCaculate.getTextSize(16),
						Color.parseColor(Const.COLOR_BLACK1),
						"");
			}

			// map
			final GoogleMapOptions options = new GoogleMapOptions();
			// zOrderOnTop(true) places the map's drawing surface on top of its window.
			options.zOrderOnTop(true);

			{
				// The 580 by 290 map container is centered below the address row, with a top
				// margin of getPadding(24) that separates it from the row.
				moveMapLayout = (FreeLayout) offerInfoLayout.addFreeView(new FreeLayout(context),
						580,
						290,
						new int[]{FreeLayout.CENTER_HORIZONTAL},
						offerInfoAddressTitle,
						new int[]{FreeLayout.BELOW});

				{
					// Space above the map; a zero-width, getPadding(30)-tall spacer added after
					// the map keeps space below it.
					setMargin(moveMapLayout, 0, ViewCaculate.getPadding(24.0F), 0, 0);
				}

				mapView = (MapView) moveMapLayout.addFreeView(new MapView(context, options),
						580,
						290,
						new int[]{FreeLayout.CENTER_HORIZONTAL},
						offerInfoAddressTitle,
						new int[]{FreeLayout.BELOW});

				// space
				offerInfoLayout.addFreeView(new View(context),
						0,
						ViewCaculate.getPadding(30.0F),
						moveMapLayout,
						new int[]{FreeLayout.BELOW});

				// coverview
				mapCoverView = (CustomImage) offerInfoLayout.addFreeView(new CustomImage(context, 0),
						580,
						290,
						moveMapLayout,
						new int[]{FreeLayout.ALIGN_TOP, FreeLayout.ALIGN_LEFT});

				{
					// Transparent, so the map stays visible through the cover.
					mapCoverView.setBackgroundColor(Color.TRANSPARENT);
					mapCoverView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// ACTION_UP hands interception back to the ancestors; every other
							// action, including DOWN, MOVE and CANCEL, blocks it.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								// offerInfoLayout's parent is this layout;
								// requestDisallowInterceptTouchEvent passes up the chain of
								// ancestors, so a scrolling ancestor stops intercepting the
								// gesture.
								offerInfoLayout.getParent().requestDisallowInterceptTouchEvent(false);
							} else {
								// Disallow the touch request for parent scroll on touch of child view
								offerInfoLayout.getParent().requestDisallowInterceptTouchEvent(true);
							}
							// Returning false means the listener does not consume the event, so
							// the touch can still reach the map under the cover.
							return false;
						}
					});
				}
			}

			// offer use info title
			final StoreInfoRowLayout useInfoTitleLayout = (StoreInfoRowLayout) offerInfoLayout.addFreeView(new StoreInfoRowLayout(context), 640, 73,
					moveMapLayout,
					new int[]{FreeLayout.BELOW});

			{
				// icon
				ViewUtil.setCustom(useInfoTitleLayout.icon, context, R.drawable.qbon_icon_use, 0);

				// The usage-info heading is centered, orange and size 18, which sets it apart from
				// the black size-16 row titles.
				setFreeText(useInfoTitleLayout.titleText,
						Gravity.CENTER,
						ViewCaculate.getTextSize(18),
						Color.parseColor(Const.COLOR_ORANGE_BASE),
						context.getString(R.string.qbon_offer_detail_use_info));
			}

			// offer use info
			final FreeLayout offerInfoContentLayout = (FreeLayout) offerInfoLayout.addFreeView(new FreeLayout(context),
					FreeLayout.MATCH_PARENT,
					FreeLayout.WRAP_CONTENT,
					new int[]{FreeLayout.CENTER_HORIZONTAL},
					useInfoTitleLayout,
					new int[]{FreeLayout.BELOW});

			{
				// The 544-wide body text is centered inside a full-width wrapper; a getPadding(40)
				// spacer is added after the wrapper to keep space below it.
				offerUseInfoText = (CustomFreeTextView) offerInfoContentLayout.addFreeView(new CustomFreeTextView(context, 0),
						544,
						FreeLayout.WRAP_CONTENT,
						new int[]{FreeLayout.CENTER_HORIZONTAL});

				{
					// Left margin of getPadding(48) and top margin of getPadding(24).
					setMargin(offerUseInfoText,
							ViewCaculate.getPadding(48.0F),
							ViewCaculate.getPadding(24.0F),
							0,
							0);

					setFreeText(offerUseInfoText,
							Gravity.CENTER_VERTICAL,
							ViewCaculate.getTextSize(12),
							Color.parseColor(Const.COLOR_BLACK1),
							"");
				}

				// space
				offerInfoLayout.addFreeView(new View(context),
						0,
						ViewCaculate.getPadding(40.0F),
						offerInfoContentLayout,
						new int[]{FreeLayout.BELOW});
			}
		}
	}

	/**
	 * Sets the store overlay.
	 *
	 * @param mapControlUtil   the map control util
	 * @param offerDetailData the offer detail data
	 */
	public void setStoreOverlay(MapControlUtil mapControlUtil, Offer offerDetailData) {
		// Centers the camera on the offer's own latitude and longitude.
		mapControlUtil.cameraFocusOnLocation(offerDetailData.getLatitude(), offerDetailData.getLongitude());

		// setStoreMarker takes a list, so the one offer is wrapped in a one-element list.
		ArrayList<Offer> dataList = new ArrayList<>();
		dataList.add(offerDetailData);

		mapControlUtil.setStoreMarker(dataList);

	}
}
