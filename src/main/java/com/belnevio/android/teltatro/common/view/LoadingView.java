/*
 * Builds a container that shows one of three states: an animated loading view with a random text,
 * a network error view with a reload button, or a no-data notice. mStatus holds the state (0, 1 or
 * 2), and initContentView() rebuilds the container's child from it. The container rebuilds itself
 * each time it is attached to a window and drops its child references when detached, so a state
 * set while detached appears on the next attach. setEmptyView() makes the container a ListView's
 * empty view and keeps both visibilities in step with the adapter.
 */
package com.belnevio.android.teltatro.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltatro.sdk.R;

import java.util.Random;

/**
 * 
 * 包含读取的样式UI
 *          加载失败样式UI
 *          无数据提示样式UI
 *         三个状态
 */
public class LoadingView {
	/** loading page */
	private LinearLayout mLoadingPage;
	/** loading image */
	private ImageView mLoadImage;
	/** loading image dynamic */
	private ImageView mDyImage;
	/** loading image dynamic random */
	private ImageView mDyImageRnd; 
	/** loading text */
	private TextView mLoadText;
	/** notice text */
	private TextView mNoticeText;

	/** 加载状态： 0默认，1失败 2 提示 */
	private int mStatus = 0;
	/** 上下文环境对象 ***/
	private Context context = null;
	/** 无数据提示界面 view */
	private View failView = null;
	/** null data 提示文字 */
	private String mTip = "";
	/** 是否使用小字号 */
	private boolean mSmall = false;
	/** 加载失败错误描述 */
	private String mError = null;

	/**
	 * Listener for the error and notice states; each rebuild reads it, so it must be set before
	 * initContentView() runs for that state.
	 */
	private View.OnClickListener mListener;
	
	private View errorView;

	/**
	 * 构造方法
	 * 
	 * @param con
	 */
	public LoadingView(Context con) {
		context = con;
		init();
	}

	/**
	 * 构造方法
	 * 
	 * @param con
	 * @param internError
	 */
	public LoadingView(Context con, View internError) {
		this(con);
		// Replaced by a newly inflated layout whenever the notice state is built, so this
		// passed-in view only stands until then.
		failView = internError;

	}

	/**
	 * 基本布局
	 */
	private void init() {
		// A LoadingContainer rather than a plain LinearLayout, so attaching and detaching drive
		// the rebuild and cleanup below.
		mLoadingPage = new LoadingContainer(context);
		mLoadingPage.setGravity(Gravity.CENTER);
		mLoadingPage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// No view references are taken from this first child; the attach-time rebuild replaces it
		// and fills the image and text fields.
		mLoadingPage.addView(View.inflate(context, R.layout.page_loading, null));
	}

	/**
	 * create loading view
	 */
	public void initContentView() {
		// Clears the previous state's child; each of the three states adds one new child, and any
		// other status leaves the container empty.
		mLoadingPage.removeAllViews();
		if (mStatus == 0) {
			mLoadingPage.setGravity(Gravity.CENTER);
			View childView = View.inflate(context, R.layout.page_loading, null);
			mLoadingPage.addView(childView);
			mLoadImage = (ImageView) childView.findViewById(R.id.loading_img);
			mDyImage = (ImageView) childView.findViewById(R.id.loading_img_dy);
			mDyImageRnd = (ImageView) childView.findViewById(R.id.loading_img_dy_rnd);
			mLoadText = (TextView) childView.findViewById(R.id.loading_text);
			mNoticeText = (TextView) childView.findViewById(R.id.loading_notice);
			// setTextSize(float) uses scaled pixels, so the texts are 12sp when mSmall is set and
			// 15sp otherwise.
			if (mSmall) {
				mLoadText.setTextSize(12);
				mNoticeText.setTextSize(12);
			} else {
				mLoadText.setTextSize(15);
				mNoticeText.setTextSize(15);
			}
			show();
		} else if (mStatus == 1) {
			mLoadingPage.setGravity(Gravity.CENTER);
			LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			errorView = View.inflate(context, R.layout.lay_network_error, null);
			mLoadingPage.addView(errorView, param);
			TextView txt = (TextView) errorView.findViewById(R.id.networkTip);
			Button reLoad = (Button) errorView.findViewById(R.id.reLoadBtn);
			reLoad.setOnClickListener(mListener);
			// With no message both texts come from resources; an empty string keeps the layout's
			// own tip, and any other message replaces the tip but leaves the button text as laid
			// out.
			if(mError == null){
				txt.setText(R.string.loadError);
				reLoad.setText(R.string.loadRfresh);
			}else {
				if(!"".equals(mError)){
					txt.setText(mError);
				}
			}
			
		} else if (mStatus == 2) {
			mLoadingPage.setGravity(Gravity.CENTER);
			LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			failView = View.inflate(context, R.layout.lay_data_null, null);
			mLoadingPage.addView(failView, param);
			TextView txt = (TextView) failView.findViewById(R.id.noDataTip);
			txt.setText(mTip);
			failView.setOnClickListener(mListener);
		}
	}

	/**
	 * 获取View
	 * 
	 * @return View对象
	 */
	public View getView() {
		return mLoadingPage;
	}

