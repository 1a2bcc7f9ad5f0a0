/*
 * Shows plain strings as RecommendItem rows and reports a click with the row's string to an
 * optional ObjectAdapterListener. The string reaches the click handler through the view tag, which
 * fillRowView sets. Every row gets a divider except the last one.
 */
package com.teltatro.qbonsdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.view.item.RecommendItem;

import java.util.List;

public class RecommendAdapter extends ObjectAdapter<String> {

    ObjectAdapterListener listener;

    Model model;

    boolean isCheckMode = false;

    public RecommendAdapter(Context context, List<String> list) {
		super(context, list);
	}

    public void setCheckMode(boolean isCheckMode) {
        this.isCheckMode = isCheckMode;
    }

    public boolean getCheckMode() {
        return this.isCheckMode;
    }
    
    @Override
    public View createRowView(int position, String value) {
    	RecommendItem recommendItem = new RecommendItem(context);
    	recommendItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

    	recommendItem.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if( listener != null ) listener.onItemClick((String) v.getTag());
           }
       });

       return recommendItem;
    }

    @Override
    public void fillRowView(int position, View view, String value) {
    	RecommendItem recommendItem = (RecommendItem) view;
        recommendItem.setTag(value);
        recommendItem.recommendText.setText(value);
        
        // Both branches set visibility because rows are recycled. With 5 strings, only position 4
        // hides the divider, and that row shows it again when it is reused at position 2.
        if(position == list.size() - 1){
        	recommendItem.divideView.setVisibility(View.GONE);
        }else{
        	recommendItem.divideView.setVisibility(View.VISIBLE);
        }
    }

    public void setAdapterListener(ObjectAdapterListener listener) {
        this.listener = listener;
    }
}
