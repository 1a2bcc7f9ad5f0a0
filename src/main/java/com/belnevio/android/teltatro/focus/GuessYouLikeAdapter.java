/*
 * Binds app entries into guess-you-like rows, showing an optionally ranked name, an explanation, a
 * version and size line, and a reset download button. initHolder fills a holder subclass that also
 * carries the description view, which lets setViewContent cast it back. When InstalledAppUpdate's
 * map has the app with an incremental size that is neither empty nor "0", the size line shows the
 * full size struck through followed by the incremental size in green.
 */
package com.belnevio.android.teltatro.focus;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.common.absListViewAdapter.ListViewAdapter;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

public class GuessYouLikeAdapter extends ListViewAdapter{
	
	public GuessYouLikeAdapter(Context context, ListView listView, String url) {
		super(context, listView, url);
	}
	
	/**
	 * 设置需要在ＵＩ列表上显示的内容
	 * @param holder
	 * @param info
	 * @param position
	 */
	@Override
	protected void setViewContent(ViewHolder holder, AppBean info, int position){
		GuessYouLikeViewHolder gHolder = (GuessYouLikeViewHolder)holder;
		
		// Ranks are 1-based, so position 0 shows "1. " before the name.
		if(isShowRank) {
			holder.nameView.setText((position + 1) + ". " + info.name);
		} else {
			holder.nameView.setText(info.name);
		}
		
		gHolder.recommendDesc.setText(info.explain);
		holder.version_size_View.setText(mContext.getString(R.string.version_size, info.size, info.number));
		if(InstalledAppUpdate.getMap().containsKey(info.identifier)){
			InstalledAppBean app = InstalledAppUpdate.getMap().get(info.identifier);
			
			if(!TextUtils.isEmpty(app.incSize) && !app.incSize.equals("0")){
				// 原大小加删除线，增量大小标为绿色
				String sizeString = info.size +"  "+ app.incSize;
				String strResult =  mContext.getString(R.string.version_size, sizeString, info.number);
				int strStart = strResult.indexOf(sizeString);
				int strEnd1 = strStart + info.size.length();
				int strStart2 = strEnd1 + 2;
				int strEnd = strStart + sizeString.length();
				SpannableStringBuilder builder = new SpannableStringBuilder(strResult);
				builder.setSpan(new StrikethroughSpan(), strStart, strEnd1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(0xFF008000), strStart2, strEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.version_size_View.setText(builder);
			}
		}
		
		// Resets the button on every bind, so each bound row starts from a fresh button state.
		holder.stateView.resetButton();
	}
	
	@Override
	protected View createItem() {
		return View.inflate(mContext, R.layout.guess_you_like_list_item, null);
	}
	
	@Override
	protected ViewHolder initHolder(View convertView) {
		// The item layout from createItem must contain these ids, and this subclass holder is what
		// setViewContent casts to.
		GuessYouLikeViewHolder holder = new GuessYouLikeViewHolder();
		holder.icon = (ImageView)convertView.findViewById(R.id.icon);
		holder.nameView = (TextView)convertView.findViewById(R.id.name);
		holder.version_size_View = (TextView)convertView.findViewById(R.id.verion_size);
		holder.stateView = (ProgressButton)convertView.findViewById(R.id.download);
		holder.recommendDesc = (TextView)convertView.findViewById(R.id.desc);
		return holder;
	}
	
	class GuessYouLikeViewHolder extends ViewHolder{
		
		public TextView recommendDesc;
		
	}

}
