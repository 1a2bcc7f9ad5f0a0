/*
 * Binds Offer objects to OfferItem rows and reports clicks to an OfferAdapterListener. Each row
 * shows a placeholder and then the remote image, plus the name, detail, a type tag and the
 * distance from the current GPS fix. The constructor loads three drawables once and gets the
 * GpsManager and SolomoSelf from the Model singleton, so every row shares the same drawable
 * instances. The handlers wired in createRowView read the Offer from view tags, which fillRowView
 * sets. Every row built is also kept in offerItems.
 */
package com.teltatro.qbonsdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.solomo.SolomoUtil;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.util.GpsManager;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.util.TransUtil;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.item.OfferItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class OfferAdapter extends ObjectAdapter<Offer> {

	ImageLoader imageLoader;
	
	OfferAdapterListener listener;

    /**
     * Collects every row built by createRowView. Nothing here removes entries, and getOfferItem
     * hands out this same set.
     */
    HashSet<OfferItem> offerItems = new HashSet<OfferItem>();
	
	GpsManager gpsManager;

    private Drawable listDrawable;
    
    private Drawable addWalletDrawable;
    
    private Drawable toContentDrawable;
    
    SolomoSelf solomoSelf;

    public OfferAdapter(Context context, List<Offer> list) {
		super(context, list);
		
        gpsManager = Model.getInstance().getGpsManager(context);
        
        listDrawable = ViewUtil.getRGB565Drawable(context, R.drawable.qbon_img_list);
        
        addWalletDrawable = ViewUtil.getRGB565Drawable(context, R.drawable.qbon_btn_list_wallet);
        
        toContentDrawable = ViewUtil.getRGB565Drawable(context, R.drawable.qbon_btn_list_content);
        
        // The solomoSelf field is still null when it is passed here.
        solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
	}
	
	/**
	 * Optional; until a loader is set and initialised, rows keep the placeholder image.
	 */
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
    public View createRowView(int position, Offer item) {
		OfferItem offerItem = new OfferItem(context);
        offerItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        
        // The favourite slot gets the content-button drawable, and a click on its layout reports
        // onOfferDetailClick.
        offerItem.addFavoriteView.setBackgroundDrawable(toContentDrawable);
        
        offerItem.addWalletView.setBackgroundDrawable(addWalletDrawable);
        
        // The right wallet option starts hidden but still gets a handler that reports
        // onAddWalletClick, like addWalletLayout.
        offerItem.rightWalletOptionLayout.setVisibility(View.GONE);
        
        offerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if( listener != null ) listener.onItemClick((Offer) v.getTag());
            }
        });

        offerItem.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                if( listener != null ) listener.onLongClick((Offer) v.getTag());
                // Returning true consumes the long press, so a plain click does not also fire
                // after it.
                return true;
            }
        });
        
        offerItem.addFavoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if( listener != null ) listener.onOfferDetailClick((Offer) v.getTag());
            }
        });
        
        offerItem.addWalletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if( listener != null ) listener.onAddWalletClick((Offer) v.getTag());
            }
        });
        
        offerItem.rightWalletOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if( listener != null ) listener.onAddWalletClick((Offer) v.getTag());
            }
        });
        
        offerItems.add(offerItem);
		return offerItem;
    }

	@Override
    public void fillRowView(int position, View view, Offer item) {
		OfferItem offerItem = (OfferItem) view;

        ImageView imgView = offerItem.offerImage;
        // The placeholder goes in first so a recycled row does not show the previous offer's
        // picture while the new one loads, or at all when no loader is ready.
        imgView.setImageDrawable(listDrawable);

        if (imageLoader != null && imageLoader.isInited()) {
            String imageUrl = item.getOriImage();
            imageLoader.displayImage(imageUrl, imgView);
        }
        
        // This runs on every fillRowView call, not once per offer.
        String offerImpressionUrl = item.getB();
        solomoSelf.offerImpression(offerImpressionUrl);
        
        offerItem.offerDesText.setText(item.getDetail());
        offerItem.offerNameText.setText(item.getOfferName());
        // The same offer is stored on the row and on each clickable sub-layout, because each
        // handler reads the tag of the view it is attached to.
        offerItem.setTag(item);
        offerItem.addFavoriteLayout.setTag(item);
        offerItem.addWalletLayout.setTag(item);
        offerItem.rightWalletOptionLayout.setTag(item);
        
        //typeView
        if( item.getOfferType().toLowerCase().equals("coupon") ){
        	ViewUtil.setCustom(offerItem.typeView, context, R.drawable.qbon_list_tag_coupon, 0);
        	offerItem.typeText.setText(context.getString(R.string.qbon_detail_offer_title ));
        }else if( item.getOfferType().toLowerCase().equals("voucher") ){
        	ViewUtil.setCustom(offerItem.typeView, context, R.drawable.qbon_list_tag_voucher, 0);
        	offerItem.typeText.setText(context.getString(R.string.qbon_detail_voucher_title ));
        }
        
        // This check runs after the coupon/voucher tag, so a non-empty mission title overrides it.
        // For example, a coupon with a mission title shows the mission tag and text.
        if( !TextUtils.isEmpty(item.getMissionTitle()) ){
        	ViewUtil.setCustom(offerItem.typeView, context, R.drawable.qbon_list_tag_mission, 0);
        	offerItem.typeText.setText(context.getString(R.string.qbon_detail_mission_title ));
        }
        
        // Without a location fix the distance text is cleared.
        Location currentLocation = gpsManager.getLocation();
        if(currentLocation != null){
        	Location offerLocation = new Location("");
        	offerLocation.setLatitude(item.getLatitude());
        	offerLocation.setLongitude(item.getLongitude());
        	
        	// distanceTo returns metres. The value goes through SolomoUtil.mileFormatToKmFormat
        	// and is divided by 1000, then TransUtil.getRound(2, …) formats it and the localised
        	// unit text is appended.
        	float distanceMile = currentLocation.distanceTo(offerLocation);
        	double distanceMeter = SolomoUtil.mileFormatToKmFormat(distanceMile);
        	double distanceKm = distanceMeter / 1000.0f;
        	
        	String formatDistanceString = TransUtil.getRound(2, distanceKm) + " " + context.getString(R.string.qbon_offer_detail_distance_des_text);
        	
        	offerItem.distanceText.setText(formatDistanceString);
        }else{
        	offerItem.distanceText.setText("");
        }
    }
	
	/**
	 * Returns the three shared drawables, in constructor order, as a fixed-size list; these are
	 * the same instances every row uses.
	 */
	public List<Drawable> getListDrawable(){
		return Arrays.asList(listDrawable, addWalletDrawable, toContentDrawable);
	}

    public void setAdapterListener(OfferAdapterListener listener) {
        this.listener = listener;
    }
    
    /**
     * Adds the three row actions to the base listener; onItemClick still comes from
     * ObjectAdapterListener.
     */
    public interface OfferAdapterListener extends ObjectAdapterListener{
    	public void onAddWalletClick(Offer offer);
    	public void onOfferDetailClick(Offer offer);
        public void onLongClick(Offer offer);
    }
    
    public HashSet<OfferItem> getOfferItem(){
        return this.offerItems;
    }
    
}
