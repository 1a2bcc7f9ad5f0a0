/*
 * Shows the editor's comment card for an app detail page, built from the bean's introreason text
 * and introstar rating, and hides the card when there is no such text. initView inflates the
 * layout before initData, which derives the comment and wires the report link to open
 * WebViewActivity on the feedback URL; fillData then sets the text and stars. composeStarView
 * draws a fixed row of five stars and lights the first n.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.CommentBean;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.web.WebViewActivity;

/**
 * <p>Title:编辑部评论</p> 
 */
public class AppEditorCommentModule extends DetailAppModule {

	View mLayout;
	private LinearLayout report;
	private DetailActivity detailActivity;
	/**
	 * Built from SystemConst.BASE_URL when the instance is created and passed to WebViewActivity
	 * under the "URL" extra.
	 */
	private final String FEED_BACK_URL = SystemConst.BASE_URL + "/Help/faa";
	private CommentBean mEditorComment = null;
	AppEditorCommentModule(Context ctx,SoftDetialBean Bean) {
		super(ctx, Bean);
		detailActivity = (DetailActivity)mContext;
	}
	
	View initView() {
		try {
			this.mLayout = View.inflate(mContext, 2130903158, null);
			initData();
			if(null != mEditorComment) {
				// Without intro text the card is hidden, but the report listener was already
				// attached by initData.
				fillData();
			}else{
				mLayout.setVisibility(View.GONE);
			}
			return mLayout;
		} catch (Exception e) {
			mLayout.setVisibility(View.GONE);
			e.printStackTrace();
			return mLayout;
		}
	}
	private void fillData() {
		TextView tv = (TextView)mLayout.findViewById(2131231038);
		tv.setText(mEditorComment.Content);
		LinearLayout startLinear = (LinearLayout)mLayout.findViewById(2131231040);
		composeStarView(mContext, startLinear, mEditorComment.star, 2130837618, 2130837619);
	}
	public void clear() {
		mLayout = null;
		this.detailActivity = null;
	}
	private void initData() {
		// 编辑部评论
		if(null != mBean.introreason && !"".equals(mBean.introreason)) {
			mEditorComment = new CommentBean();
			mEditorComment.Content = mBean.introreason;  //评论内容
			// A star value above 5 is halved with integer division, e.g. 8 becomes 4, the same
			// rule used in AppCommentModule.
			if(mBean.introstar > 5){
				mEditorComment.star = mBean.introstar/2;  //编辑部评论
			}else{
				mEditorComment.star = mBean.introstar;
			}
		}
		// Needs mLayout already inflated, which is why initView calls this only after inflating.
		report = (LinearLayout)mLayout.findViewById(2131231127);
		report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NdWrapAnalytics.onEvent(detailActivity, 182035); //go to feedback
				Intent intent = new Intent(detailActivity, WebViewActivity.class);
				intent.putExtra("URL", FEED_BACK_URL);
				intent.putExtra("SHOWTITLE", false);
				intent.putExtra("TITLE", detailActivity.getString(2131298018));
				detailActivity.startActivity(intent);
			}
		});
	}
	
	//绘制评分动态图
	public static void composeStarView(Context ctx,LinearLayout linear,int n,int rid,int nid){
		
		// Clears the row first, so repeated calls rebuild it rather than add more stars.
		linear.removeAllViews();		
		//先填充 5 颗默认星星并设置Margin
		for (int i=0;i<5;i++){
			ImageView view = new ImageView(ctx);
			view.setBackgroundResource(nid);
			// Sizes and margins are raw pixels, 52 by 49 with 30 on each side, so they do not
			// scale with screen density.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(52, 49);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.leftMargin = 30;
			lp.rightMargin = 30;
			view.setLayoutParams(lp);
			linear.addView(view);
		}
		//点亮前 n 颗星星
		for(int i=0;i<n;i++){
			linear.getChildAt(i).setBackgroundResource(rid);
		}
	}
}
