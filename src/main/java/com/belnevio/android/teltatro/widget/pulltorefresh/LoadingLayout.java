/*
 * Builds the header of a pull-to-refresh list: a label, an arrow image, a progress spinner and a
 * last-updated line, inflated into this frame. The owner moves it between states by calling
 * pullToRefresh, releaseToRefresh, refreshing and reset. The first two turn the arrow with a pair
 * of mirrored rotations, and refreshing swaps the arrow for the spinner. The label setters only
 * store text, which shows on the next state call that uses it.
 */
package com.belnevio.android.teltatro.widget.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltatro.sdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoadingLayout extends FrameLayout {
	
	/**
	 * Length in milliseconds of each arrow rotation.
	 */
	static final int DEFAULT_ROTATION_ANIMATION_DURATION = 230;
	private final Animation mRotateAnimation, mResetRotateAnimation;

	private final ImageView mHeaderImage;
	private final ProgressBar mHeaderProgress;

	private final TextView mHeaderText;
	private final TextView mLastUpdatedTextView;

	private ViewGroup mHeader;

	private String mPullLabel;
	private String mReleaseLabel;
	private String mRefreshingLabel;
	
	private final Context mContext;

	
	public LoadingLayout(Context context, int mode, String releaseLabel, String pullLabel,
			String refreshingLabel) {
		super(context);
		mContext = context;

		// Passing this as the root attaches the inflated layout to this frame, so the return value
		// is the frame itself.
		mHeader = (ViewGroup) LayoutInflater.from(context).inflate(2130903283,
				this);
		mHeaderText = (TextView) mHeader.findViewById(2131231627);
		mHeaderImage = (ImageView) mHeader.findViewById(2131231626);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.progressBar);
		mLastUpdatedTextView = (TextView) mHeader.findViewById(2131231628);

		final Interpolator interpolator = new LinearInterpolator();
		// Turns the arrow half a turn counter-clockwise about its center; fillAfter keeps it at
		// -180 degrees when done.
		mRotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(interpolator);
		mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setFillAfter(true);

		// Runs the reverse turn from -180 back to 0, so it only looks right after
		// mRotateAnimation.
		mResetRotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mResetRotateAnimation.setInterpolator(interpolator);
		mResetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		mResetRotateAnimation.setFillAfter(true);

		mReleaseLabel = releaseLabel;
		mPullLabel = pullLabel;
		mRefreshingLabel = refreshingLabel;
		

		switch (mode) {
			case 2:
				mHeaderImage.setImageResource(2130838130);
				break;
			default:
				mHeaderImage.setImageResource(2130838130);
				break;
		}

		
		// Runs after the labels are assigned because reset reads mPullLabel.
		reset();
	}

	public void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		// Stamps the current time, e.g. "03-07 14:05", after the prefix string, so each reset
		// shows when the list was last reset.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm"); 
		String str = sdf.format(new Date());
		mLastUpdatedTextView.setText(mContext.getString(2131297086)+str);
	}

	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		// Clearing first stops any rotation still running before the new one starts.
		mHeaderImage.clearAnimation();
		mHeaderImage.startAnimation(mRotateAnimation);
	}
	
	public void setPullLabel(String pullLabel) {
		mPullLabel = pullLabel;
	}

	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.clearAnimation();
		// INVISIBLE keeps the arrow's space in the layout while the spinner shows, so the header
		// does not shift.
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}
	
	public void setRefreshingLabel(String refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	public void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		mHeaderImage.clearAnimation();
		mHeaderImage.startAnimation(mResetRotateAnimation);
	}

	public void setTextColor(int color) {
		mHeaderText.setTextColor(color);
	}
	
}
