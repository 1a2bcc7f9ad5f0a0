/*
 * Provides a full-screen search dialog that shows keyword recommendations as the user types and
 * reports the chosen keyword to a PopupCallback. The constructor wires up the SolomoSelf client,
 * the layout, the list adapter and a slide-in animation. Each text change goes through
 * requestRecommend to the server, and getRequestCallback puts the parsed results into the adapter.
 * A keyword set before SolomoSelf finishes initializing is kept in the keyword field and applied
 * from onInitFinish. A search, from the search button or from a list item, clears the list data,
 * dismisses the dialog and calls onSearchClick.
 */
package com.teltatro.qbonsdk.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.adapter.ObjectAdapter;
import com.teltatro.qbonsdk.adapter.RecommendAdapter;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.solomo.IBaseRequestCallback;
import com.teltatro.qbonsdk.solomo.ISolomoListener;
import com.teltatro.qbonsdk.solomo.data.RecommendResponse;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;
import com.teltatro.qbonsdk.solomo.trans.RecommendParser;
import com.teltatro.qbonsdk.util.GpsManager;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.view.SearchView;
import com.teltatro.qbonsdk.view.layout.SearchPopupLayout;

import java.util.ArrayList;

/**
 * 검색팝업 클래스
 */
public class SearchPopup extends QbonPopupDialog{
	
	SearchPopupLayout layout;
	/**
	 * List given to the adapter at construction; notifySearch clears it whenever a search is made.
	 */
	ArrayList<String> recommendArray=new ArrayList<String>();
	PopupCallback callback;
	RecommendAdapter adapter;
	AnimationSet set;
	SolomoSelf solomo;
	GpsManager gpsManager;
	WindowManager.LayoutParams windowParams;
	/**
	 * Becomes true on the first accepted response and then stays true, so later showDialog calls
	 * replay the list animation at once instead of waiting for the network.
	 */
	boolean isShowAnimationWithNetResponse=false;
	String keyword;//solomo 초기화 전에는 저장해 두었다가 초기화가 끝나면 적용한다.
	Context mContext;

