/*
 * Shows the signed-in user's medal screen: a summary (rank, top percentage, medal count) and a
 * list of medal categories, each holding its medals. onCreate takes the summary bean from the
 * "USERMEDALBEAN" intent extra when present and otherwise fetches it. getMyMedal then logs in if
 * needed and fetches the category list. The two requests run separately: requestMyMedal fills
 * mUserMedalBean and the three summary texts, while requestClassifiedMedals parses into
 * mMedalCategorys and, on success, builds the list and hides the loading layer. A medal-changed
 * system event refetches only the summary; the listener added in onCreate is removed in onDestroy.
 */
package com.belnevio.android.teltatro.sns.membership;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchMembershipHandler;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的徽章展示界面
 *
 */
public class MedalShowActivity extends NdAnalyticsActivity implements SystemEvent.EventListener {
	private FrameLayout mLoadingLayer;
	private LoadingView mLoadingView;
	private TextView mRankText;
	private TextView mRateText;
	private TextView mCountText;
	private ListView mMedalShowGroup;
	/**
	 * Shared between the parse callback, which only appends, and setViewContent, which hands it to
	 * the adapter; clear() empties it before every fetch, so a retry does not duplicate
	 * categories.
	 */
	private ArrayList<MedalCategoryBean> mMedalCategorys = new ArrayList<MedalShowActivity.MedalCategoryBean>();
	/**
	 * Comes from the intent or is replaced by each summary response; it stays null until one of
	 * these supplies it.
	 */
	private UserMedalBean mUserMedalBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is printed and swallowed, so the activity stays open even if
		// later setup steps did not run.
		try {
			super.onCreate(savedInstanceState);
			setContentView(2130903266);
			initActionBar();
			initView();
			mLoadingLayer = (FrameLayout) findViewById(2131230944);
			mLoadingView = new LoadingView(this);
			mUserMedalBean = (UserMedalBean) getIntent().getSerializableExtra("USERMEDALBEAN");
			// When the user is not logged in, the summary request waits for the login callback in
			// getMyMedal, which requests it only if no bean has arrived by then.
			if (mUserMedalBean == null && SessionBusiness.getInstance().isLogined()) {
				requestMyMedal(UrlManager.getMyMedal(SessionBusiness.getInstance().getUserUin()));
			}
			getMyMedal();
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_USERMEDAL_CHANGED, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/** 
	 * 介绍:清除
	 */
	private void clear(){
		for(MedalCategoryBean bean:mMedalCategorys){
			bean.mMedals.clear();
		}
		mMedalCategorys.clear();
	}

	/**
	 * 介绍:初始化view
	 */
	private void initView() {
		mRankText = (TextView) findViewById(2131231581);
		mRateText = (TextView) findViewById(2131231537);
		mCountText = (TextView) findViewById(2131231582);
		mMedalShowGroup = (ListView) findViewById(2131231583);
	}

	/**
	 * 介绍:设置页面数据
	 */
	private void setViewContent() {
		// The summary is fetched on its own thread and may land after the categories; its
		// onSuccess sets these texts then.
		if (mUserMedalBean != null) {
			mRankText.setText(String.valueOf(mUserMedalBean.rank));
			// Example: a topRate of 12 is shown as "12%".
			mRateText.setText(new StringBuilder(String.valueOf(mUserMedalBean.topRate)).append("%").toString());
			mCountText.setText(String.valueOf(mUserMedalBean.count));
		}
		// A new adapter is built on every successful category load and given the current list.
		MedalShowGroupAdapter ma = new MedalShowGroupAdapter(MedalShowActivity.this, mMedalShowGroup);
		ma.initView(mMedalCategorys);
	}

	/**
	 * 设置ActionBar
	 */
	private void initActionBar() {
		ActionBarUtility.initTitle(this, 2131297664, new ActionBarUtility.OnBackListener() {

			@Override
			public void onBackFinish() {
				finish();
			}
		});
		ActionBarUtility.initRightBtn(this, "", 2130838007, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void getMyMedal() {
		// Clearing first matters for the retry path from the load-failure view, because the parser
		// appends to whatever the list already holds.
		clear();
		if (SessionBusiness.getInstance().isLogined()) {
			requestClassifiedMedals(UrlManager.getClassifiedMedals(SessionBusiness.getInstance().getUserUin()));
		} else {
			// A failed login closes the screen; a successful one fetches the summary (only if
			// still missing) and the categories for the newly obtained user id.
			SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener() {

				@Override
				public void OnLoginSuccess() {
					if (mUserMedalBean == null) {
						requestMyMedal(UrlManager.getMyMedal(SessionBusiness.getInstance().getUserUin()));
					}
					requestClassifiedMedals(UrlManager.getClassifiedMedals(SessionBusiness.getInstance().getUserUin()));
				}

				@Override
				public void OnLoginFail(int errorCode) {
					finish();
				}
			});
		}
	}

	private void requestMyMedal(String url) {
		FetchDataHelper.request(url, new FetchMembershipHandler<UserMedalBean>() {

			@Override
			protected UserMedalBean parseData(JSONObject json) throws JSONException {
				// The parser writes the field directly, so the summary is replaced as soon as the
				// response parses; onSuccess reads the field, which is the same object as result.
				mUserMedalBean = new UserMedalBean();
				mUserMedalBean.initDataFromJson(json);
				return mUserMedalBean;
			}

			@Override
			protected void onSuccess(UserMedalBean result) {
				mRankText.setText(String.valueOf(mUserMedalBean.rank));
				mRateText.setText(new StringBuilder(String.valueOf(mUserMedalBean.topRate)).append("%").toString());
				mCountText.setText(String.valueOf(mUserMedalBean.count));
			}
		});
	}

	private void requestClassifiedMedals(String url) {
		// The loading layer is hidden only in onSuccess; on failure it switches to a failed state
		// whose click runs getMyMedal again.
		showLoading(true);
		FetchDataHelper.request(url, new FetchMembershipHandler<MedalCategoryBean>() {

			@Override
			protected MedalCategoryBean parseData(JSONObject json) throws JSONException {
				// Expects {"result":[{..., "medals":[...]}]}; getJSONArray throws JSONException
				// when "result" or a "medals" array is missing, and categories parsed before the
				// throw remain in the list until the next clear().
				JSONArray result = json.getJSONArray("result");
				MedalCategoryBean mMedalCategoryBean;
				int resultLength = result.length();
				for (int i = 0; i < resultLength; i++) {
					JSONObject medalCategory = result.getJSONObject(i);
					mMedalCategoryBean = new MedalCategoryBean();
					mMedalCategoryBean.initDataFromJson(medalCategory);
					JSONArray categoryResult = medalCategory.getJSONArray("medals");
					for (int j = 0; j < categoryResult.length(); j++) {
						JSONObject medals = categoryResult.getJSONObject(j);
						MedalDetailBean md = new MedalDetailBean();
						md.initDataFromJson(medals);
						mMedalCategoryBean.mMedals.add(md);
					}
					mMedalCategorys.add(mMedalCategoryBean);
				}
				// Results are kept in mMedalCategorys rather than returned; onSuccess ignores its
				// argument.
				return null;
			}

			@Override
			protected void onSuccess(MedalCategoryBean result) {
				setViewContent();
				showLoading(false);
			}
			@Override
			protected void onFailed(int statusCode, Throwable throwable) {
				mLoadingView.showLoadFailed(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getMyMedal();
					}
				});
			}
		});
	}

