/*
 * Binds Wallet entries to OfferItem rows and reports clicks and long presses to a
 * WalletAdapterListener. Each row shows the image, name, detail, a type tag, the distance from the
 * current GPS fix and a status badge. The constructor loads five drawables once and gets the
 * GpsManager from the Model singleton. fillRowView picks one status: used, expired or usable. For
 * expired and usable entries, setNotSale may then replace the badge, and the last badge written
 * wins. Click handlers read the Wallet from the row's tag, which fillRowView sets.
 */
package com.teltatro.qbonsdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.solomo.SolomoUtil;
import com.teltatro.qbonsdk.solomo.data.Wallet;
import com.teltatro.qbonsdk.util.GpsManager;
import com.teltatro.qbonsdk.util.TransUtil;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.item.OfferItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

public class WalletAdapter extends ObjectAdapter<Wallet> {

	ImageLoader imageLoader;

	WalletAdapterListener listener;

    boolean isDeleteMode = false;

    boolean isShowMission = false;

	GpsManager gpsManager;

    private Drawable listDrawable;
    private Drawable alreadyDrawable;
    private Drawable downDrawable;
    private Drawable exprieDrawable;
    private Drawable zeroDrawable;


	public WalletAdapter(Context context, List<Wallet> list) {
		super(context, list);
		
        gpsManager = Model.getInstance().getGpsManager(context);
        
        listDrawable = ViewUtil.getRGB565Drawable(context, R.drawable.qbon_img_list);
        alreadyDrawable = ViewUtil.getRGB565Drawable(context, R.drawable.qbon_btn_list_already);
        downDrawable = ViewUtil.getRGB565Drawable(context, R.drawable.qbon_btn_list_down);
        exprieDrawable = ViewUtil.getRGB565Drawable(context, R.drawable.qbon_btn_list_expired);
        zeroDrawable = ViewUtil.getRGB565Drawable(context, R.drawable.qbon_btn_list_zero);
	}
	
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

    public void setShowMissionType(boolean isShowMission) {
        this.isShowMission = isShowMission;
    }

    public boolean getShowMissionType() {
        return this.isShowMission;
    }

