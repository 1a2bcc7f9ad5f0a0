/*
 * Builds the comment section of an app detail page: an average-score panel with per-star bars, up
 * to three comment rows, and a "more comments" entry that opens a sliding sidebar. initView
 * inflates the layout, wires the "more" click and calls initData, which derives the editor comment
 * from the bean and starts getAllComment. The asynchronous reply fills mAllCommentList and the
 * score data, then calls showCommentListView and setScoreLayout. isSideBarOpened, kept in step by
 * the sidebar listener, decides whether a freshly posted user comment is drawn here or handed to
 * the sidebar manager. clear() nulls mLayout so replies that arrive later are ignored.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.CommentBean;
import com.belnevio.android.teltatro.bean.ScoreBean;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.business.CommentBusiness;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.detail.sidebar.CommentsSidebarManager;
import com.belnevio.android.teltatro.detail.sidebar.SlidingLayout;
import com.belnevio.android.teltatro.pandaimage.AvaterImage;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.content.DateUtil;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.ScreenUtil;
import com.belnevio.android.teltatro.widget.WaitingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Instances are created only through the package-private constructor, which needs a DetailActivity
 * as its context.
 */
public class AppCommentModule extends DetailAppModule {

	private final String TAG = "AppComment";
	View mLayout;
	private CommentBusiness mCommentBusiness;
	private LinearLayout commentLayout;    //与UI 布局中 的 根layout  @加强备注：与XML中一致，只起到根的作用
	private LinearLayout commentScoreViewLayout; // 评分 layout
	private LinearLayout commentListViewLayout;   // 评论 列表的 layout
	private View divicerLine;
	private RelativeLayout moreCommentLayout;
	/**
	 * Replaced wholesale by each successful fetch; showCommentListView may remove the user's
	 * earlier comment from it in place.
	 */
	private List<CommentBean> mAllCommentList = new ArrayList<CommentBean>();   // 存放 获取的评论集合
	/**
	 * Built in initData only when the bean carries introreason text; it is counted in the total
	 * and passed to the sidebar manager.
	 */
	private CommentBean mEditorComment = null;    // 编辑部评论
	/**
	 * Set by setUserCommentData; while the sidebar is closed it is drawn as the first row of the
	 * list.
	 */
	private CommentBean mUserPublishComment = null;   //提交上来的评论
	private DetailActivity detailActivity;
	private CommentsSidebarManager mCommentSidebarMgr = null;
	/**
	 * Set by the SlidingLayout listener; it chooses whether a new user comment goes to the sidebar
	 * or to this view.
	 */
	private boolean isSideBarOpened = false;
	private SlidingLayout mSlidingLayout;
	private String shareContent = null;

	private Uri sharePicPathUri = null;

	AppCommentModule(Context ctx, SoftDetialBean Bean) {
		super(ctx, Bean);
		// The cast throws ClassCastException for any other Context, and later code relies on
		// activity calls such as findViewById and startActivity.
		detailActivity = (DetailActivity)mContext;  //context 背后的就是 activity
		mCommentSidebarMgr = new CommentsSidebarManager();
	}

	/**
	 * 点撰写评论时，我们会自动传一个评论过来显示
	 * @param bean
	 */
	public void setUserCommentData(CommentBean bean) {
		// bean is read here and below before the null test further down, so the caller must pass a
		// non-null bean.
		LogUtil.i(TAG, "setUserCommentData()::评论内容 = " + bean.Content);
		mUserPublishComment = bean;
		// Uses the same string resource that showCommentTime shows for posts under a minute old,
		// so the new comment reads as just posted.
		mUserPublishComment.PostTime = mContext.getString(2131297340);
		WaitingView.showProgress(mContext);
		ShareHelper sh = new ShareHelper(Teltatro.getContext(), mBean);
		sh.getShareContent();
		if (null != bean && null != bean.Content
				&& !"".equals(bean.Content.trim())) { // 有效评论
			// With the sidebar open, the comment goes to the sidebar manager and the list is
			// fetched again. Otherwise the inline list is redrawn at once from the comments
			// already loaded.
			if (isSideBarOpened) {
				if(null != mCommentSidebarMgr) {
					mCommentSidebarMgr.setUserComment(mUserPublishComment);
					getAllComment();
				}
			} else {
				showCommentListView();
			}
		}
	}

