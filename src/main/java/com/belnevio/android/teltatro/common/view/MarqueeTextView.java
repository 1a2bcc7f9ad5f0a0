/*
 * Inflates one banner row for an activity entry, shows its content as HTML after a fixed prefix,
 * and makes both the row and its button open the entry when tapped. A tap opens a focus-check
 * screen for entry id "00" and a web page with the entry's URL and title for any other id, logging
 * a different analytics event for each.
 */
package com.belnevio.android.teltatro.common.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.ActivityBean;
import com.belnevio.android.teltatro.focus.CheckFocusActivity;
import com.belnevio.android.teltatro.web.WebViewActivity;
import com.teltatro.sdk.R;

public class MarqueeTextView {
	
	//装载View
	private View mView = null;
	//View的LayoutInflater
	private LayoutInflater mInflater = null;
	//广告Layout（查看/关闭）
	private LinearLayout mConActivity = null;
	//广告显示的Text部分
	private TextView mActText = null;
	//广告Button(查看/关闭)
	private TextView mBtn = null;
	//上下文对象
	private Context mContext = null;
	//Bean对象
	private ActivityBean mBean = null;
	//当前顺序的Number
	private int nCurPos = 0;
	//广告的总件数
	private int nCount = 0;

    /**
     * nPos is the entry's position and nTotalCount the number of entries; text and listeners are
     * set only when nPos is below nTotalCount.
     */
    public MarqueeTextView(Context context ,ActivityBean bean, int nPos, int nTotalCount) {
        
    	mBean = bean;
    	mContext = context; 
    	nCurPos = nPos;
    	nCount = nTotalCount;
    	
    	//Layout显示
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setActivityData();
    }
    
    private void setActivityData(){
    	
    	//对图层进行赋值
    	mView = mInflater.inflate(R.layout.activity_big_new, null);
    	mConActivity = (LinearLayout)mView.findViewById(R.id.right);
    	mActText= (TextView)mView.findViewById(R.id.layout_textView);
    	mBtn = (TextView)mView.findViewById(R.id.btn);
    	
    	// For example, nPos 2 of 3 fills the text and sets both listeners, while nPos 3 of 3
    	// leaves the inflated row without text or click handling. The inner check holds whenever
    	// this one does.
    	if(nCurPos < nCount){
    		//对文字和Button赋值
    		if(nCurPos <= nCount -1){
    			// Html.fromHtml parses the content, so tags in it are rendered rather than shown
    			// as text.
    			mActText.setText(Html.fromHtml("活動: "+mBean.content));
            }
    		mBtn.setOnClickListener(new AdOnClickListener(mBean.url, mBean.id, mBean.title));
    		
    		mView.setOnClickListener(new AdOnClickListener(mBean.url, mBean.id, mBean.title));
    	}

    }

    /**
     * 獲取装載的广告Layout
     * @return
     */
    public View getView(){
    	return mView;
    }
    
	/**
	 * Takes url, id and title at creation, so each listener keeps the values of the bean it was
	 * made for.
	 */
	class AdOnClickListener implements View.OnClickListener{

		String url = null;
		String acId = "";
		String title = "";

		AdOnClickListener(String url, String id, String title){
			this.url = url;
			acId = id;
			this.title = title;
		}

		public void onClick(View v) {
			// Putting the literal first keeps a null id from throwing; a null id takes the web
			// page branch.
			if("00".equals(acId)){
				//Focus活動
				Intent intent = new Intent(mContext, CheckFocusActivity.class);
				mContext.startActivity(intent);
				NdWrapAnalytics.onEvent(mContext, 190085);
			}else{
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("URL", url);
				intent.putExtra("TITLE",title);
				mContext.startActivity(intent);
				NdWrapAnalytics.onEvent(mContext, 190084);
			}
		}
	}
}
