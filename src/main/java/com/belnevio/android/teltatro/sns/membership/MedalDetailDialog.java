/*
 * Shows a borderless, title-free popup that describes one medal. The caller stores a logo URL, a
 * title and up to three styled text blocks with setDialogContentSp, and a status with setStatu.
 * onCreate reads those fields once to fill the layout, so both setters must be called before the
 * dialog is first shown; later changes do not reach views already built. Each text block becomes
 * visible only when its value is non-null, and either the title or a divider line is shown. The
 * share button starts the app's share flow with the title and reward text.
 */
package com.belnevio.android.teltatro.sns.membership;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.util.business.ShareAppUtil;

public class MedalDetailDialog extends Dialog {

	private Button mBtnClose;
	private String mLogo;
	private String mTitle;
	private String mContent;
	private int mStatu ;

	private Spanned mConditionSp;
	private Spanned mRewardSp;
	private Spanned mValiditySp;

	private int mLogoRes;
	private Context mCtx;
	/**
	 * requestFeature runs here in the constructor, ahead of setContentView in onCreate, because
	 * Android requires window features to be requested before any content is added.
	 */
	public MedalDetailDialog(Context ctx) {
		super(ctx, 2131558574);
		mCtx = ctx;
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * mContent is reset to null so the plain content row is never revealed by this setter; any of
	 * the three Spanned values may be null to leave its row untouched.
	 */
	public void setDialogContentSp(String logo,String title,Spanned condition,Spanned reward,Spanned validity){
		mLogo = logo;
		mTitle = title;
		mContent = null;
		mConditionSp = condition;
		mRewardSp = reward;
		mValiditySp = validity;
	}
	/**
	 * Any non-zero value reveals the share button in onCreate; zero, the default, leaves the
	 * button as the layout defines it.
	 */
	public void setStatu(int statu){
		mStatu = statu;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903262);
		ImageView logo = (ImageView)findViewById(2131231565);
		TextView title = (TextView)findViewById(2131231566);
		TextView content = (TextView)findViewById(2131231570);
		TextView conditionSp = (TextView)findViewById(2131231567);
		TextView rewardSp = (TextView)findViewById(2131231568);
		TextView validitySp = (TextView)findViewById(2131231569);
		ImageView divideLine = (ImageView)findViewById(2131231223);
		Button sharebtn = (Button)findViewById(2131231571);
		// A logo URL is loaded through PandaImageHelper; without one, the local drawable id held
		// in mLogoRes is used instead.
		if(mLogo!=null){
			 PandaImageHelper.load(logo,
	                    RemoteImage.getRemoteImage(mLogo),
	                    2130838036, true);
		}else{
			logo.setImageResource(mLogoRes);
		}
		// Rows are only ever switched to VISIBLE here; a null value leaves the row with whatever
		// visibility the layout gives it.
		if(mContent!=null){
			content.setVisibility(View.VISIBLE);
			content.setText(mContent);
		}
		if(mConditionSp!=null){
			conditionSp.setVisibility(View.VISIBLE);
			conditionSp.setText(mConditionSp);
		}
		if(mRewardSp!=null){
			rewardSp.setVisibility(View.VISIBLE);
			rewardSp.setText(mRewardSp);
		}
		if(mValiditySp!=null){
			validitySp.setVisibility(View.VISIBLE);
			validitySp.setText(mValiditySp);
		}
		// Title and divider are exclusive: a title hides the divider, and a null title hides the
		// title view and shows the divider in its place.
		if(mTitle!=null){
			title.setText(mTitle);
			divideLine.setVisibility(View.GONE);
		}else{
			title.setVisibility(View.GONE);
			divideLine.setVisibility(View.VISIBLE);
		}
		setCanceledOnTouchOutside(true);
		mBtnClose = (Button) findViewById(2131231564);
		mBtnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isShowing()) {
					dismiss();
				}
			}
		});
		if(mStatu!=0){
			sharebtn.setVisibility(View.VISIBLE);
		}
		sharebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Title and reward fill the two format arguments of a string resource, and the
				// logo URL is passed along with the text.
				ShareAppUtil.share(mCtx, mCtx.getString(2131297712, mTitle,mRewardSp), mLogo, 1, 0, null);
			}
		});
	}
}