	class MedalCategoryBean {
		ArrayList<MedalDetailBean> mMedals = new ArrayList<MedalDetailBean>();
		int bonusPoints;
		int id;
		int count;
		String name;
		String imgSrc;

		public void initDataFromJson(JSONObject json) throws JSONException {
			// Every field is read with opt, so a missing key gives 0 or an empty string instead of
			// throwing.
			id = json.optInt("id");
			name = json.optString("name");
			bonusPoints = json.optInt("bonusPoints");
			count = json.optInt("count");
			imgSrc = json.optString("imgSrc");
		}
	}

	class MedalDetailBean {
		int status;
		int cateId;
		int id;
		String desc;
		String imgSrc;
		String name;
		public void initDataFromJson(JSONObject json) throws JSONException {
			id = json.optInt("id");
			status = json.optInt("status");
			name = json.optString("name");
			imgSrc = json.optString("imgSrc");
			// medals not yet obtained (status 0) use the gray icon
			if(imgSrc!=null){
			if(status == 0){
				// replace treats ".png" literally and every occurrence is replaced.
				// Example: "a/b.png" becomes "a/b_108_gray.png".
				imgSrc = imgSrc.replace(".png", "_108_gray.png");
			}else{
				// Obtained medals: "a/b.png" becomes "a/b_108.png"; a source without ".png" is
				// left unchanged in either branch.
				imgSrc = imgSrc.replace(".png", "_108.png");}
			}
			cateId = json.optInt("cateId");
			desc = json.optString("desc");
		}
	}

	private void showLoading(boolean flag) {
		if (flag) {
			// Already showing with the loading view attached: nothing is done, so repeated calls
			// neither re-add the view nor restart it.
			if (mLoadingLayer.getVisibility() == View.VISIBLE && mLoadingLayer.getChildCount() != 0) {

			} else {
				mLoadingLayer.setVisibility(View.VISIBLE);
				// The loading view is added only to an empty layer, since a view can belong to
				// just one parent.
				if (mLoadingLayer.getChildCount() == 0) {
					mLoadingLayer.addView(mLoadingView.getView());
				}
				mLoadingView.showViewLoading();
			}
		} else {
			// Hiding removes the loading view, so the next showLoading(true) adds it back.
			mLoadingLayer.removeAllViews();
			mLoadingLayer.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_USERMEDAL_CHANGED, this);
	}

	@Override
	public void onEvent(int eventType, Intent data) {
		// Only the summary texts refresh on this event; the category list keeps its earlier
		// contents.
		if (SystemEventConst.EVENT_TYPE_USERMEDAL_CHANGED == eventType) {
			requestMyMedal(UrlManager.getMyMedal(SessionBusiness.getInstance().getUserUin()));
		}
	}
}
