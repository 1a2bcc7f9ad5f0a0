/*
 * Lays out trade marks three to a row. Each TradeListData row fills up to three TradeMarkListItem
 * slots (left, mid, right) with a remote icon and records an impression per mark. A click reports
 * the TradeMark stored in that slot's tag. The constructor builds one ColorDrawable that every
 * slot shares as its placeholder. fillRowView first makes everything visible and then hides parts
 * by row position and mark count, so a recycled row never keeps its previous layout.
 */
package com.teltatro.qbonsdk.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.solomo.data.TradeListData;
import com.teltatro.qbonsdk.solomo.data.TradeMark;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.view.item.TradeMarkListItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

public class TradeMarkAdapter extends ObjectAdapter<TradeListData>{

	ImageLoader imageLoader;
	
	ObjectAdapterListener listener;

    private Drawable listDrawable;
    
    SolomoSelf solomoSelf;
    
    public TradeMarkAdapter(Context context, List<TradeListData> list) {
		super(context, list);
		
		int color = Integer.decode("0xFFFFFF");

        listDrawable = new ColorDrawable(color);
        
        solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
	}
	
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}
	
	@Override
    public View createRowView(int position, TradeListData item) {
		TradeMarkListItem tradeMarkListItem = new TradeMarkListItem(context);
		tradeMarkListItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // getListener returns a new handler on each call, so every slot has its own instance, and
        // hidden slots keep theirs.
        tradeMarkListItem.rightTrade.setOnClickListener(getListener());
        tradeMarkListItem.midTrade.setOnClickListener(getListener());
        tradeMarkListItem.leftTrade.setOnClickListener(getListener());

        // The outer edges are hidden once, at creation; fillRowView never shows them again.
        tradeMarkListItem.leftTrade.leftView.setVisibility(View.GONE);
        tradeMarkListItem.rightTrade.righeView.setVisibility(View.GONE);
		return tradeMarkListItem;
    }

    private View.OnClickListener getListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tag holds a TradeMark taken from item.get(i); a slot that has never been
                    // filled reports null.
                    listener.onItemClick((TradeMark) v.getTag());
                }
            }
        };
    }


	@Override
    public void fillRowView(int position, View view, TradeListData item) {
		TradeMarkListItem tradeMarkListItem = (TradeMarkListItem) view;
		
        tradeMarkListItem.leftTrade.bottomView.setVisibility(View.VISIBLE);
        tradeMarkListItem.midTrade.bottomView.setVisibility(View.VISIBLE);
        tradeMarkListItem.rightTrade.bottomView.setVisibility(View.VISIBLE);

        tradeMarkListItem.leftTrade.topView.setVisibility(View.VISIBLE);
        tradeMarkListItem.midTrade.topView.setVisibility(View.VISIBLE);
        tradeMarkListItem.rightTrade.topView.setVisibility(View.VISIBLE);

        // The else-if means a one-row list (position 0 is also size - 1) hides only its tops. With
        // 4 rows, position 0 hides tops, position 3 hides bottoms, and positions 1 and 2 keep
        // both.
        if (position == 0) {
            tradeMarkListItem.leftTrade.topView.setVisibility(View.GONE);
            tradeMarkListItem.midTrade.topView.setVisibility(View.GONE);
            tradeMarkListItem.rightTrade.topView.setVisibility(View.GONE);
        } else if(position == list.size() - 1) {
            tradeMarkListItem.leftTrade.bottomView.setVisibility(View.GONE);
            tradeMarkListItem.midTrade.bottomView.setVisibility(View.GONE);
            tradeMarkListItem.rightTrade.bottomView.setVisibility(View.GONE);
        }

        // The placeholder goes in first so a recycled slot shows no old icon while loading, or
        // when no loader is ready.
        tradeMarkListItem.leftTrade.markIcon.setImageDrawable(listDrawable);
        tradeMarkListItem.midTrade.markIcon.setImageDrawable(listDrawable);
        tradeMarkListItem.rightTrade.markIcon.setImageDrawable(listDrawable);
        
        tradeMarkListItem.rightTrade.setVisibility(View.VISIBLE);
        tradeMarkListItem.midTrade.setVisibility(View.VISIBLE);
        tradeMarkListItem.leftTrade.setVisibility(View.VISIBLE);

        // With 1 mark only the left slot shows, and with 2 marks the left and mid slots show. Any
        // other count leaves all three slots visible.
        if (item.size() == 1) {
            tradeMarkListItem.rightTrade.setVisibility(View.GONE);
            tradeMarkListItem.midTrade.setVisibility(View.GONE);
        }else if(item.size() == 2) {
            tradeMarkListItem.rightTrade.setVisibility(View.GONE);
        }
        
        // Each case falls through so all trade marks of the row are filled
        switch (item.size()) {
		// For example, size 2 enters at case 2 and fills mid from get(1) and left from get(0).
		// With 0 marks or more than 3, nothing is filled and the slots keep only the placeholder
		// and their old tags.
		case 3:
            solomoSelf.offerImpression(item.get(2).getB());
			showImage(item.get(2).getOriImage(), tradeMarkListItem.rightTrade.markIcon);
			tradeMarkListItem.rightTrade.setTag(item.get(2));
		case 2:
            solomoSelf.offerImpression(item.get(1).getB());
			showImage(item.get(1).getOriImage(), tradeMarkListItem.midTrade.markIcon);
			tradeMarkListItem.midTrade.setTag(item.get(1));
		case 1:
            solomoSelf.offerImpression(item.get(0).getB());
			showImage(item.get(0).getOriImage(), tradeMarkListItem.leftTrade.markIcon);
			tradeMarkListItem.leftTrade.setTag(item.get(0));
			break;
		default:
			break;
		}
        
    }
	
	/**
	 * Leaves the placeholder in place when no ImageLoader is set or it is not initialised.
	 */
	private void showImage(String url, ImageView markIcon){
		if (imageLoader != null && imageLoader.isInited()) {
			imageLoader.displayImage(url, markIcon);
        }
	}
	
	public List<Drawable> getListDrawable(){
		return Arrays.asList(listDrawable);
	}

    public void setAdapterListener(ObjectAdapterListener listener) {
        this.listener = listener;
    }
    
}