	/**
	 * 设置空视图
	 * 
	 * @param listView
	 */
	public void setEmptyView(final ListView listView) {
		// The list must already have an adapter and a ViewGroup parent, since both are used
		// directly. The container starts hidden; the ListView shows its empty view when the
		// adapter is empty, and the observer below repeats that check on each data change.
		mLoadingPage.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(mLoadingPage);
		listView.setEmptyView(mLoadingPage);
		((ViewGroup) listView.getParent()).requestChildFocus(listView,
				mLoadingPage);

		listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateEmptyStatus(listView);
				super.onChanged();
			}

			@Override
			public void onInvalidated() {
				updateEmptyStatus(listView);
				super.onInvalidated();
			}
		});
	}

	/**
	 * An empty or missing adapter shows the empty view and hides the list; a non-empty one does
	 * the reverse. With no empty view set, the list stays visible.
	 */
	private void updateEmptyStatus(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		View emptyView = listView.getEmptyView();
		if (adapter == null || adapter.isEmpty()) {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
			}
		} else {
			listView.setVisibility(View.VISIBLE);
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	private void show() {
		Animation animation;
		// Needs the image and text fields from the loading layout, which only the status 0 branch
		// of initContentView() fills; a null field here would throw.
		switch (mStatus) {
		case 0:
			mLoadImage.setVisibility(View.GONE);
			mDyImage.setVisibility(View.VISIBLE);
			mDyImageRnd.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(context, R.anim.bg_load_rotate);
			mDyImageRnd.startAnimation(animation);
			mLoadText.setVisibility(View.VISIBLE);
			mNoticeText.setVisibility(View.GONE);
			// Picks one loading text at random: with a four-entry array, nextInt(4) gives 0 to 3,
			// one index per entry. An empty array makes nextInt throw.
			Random r = new Random();
			Resources res = context.getResources();
			String[] array = res.getStringArray(R.array.loadingArray );
			int range = array.length;
			int result = r.nextInt(range);
			mLoadText.setText(array[result]);
			// While loading, taps on the container do nothing.
			mLoadingPage.setOnClickListener(null);
			break;
		case 1:
			mLoadImage.setVisibility(View.VISIBLE);
			mLoadText.setVisibility(View.VISIBLE);
			mNoticeText.setVisibility(View.GONE);
			mDyImage.setVisibility(View.GONE);
			// Stops the rotation started in state 0 before hiding the spinner.
			mDyImageRnd.clearAnimation();
			mDyImageRnd.setVisibility(View.GONE);
			mLoadText.setText(R.string.page_empty_click_load);
			mLoadingPage.setOnClickListener(mListener);
			break;
		case 2: 
			mLoadImage.setVisibility(View.VISIBLE);
			mLoadText.setVisibility(View.VISIBLE);
			mNoticeText.setVisibility(View.GONE);
			mDyImage.setVisibility(View.GONE);
			mDyImageRnd.clearAnimation();
			mDyImageRnd.setVisibility(View.GONE);
			mLoadImage.setImageResource(R.drawable.icon_open_lottery_small);
			mLoadText.setText(mTip);
			mLoadingPage.setOnClickListener(mListener);
		default:
		}
	}

	/**
	 * show init loading
	 */
	public void showViewLoading() {
		mStatus = 0;
		initContentView();
	}

	/**
	 * show loading failed
	 */
	public void showLoadFailed(View.OnClickListener lis) {
		// Updates the views in place only when the loading child is shown. Otherwise the layout is
		// rebuilt while attached, or the new status is applied on the next attach.
		int prev = mStatus;
		mStatus = 1;
		mListener = lis;
		// mLoadImage is cleared on detach, so a non-null value means the state 0 child is still in
		// place.
		if (prev == 0 && mLoadImage != null) {
			show();
		} else if (mLoadingPage.getWindowToken() != null) {
			initContentView();
		}
	}

	/**
	 * Unlike the other overload, this rebuilds at once even while detached; the next attach
	 * rebuilds again from the same fields.
	 */
	public void showLoadFailed(String errorMsg,
			View.OnClickListener lis) {
		mStatus = 1;
		mListener = lis;
		mError = errorMsg;
		initContentView();
	}

	/**
	 * Shows an optional text describing the list content
	 * 
	 * @param tip
	 */
	public void showNotice(String tip, View.OnClickListener l) {
		mStatus = 2;
		mListener = l;
		// Kept in a field so later rebuilds, such as on reattach, show the same notice.
		mTip = tip;
		initContentView();
	}

	/**
	 * default set load text
	 * 
	 * @param text
	 */
	public void setLoadingText(String text) {
		// Does nothing after detach, when mLoadText is null; a later loading rebuild picks a new
		// random text over this one.
		if (mLoadText != null) {
			mLoadText.setText(text);
		}
	}

	private class LoadingContainer extends LinearLayout {
		public LoadingContainer(Context context) {
			super(context);
		}

		@Override
		protected void onAttachedToWindow() {
			// Rebuilds from the current mStatus on each attach, so a state chosen while detached
			// shows up here.
			if (mLoadingPage != null) {
				initContentView();
			}
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			if (mLoadingPage != null) {
				// Drops the child and its references, stopping the animation first, so show() and
				// setLoadingText() see null fields until the next attach.
				mLoadingPage.removeAllViews();
				mLoadImage = null;
				if (mDyImageRnd != null) {
					mDyImageRnd.clearAnimation();
					mDyImageRnd = null;
				}
				mDyImage = null;
				mLoadText = null;
				mNoticeText = null;
			}
			super.onDetachedFromWindow();
		}

	}
}