	public SearchPopup(Context context) {
		super(context);
		mContext=context;
		setCancelable(true);
		getWindow().getAttributes().windowAnimations = R.style.search_popup_animation;
		init(context);
		setLayout(context);
		setAdapter(context);
		setAnimation();
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// When the dialog becomes visible the soft keyboard is requested for the search
				// field; SHOW_IMPLICIT asks for it without forcing it.
				InputMethodManager imm=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(layout.searchLayout.searchText,InputMethodManager.SHOW_IMPLICIT);
			}
		});
		
		layout.searchLayout.searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    // Returning false leaves every key event to the field's normal handling.
			    return false;
			}
		  });
	}
	
	/**
	 * 현재 화면을 찾으려고 했던 단어로 설정한다.
	 * @param keyword
	 */
	public void setKeyword(String keyword){
		// Both branches store the keyword so that onInitFinish can reapply it. Only after
		// initialization is it written into the field, with the cursor placed after the last
		// character (for "pizza" the cursor goes to 5).
		if(solomo==null||!solomo.isInit()){//solomo 초기화 전. 나중에 값을 대입.
			this.keyword=keyword;
		}else{
			this.keyword=keyword;
			layout.searchLayout.searchText.setText(keyword);
			if(!TextUtils.isEmpty(keyword)){
				layout.searchLayout.searchText.setSelection(keyword.length());
			}
		}
	}
	
	private void init(Context context){
		gpsManager=Model.getInstance().getGpsManager(context);
		solomo=Model.getInstance().getSolomoSelf(context, solomo);
		// When initialization completes, the keyword stored in the meantime, which may be null, is
		// sent back through setKeyword.
		solomo.init(new ISolomoListener() {
			@Override
			public void onInitFinish() {
				setKeyword(keyword);
			}
		});
	}
	
	private void setLayout(Context context){
		layout=new SearchPopupLayout(context);
		setContentView(layout);
		layout.searchLayout.closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clear icon only empties the field; the popup stays open.
				layout.searchLayout.searchText.setText("");
			}
		});
		
		layout.backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back area dismisses the dialog first and then tells the callback that the
				// popup closed.
				dismiss();
				if(callback!=null){
					callback.onClose();
				}
			}
		});
		
		layout.searchLayout.setListener(new SearchView.EditChangeListener() {
			/**
			 * 키워드가 변경되는 시점에 이벤트를 받는다.
			 * @param text
			 */
			@Override
			public void onTextChange(String text) {
				// Every keyword change sends a request; requestRecommend turns empty text into a
				// request for general recommendations.
				requestRecommend(text);
			}
			/**
			 * 키워드의 검색버턴을 클릭한다.
			 * @param text
			 */
			@Override
			public void onSearchClick(String text) {
				// Empty searches from the button are ignored.
				if(!TextUtils.isEmpty(text)){
					notifySearch(text);
				}
			}
		});
	}
	
	private void setAdapter(Context context){
		adapter=new RecommendAdapter(context, recommendArray);
		adapter.setAdapterListener(new ObjectAdapter.ObjectAdapterListener() {
			@Override
			public void onItemClick(Object object) {//키워드를 검색한다.
				// A tapped recommendation is searched directly, without the empty check that the
				// search button uses.
				notifySearch((String) object);
			}
		});
		layout.listview.setAdapter(adapter);
	}
	
	
	
	private void setAnimation(){
		set=new AnimationSet(false);
		// Slides the list from one full view height above its position down to its resting place
		// over 300 ms; the list is made visible only when the slide ends.
		Animation animation=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, -1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				layout.listview.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 키워드로 검색을 요청한다.
	 * @param keyword
	 */
	private void notifySearch(String keyword){
		// The list data is cleared and the dialog dismissed before the callback receives the
		// keyword.
		recommendArray.clear();
		dismiss();
		if(callback!=null){
			callback.onSearchClick(keyword);
		}
	}
	
	/**
	 * Popup 의 활성화를 나타내는 callback 지정
	 * @param callback
	 */
	public void setCallback(PopupCallback callback){
		this.callback=callback;
	}
	
	private IBaseRequestCallback getRequestCallback(final boolean isRecommend){
		return new IBaseRequestCallback() {
			@Override
			public void onConnectSuccess(String result) {
				RecommendParser parser=ParserTool.parse(new RecommendParser(), result);
				// Only parser type 0 updates the list; any other type, and every connection
				// failure, leaves the current list as it is.
				if(parser.getType()==0){
					RecommendResponse data=parser.getParserObject();
					// Suggestion replies are dropped when their keyword no longer matches the
					// field. If the user typed "ab" and then "abc", a late reply for "ab" is
					// ignored. Recommendation replies (empty input) skip this check.
					if(!isRecommend){
						String responseKeyword=data.getKeyword();
						String display=layout.searchLayout.searchText.getText().toString();
						if(!display.equals(responseKeyword)){
							return;
						}
					}
					adapter.setList(data.getRecommendArray());
					// The slide-in animation starts only on the first accepted response.
					if(!isShowAnimationWithNetResponse){
						isShowAnimationWithNetResponse=true;
						layout.listview.startAnimation(set);
					}
				}
			}
			@Override
			public void onConnectFail(String code, String exception) {}
		};
	}
	
	/**
	 * 추천의 값이 변경될때마다 호출된다.
	 * @param recommendStr
	 */
	private void requestRecommend(String recommendStr){
		if (TextUtils.isEmpty(recommendStr)) {
			solomo.getRecommend(gpsManager.getLocation(),getRequestCallback(true));
		} else {
			solomo.getSuggestion(recommendStr, gpsManager.getLocation(),getRequestCallback(false));
		}
	}
	
	/**
	 * 팝업을 띄워준다.
	 */
	public void showDialog(){
		// Same full-screen, transparent window setup as the no-internet popup, with the parameters
		// built once and reused.
		if(windowParams==null){
			windowParams = new WindowManager.LayoutParams();
			windowParams.copyFrom(getWindow().getAttributes());
			windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		}
		show();
		Window window=getWindow();
		window.setAttributes(windowParams);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Once data has arrived, the list slides in on every show; focus then moves to the search
		// field.
		if(isShowAnimationWithNetResponse){
			layout.listview.startAnimation(set);
		}
		layout.searchLayout.searchText.requestFocus();
	}
	
	
	public interface PopupCallback{
		/**
		 * 검색팝업이 닫혔을때.
		 */
		public void onClose();
		/**
		 * 키워드를 검색할때
		 * @param keyword
		 */
		public void onSearchClick(String keyword);
	}	

}