	/**
	 * Runs on every click of the "more" row, so each click installs a fresh GestureDetector and
	 * listener on the same SlidingLayout.
	 */
	void initSlidingView(){
		mSlidingLayout = (SlidingLayout)detailActivity.findViewById(2131231141);
		if(null != mSlidingLayout){
			mSlidingLayout.setGestureDetector(new GestureDetector(mSlidingLayout));
			mSlidingLayout.setListener(new SlidingLayout.SidebarListener() {
				@Override
				public void onSidebarOpening() {
					isSideBarOpened = true;
				}

				@Override
				public void onSidebarOpened() {
					isSideBarOpened = true;
				}

				@Override
				public void onSidebarClosed() {
					isSideBarOpened = false;
				}

				@Override
				public boolean onContentTouchedWhenOpening() {
					// Returning false lets touches on the content pass through while the sidebar
					// is sliding.
					return false; // pass the touch event to content view
				}
			});
		}
	}

	public View initView() {
		try {
			// Must exist before initData, because getAllComment and showCommentListView read its
			// list, score data, totalCount and headUrl.
			mCommentBusiness = new CommentBusiness();

			// 初始化
			this.mLayout = View.inflate(mContext, 2130903153, null);

			commentLayout = (LinearLayout) mLayout.findViewById(2131231158);
			commentScoreViewLayout = (LinearLayout) mLayout.findViewById(2131231160);
			commentListViewLayout = (LinearLayout) mLayout.findViewById(2131231172);
			divicerLine = (View)mLayout.findViewById(2131231171);
			moreCommentLayout  = (RelativeLayout) mLayout.findViewById(2131231173);

			//绑定点击事件
			moreCommentLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int id = v.getId();
					switch(id){
						case 2131231173:
							NdWrapAnalytics.onEvent(mContext, 181025);
							initSlidingView();
							// Toggles the sidebar, then hands the manager the editor comment so
							// the sidebar can show it.
							if(mSlidingLayout.isOpening()){
								mSlidingLayout.closeSidebar();
							}else{
								mSlidingLayout.openSidebar(false);
							}
							if(null != mSlidingLayout){
								mCommentSidebarMgr.initCommentManager(detailActivity, mBean, mEditorComment,
										mSlidingLayout);
							}
							break;
					}
				}
			});
			// 填充数据
			initData();
			return mLayout;
		} catch (Exception e) {
			mLayout.setVisibility(View.GONE);
			e.printStackTrace();
			return mLayout;
		}
	}

	/**
	 * Clearing mLayout makes pending fetch replies and showCommentListView do nothing, and
	 * dropping detailActivity releases the activity.
	 */
	public void clear() {

		mLayout = null;
		moreCommentLayout = null;
		mCommentSidebarMgr = null;
		detailActivity = null;
	}

	private void initData() {
		// 编辑部评论
		if(null != mBean.introreason && !"".equals(mBean.introreason)) {
			mEditorComment = new CommentBean();
			mEditorComment.Content = mBean.introreason;  //评论内容
			// Star values above 5 are halved with integer division, e.g. introstar 8 gives 4 and 9
			// gives 4, while 5 stays 5.
			if(mBean.introstar > 5){
				mEditorComment.star = mBean.introstar/2;  
			}else{
				mEditorComment.star = mBean.introstar;
			}
		}

		 getAllComment();
		 
	}


	private void getAllComment() {
		// 获取热门评论
		mCommentBusiness.request(new Handler() {  //handleMessage响应事件
			public void handleMessage(Message msg) {  //如果mlayout没拉起，则不处理
				// what == 0 marks success. Replies after clear() are dropped because mLayout is
				// null by then.
				if(msg.what == 0 && mLayout != null){
					mAllCommentList = mCommentBusiness.getList();
					showCommentListView();
					commentLayout.setVisibility(View.VISIBLE);

					ScoreBean scoreBean = mCommentBusiness.getScoreBean();
					// setScoreLayout ignores a null ScoreBean, so only the score panel's
					// visibility depends on this check.
					setScoreLayout(scoreBean);   // 设置评分布局
					if (scoreBean != null) {
						commentLayout.setVisibility(View.VISIBLE);
						commentScoreViewLayout.setVisibility(View.VISIBLE);
					}
				}
				super.handleMessage(msg);
			};
		}, mBean.identifier, mBean.version, 0, 0, 2, mBean.resId);
	}

	private void showCommentListView() {
		if(mLayout != null) {
			TextView comment_more_text = (TextView) mLayout.findViewById(2131231174); // 共有多少条评论
			// The server total is adjusted before display. Example: totalCount 10 with 3 loaded
			// comments, one of them the user's old one, removed so 3 becomes 2 and the count drops
			// to 9. The new user comment adds 1, giving 10, and an editor comment adds 1 more,
			// giving 11.
			int commentTotalNum = mCommentBusiness.totalCount;
			if(!isSideBarOpened){
				// The list size is taken before removal, because removeUserOldComment changes
				// mAllCommentList but not the total passed to it.
				int sizeBefore = null != mAllCommentList ? mAllCommentList.size() : 0;
				removeUserOldComment(mUserPublishComment, commentTotalNum);
				if(null != mAllCommentList) {
					commentTotalNum -= sizeBefore - mAllCommentList.size();
				}
			}
			if(mUserPublishComment != null && null != mUserPublishComment.Content
				&& !"".equals(mUserPublishComment.Content.trim()) && !isSideBarOpened) {
				commentTotalNum++;
			}
			if(mEditorComment != null) {
				commentTotalNum++;
			}
			comment_more_text.setText(mContext.getString(2131297323,
					new StringBuilder().append(commentTotalNum).toString()));

			commentListViewLayout.removeAllViews();   //移除所有的layout里的childView
			// At most three rows are shown. If the user's new comment takes slot 0, only the first
			// two fetched comments follow.
			int showPosition = 0;
			if(!isSideBarOpened && mUserPublishComment != null){
				View userCommentView = View.inflate(mContext, 2130903133, null);
				fillCommentLayout(userCommentView, mUserPublishComment, 0); // 撰写评论时
				commentListViewLayout.addView(userCommentView);
				showPosition = 1;
				// Each comment row is followed by a separator view inflated from the same layout.
				commentListViewLayout.addView(View.inflate(mContext, 2130903173, null));
			}
			if(null != mAllCommentList && !mAllCommentList.isEmpty()){
				for(int i = 0, size = mAllCommentList.size(); i < size && showPosition < 3; i++, showPosition++){
					View commentView = View.inflate(mContext, 2130903132, null);
					CommentBean bean = mAllCommentList.get(i);
					fillCommentLayout(commentView, bean, 2);//热门评论
					commentListViewLayout.addView(commentView);
					commentListViewLayout.addView(View.inflate(mContext, 2130903173, null));
				}
			}
			// The "more" entry and divider are only ever made visible here and are never hidden
			// again.
			if(commentTotalNum > 0) {
				moreCommentLayout.setVisibility(View.VISIBLE);
				divicerLine.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 填充评论层
	 * @param commentLayout
	 * @param bean
	 * @param commentType   评论类型
	 */
	private void fillCommentLayout(View commentLayout,CommentBean bean,int commentType){
		// commentType 0 is the user's own fresh comment, 2 is a fetched popular comment, and 1
		// only draws stars.
		if(commentLayout != null && bean != null){
			commentLayout.setVisibility(View.VISIBLE);
			LinearLayout startLinear = (LinearLayout)commentLayout.findViewById(2131231040);
			TextView contentView = (TextView)commentLayout.findViewById(2131231038);
			if(bean.Content != null && !"".equals(bean.Content)){
				contentView.setText(bean.Content);
			}else{
				contentView.setVisibility(View.GONE);
			}
			ImageView userHead = (ImageView)commentLayout.findViewById(2131231047);
			TextView userView = (TextView) commentLayout.findViewById(2131231050);
			TextView timeView = (TextView) commentLayout.findViewById(2131231051);
			TextView phoneModeView = (TextView) commentLayout.findViewById(2131231052);
			TextView phoneSDKView = (TextView) commentLayout.findViewById(2131231053);
			switch(commentType){

				case 0:
					//用户刚发表的评论
					if(bean.phoneModel != null && !"".equals(bean.phoneModel)){
						phoneModeView.setText(bean.phoneModel);
					}else{
						phoneModeView.setVisibility(View.GONE);
					}
					if(bean.SDKVersion != null && !"".equals(bean.SDKVersion)){
						phoneSDKView.setText(bean.SDKVersion);
					}else{
						phoneSDKView.setVisibility(View.GONE);
					}
					timeView.setText(bean.PostTime);
					userView.setText(StringUtil.limitStr(bean.PosterName, 30)); //创建者的名称
					UiHelper.composeStarView(mContext, startLinear, bean.star, 2130838365,
							2130838364);  //创建图形化 星级
					if(SessionBusiness.getInstance().isLogined()){
						// When logged in, the user id is read but the result is not used, so the
						// head image keeps whatever the inflated layout set.
						SessionBusiness.getInstance().getUserUin();  // 已登录时只读取 userId
					}else{
						userHead.setImageDrawable(mContext.getResources().getDrawable(2130837655)); // 如果没有登陆 用默认的头像图片
					}
					// Replaces the SDK text set above and makes it visible again. A null
					// SDKVersion shows as "androidnull".
					phoneSDKView.setText("android"+bean.SDKVersion);
					break;
				case 1:
					UiHelper.composeStarView(mContext, startLinear, bean.star, 2130837616,
							2130837617);   //composeStarView() 是一个 静态函数
					break;
				case 2:
					//热门评论
					if(bean.phoneModel != null && !"".equals(bean.phoneModel)){
						phoneModeView.setText(bean.phoneModel);
					}else{
						phoneModeView.setVisibility(View.GONE);
					}
					if(bean.SDKVersion != null && !"".equals(bean.SDKVersion)){
						phoneSDKView.setText(bean.SDKVersion);
					}else{
						phoneSDKView.setVisibility(View.GONE);
					}
					showCommentTime(timeView, bean.time, bean.PostTime);
					userView.setText(StringUtil.limitStr(bean.PosterName, 30));
					// The halving is written back into the bean, so a bean drawn again keeps its
					// reduced value, e.g. 8 becomes 4 and stays 4.
					if(bean.star > 5){
						bean.star = bean.star/2;
					}
					UiHelper.composeStarView(mContext, startLinear, bean.star, 2130837616,
							2130837617);
					userHead.setTag(mCommentBusiness.headUrl);

					// A headState of -1 uses the shared URL template, with "{uin}" replaced by the
					// poster's UserId. Otherwise the comment's own headUrl is loaded, with the
					// default avatar as placeholder.
					if(bean.headState == -1) {
						String commonHeadUrl = mCommentBusiness.headUrl; // 此处设置通用头像
						if(commonHeadUrl != null) {
							String newHeadUrl = commonHeadUrl.replace("{uin}",
								new StringBuilder().append(bean.UserId).toString());
							PandaImageHelper.load(userHead, new AvaterImage(newHeadUrl), 2130837655);
						} else {
							userHead.setImageDrawable(mContext.getResources().getDrawable(2130837655));
						}
					} else{
						PandaImageHelper.load(userHead, new AvaterImage(bean.headUrl), 2130837655);
					}
					phoneSDKView.setText("android"+bean.SDKVersion);
					break;
			}
			commentListViewLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setScoreLayout(ScoreBean scoreBean) {
		if(null != scoreBean){
			LinearLayout score_layout = (LinearLayout)mLayout.findViewById(2131231163);
			score_layout.setVisibility(View.VISIBLE);

			//平均分星级
			LinearLayout starlinear = (LinearLayout)mLayout.findViewById(2131231135);
			// The average is cut to an int for the stars, so 3.8 lights 3 stars, while the text
			// below shows 3.8.
			UiHelper.composeStarView(mContext, starlinear, (int)scoreBean.averge, 2130837838, 2130837837);
			TextView average = (TextView)mLayout.findViewById(2131231161);
			average.setText(String.valueOf(scoreBean.averge));  //平均数

			TextView total = (TextView)mLayout.findViewById(2131231162);

			total.setText(mContext.getString(2131297282, String.valueOf(scoreBean.total)));
			LinearLayout startlayout = (LinearLayout)score_layout.findViewById(2131231164);
			// Rows are walked from last to first. With 5 rows, row i marks the fivestar children
			// at indexes 5 − i up to 4, so it marks i of them. It reads scoreItemMap at key 5 − i,
			// so the last row uses key 1 and the first row key 5.
			for(int i=startlayout.getChildCount()-1;i>=0;i--){   // 降序算法
				LinearLayout layout = (LinearLayout)startlayout.getChildAt(i);
				/**
				 * @加强备注：starNumber 与 projectball 是子级里 固定的两个数字，不代表变量
				 */
				TextView star = (TextView)layout.findViewById(2131231056);
				star.setVisibility(View.GONE);
				LinearLayout fivestar = (LinearLayout)layout.findViewById(2131231057);
				fivestar.setVisibility(View.VISIBLE);
				for(int j=i;j>0;j--){
					ImageView img = (ImageView)fivestar.getChildAt(startlayout.getChildCount()-j);
					img.setBackgroundResource(2130837617);//设置成黑色星星
				}
				TextView score = (TextView)layout.findViewById(2131231058); //点滴
				TextView percent = (TextView)layout.findViewById(2131231059);  // 百分比
				final TextView finalScore = score;
				final ScoreBean.ScoreItem item = scoreBean.scoreItemMap.get(startlayout.getChildCount()-i);
				score.setText(""); //@加强备注：设置为 空 为了防止默认会设置很长的数字.setWidth生成
				// The bar starts at 120 dp. Just before its first draw it is scaled by the item's
				// percent, e.g. 360 px at 25% becomes 90 px. An absent or zero item keeps 1%, here
				// 3 px.
				score.setWidth(ScreenUtil.dip2px(120.0F));//先设为固定宽度，绘制前再按比例缩放
				score.setTextColor(mContext.getResources().getColor(2131165318));
				score.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {
								//获取百分比比率
								if(item != null && item.percent != 0){
									//按照比率填充
									int rank = (int)(finalScore.getWidth() * item.percent/100);
									finalScore.setWidth(rank);
								}else{
									LogUtil.i(TAG, "score'width = " + finalScore.getWidth());
									finalScore.setWidth(finalScore.getWidth() * 1/100);
								}
								finalScore.invalidate();
								// The listener removes itself so the scaling runs once. Otherwise
								// each redraw would shrink the bar again.
								finalScore.getViewTreeObserver().removeOnPreDrawListener(this);
								return true;
							}
						});
				if(item != null && item.percent != 0){
					//实际分数
					if(item.percent == 100){
						percent.setText("100%");
					}else{
						adjustPrecent(percent, item.percent);
					}
				}else{
					//显示0
					percent.setText("0%");
				}
			}
			View lineImage = (View)mLayout.findViewById(2131231170);
			lineImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A fractional part above zero means the float is printed in full. Otherwise it is cut to an
	 * int.
	 */
	private void adjustPrecent(TextView textview,float percent){
		if(percent - (int)percent > 0){
			//有小数点
			textview.setText(new StringBuilder().append(percent).append("%").toString());
		}else{
			textview.setText(new StringBuilder().append((int)percent).append("%").toString());
		}

	}

	/**
	 * time is the number of seconds since posting, so postTime + time stands for the current
	 * moment, measured against local midnights one and two days after the post date. Example: a
	 * post at 23:30 with time 3600 passes the first midnight and shows the yesterday text. The
	 * same post with time 1200 shows 20 minutes ago. postTimeStr must have the form "yyyy-MM-dd
	 * HH:mm:ss", because the date part is cut at the first space.
	 */
	public void showCommentTime(TextView textview,int time,String postTimeStr){
		Date postTimeLong = DateUtil.parseToDate(postTimeStr,"yyyy-MM-dd HH:mm:ss");
		String postDateStr = postTimeStr.substring(0,postTimeStr
				.indexOf(" "));
		Date next1dayDate = getNextDateTime(postDateStr, 1);
		Date next2DayDate = getNextDateTime(postDateStr, 2);
		int postTime = (int)(postTimeLong.getTime()/1000);
		int next1DayTime = (int)(next1dayDate.getTime()/1000);
		int next2DayTime = (int)(next2DayDate.getTime()/1000);
		if(postTime+time <= next1DayTime){
			//刚刚
			if(time>=0 && time < 60){
				textview.setText(mContext.getResources().getString(2131297340)); //刚刚
			}
			//＊分钟前
			if(60<=time && time<3600){
				textview.setText(mContext.getResources().getString(2131297341,time/(60))); //＊分钟前
			}
			//＊小时前
			if(time >= 3600){
				textview.setText(mContext.getResources().getString(2131297342,time/(3600))); //＊小时前
			}
		}
		//昨日
		if(next1DayTime<=postTime+time && postTime+time < next2DayTime){
			textview.setText(mContext.getResources().getString(2131297343)); //昨日
		}
		//yyyy-MM-dd
		if(postTime+time >= next2DayTime){
			textview.setText(postDateStr); //yyyy-MM-dd
		}
	}

	/*
	 * 返回指定日期之后第 day 天的时间
	 */
	public Date getNextDateTime(String currentDate,int day){
		Date curDate = DateUtil.strToDate(currentDate);
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		// Adds whole days in milliseconds, 86,400,000 per day, using long arithmetic so large day
		// counts do not overflow int. The formatter created above is not used.
		return new Date(curDate.getTime()+day*24L*60L*60L*1000L);
	}
	/**
	 * 去除自己之前发的评论
	 * @param userComment
	 * @param totalNum
	 */
	private void removeUserOldComment(CommentBean userComment,int totalNum){
		if(null != userComment && null != mAllCommentList){
			for(int i = 0; i < mAllCommentList.size(); i++){
				CommentBean comment = mAllCommentList.get(i);
				// A match needs the same UserId and versionName. Only the first match is removed,
				// and a null versionName on the user comment throws.
				if(userComment.UserId == comment.UserId && userComment.versionName.equals(comment.versionName)){
					mAllCommentList.remove(i);
					// Decrements only the local copy, so the caller works out the removed count
					// from the list size.
					totalNum--;
					break;
				}
			}
		}
	}

	@Override
	protected void finalize()
	{
		try	{
			super.finalize();
			System.out.println("AppCommentModule finalize");
		} catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
}