	@Override
	public View createRowView(int position, Wallet item) {
		OfferItem offerItem = new OfferItem(context);
        offerItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // The shared OfferItem layout is used with its right offer option area hidden.
        offerItem.rightOfferOptionLayout.setVisibility(View.GONE);
        
        offerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick((Wallet) v.getTag());
                }
            }
        });
        
        offerItem.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                if( listener != null ) listener.onItemLongClick((Wallet) v.getTag());
                // Consuming the long press keeps a plain click from also firing.
                return true;
            }
        });
        
        return offerItem;
	}

	@Override
	public void fillRowView(int position, View view, Wallet item) {
		OfferItem offerItem = (OfferItem) view;

        ImageView imgView = offerItem.offerImage;
        // As in the offer list, the placeholder resets a recycled row's image before any load
        // starts.
        imgView.setImageDrawable(listDrawable);
        if (imageLoader != null && imageLoader.isInited()) {
			String imageUrl = item.getOriImage();
			imageLoader.displayImage(imageUrl, imgView);
		}
        
        offerItem.offerDesText.setText(item.getDetail());
        offerItem.offerNameText.setText(item.getOfferName());
        offerItem.setTag(item);
        offerItem.offerImageLayout.setTag(item);
        
        // A redemption status of 2 gives status 1 whatever the expiry. Only otherwise is the
        // expiration checked for status 2, and anything else stays 0. For example, an expired
        // wallet with redemption status 2 still shows the used badge.
        int status=0;
        if(item.getRedemptionStatus() == 2 ){ status = 1; }
        else if( TransUtil.isOutOfDate(item.getExpiration()) ){ status = 2; }
        // Every case sets the badge, the text, the unusable marker and distance visibility, so a
        // recycled row carries nothing over from its previous wallet.
        switch(status){
			case 1: //已使用
				offerItem.walletStatusView.setBackgroundDrawable(alreadyDrawable);
				offerItem. walletStatusText.setText(context.getString(R.string.qbon_offer_used_text));
				offerItem.unUseWalletImage.setVisibility(View.VISIBLE);
				offerItem.distanceLayout.setVisibility(View.GONE);
				break;
			case 2: //過期
				offerItem.walletStatusView.setBackgroundDrawable(exprieDrawable);
				offerItem. walletStatusText.setText(context.getString(R.string.qbon_offer_use_out_date));
				offerItem.unUseWalletImage.setVisibility(View.VISIBLE);
				offerItem.distanceLayout.setVisibility(View.GONE);
                // Expired entries still go through setNotSale, so a zero-remaining or inactive
                // offer shows that badge instead of the expired one.
                setNotSale(item,offerItem);
				break;
			default:
				offerItem.walletStatusView.setBackgroundDrawable(alreadyDrawable);
				offerItem. walletStatusText.setText(context.getString(R.string.qbon_offer_use_offer));
				offerItem.unUseWalletImage.setVisibility(View.GONE);
				offerItem.distanceLayout.setVisibility(View.VISIBLE);
                setNotSale(item,offerItem);
				break;
        }
        
      //typeView
        if( item.getOfferType().toLowerCase().equals("coupon") ){
        	offerItem.typeView.setBackgroundResource(R.drawable.qbon_list_tag_coupon);
        	offerItem.typeText.setText(context.getString(R.string.qbon_detail_offer_title ));
        }else if( item.getOfferType().toLowerCase().equals("voucher") ){
        	offerItem.typeView.setBackgroundResource(R.drawable.qbon_list_tag_voucher);
        	offerItem.typeText.setText(context.getString(R.string.qbon_detail_voucher_title ));
        }
        
        // The distance is computed the same way as in OfferAdapter, even when a status branch has
        // hidden distanceLayout.
        Location currentLocation = gpsManager.getLocation();
        if(currentLocation != null){
        	Location offerLocation = new Location("");
        	offerLocation.setLatitude(item.getLatitude());
        	offerLocation.setLongitude(item.getLongitude());
        	
        	float distanceMile = currentLocation.distanceTo(offerLocation);
        	double distanceMeter = SolomoUtil.mileFormatToKmFormat(distanceMile);
        	double distanceKm = distanceMeter / 1000.0f;
        	
        	String formatDistanceString = TransUtil.getRound(2, distanceKm) + " " + context.getString(R.string.qbon_offer_detail_distance_des_text);

        	offerItem.distanceText.setText(formatDistanceString);
        }
	}

    /**
     * Two independent checks run in order. Remaining <= 0 sets the zero drawable and text, and
     * then an offerActive of "false" sets the down drawable and not-sale text, so when both hold
     * the not-sale badge wins. Both hide distanceLayout and show the unusable marker; when neither
     * holds, the caller's badge stays.
     */
    private void setNotSale(Wallet item,OfferItem offerItem){
        if(item.getRedemptionsRemaining()<= 0){
            offerItem.walletStatusView.setBackgroundDrawable(zeroDrawable);
            offerItem. walletStatusText.setText(context.getString(R.string.qbon_offer_use_no_num));
            offerItem.unUseWalletImage.setVisibility(View.VISIBLE);
            offerItem.distanceLayout.setVisibility(View.GONE);
        }
        if(item.getOfferActive().equals("false")){
            offerItem.walletStatusView.setBackgroundDrawable(downDrawable);
            offerItem. walletStatusText.setText(context.getString(R.string.qbon_offer_use_not_sale));
            offerItem.unUseWalletImage.setVisibility(View.VISIBLE);
            offerItem.distanceLayout.setVisibility(View.GONE);
        }

    }

    public void setAdapterListener(WalletAdapterListener listener) {
        this.listener = listener;
    }
    
    /**
     * Returns the five shared drawables, in constructor order, as a fixed-size list.
     */
    public List<Drawable> getListDrawable(){
		return Arrays.asList(listDrawable, alreadyDrawable, downDrawable, exprieDrawable, zeroDrawable);
	}
    
    /**
     * Adds long-press reporting; plain clicks use the inherited onItemClick.
     */
    public interface WalletAdapterListener extends ObjectAdapterListener {
    	public void onItemLongClick(Wallet wallet);
    }
}
