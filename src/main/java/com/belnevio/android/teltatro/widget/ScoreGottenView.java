/*
 * Shows a score as a row of digit images in a full-screen transparent dialog that closes itself.
 * The constructor sets up the window, and onCreate adds the digit views to the layout. onCreate
 * also posts a handler message that dismisses the dialog 2300 ms later.
 */
package com.belnevio.android.teltatro.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.R;

public class ScoreGottenView extends Dialog {
	private Context mContext = null;
	private int mScore = 0;
	/**
	 * Entry n is the image for digit n, so a digit value indexes this array directly.
	 */
	private int[] mResIDs = { R.drawable.sty_score_0, R.drawable.sty_score_1,
			R.drawable.sty_score_2, R.drawable.sty_score_3,
			R.drawable.sty_score_4, R.drawable.sty_score_5,
			R.drawable.sty_score_6, R.drawable.sty_score_7,
			R.drawable.sty_score_8, R.drawable.sty_score_9 };
	
	private static final int MSG_DIALOG_END = 0;
	private LinearLayout mScoreLayout = null;
	private LinearLayout.LayoutParams mParams = null;

	public ScoreGottenView(Context context, int score) {
		super(context, R.style.Dialog_FullScreenWithTransparentBackground);
		mContext = context;
		mScore = score;
		Window w = getWindow();
		// A window feature must be requested before any content is set, so this is done here
		// rather than in onCreate.
		w.requestFeature(Window.FEATURE_NO_TITLE);
		w.setWindowAnimations(R.style.ScoreGottenAnimationStyle);
		w.setBackgroundDrawableResource(android.R.color.transparent);
		w.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		w.addFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sty_score_gotten);
		mScoreLayout = (LinearLayout) findViewById(R.id.score_layout);
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		showScore(mScore);
		
		mHandler.sendEmptyMessageDelayed(MSG_DIALOG_END, 2300);
	}
	
	private void showScore(int score){
		// Digits are taken from the least significant upward. A score of zero or below adds no
		// images.
		while (score > 0) {
			showNumber(mResIDs[score % 10]);
			score /= 10;
		}
	}

	private void showNumber(int resID) {
		ImageView iv = new ImageView(mContext);
		iv.setBackgroundResource(resID);
		iv.setLayoutParams(mParams);
		// Each new digit goes in at child index 2 and pushes earlier ones right. So 305 adds 5,
		// then 0, then 3, and ends reading 3, 0, 5.
		mScoreLayout.addView(iv, 2);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DIALOG_END:
				try {
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
