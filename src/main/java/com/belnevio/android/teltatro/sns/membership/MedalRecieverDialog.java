/*
 * Pops up a borderless notice for a newly received medal and closes it on its own three seconds
 * after it appears. setDialogContentAnimation stores the logo URL, title, content and reward,
 * which onCreate reads to fill the views, so it must be called before the dialog is first shown.
 * An OnShowListener set in the constructor calls onAnimationShow, which posts message 0 to
 * mHandler with a delay; handleMessage then dismisses the dialog. The share button sends the title
 * and reward through the same share call the detail dialog uses.
 */
package com.belnevio.android.teltatro.sns.membership;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.util.business.ShareAppUtil;

public class MedalRecieverDialog extends Dialog {
	private String mLogo;
	private String mTitle;
	private String mContent ;
	private String mReward ;
	private Context mCtx;

	/**
	 * Every message dismisses the dialog, whatever its what value; an exception thrown by dismiss
	 * is printed instead of escaping the delayed callback.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public MedalRecieverDialog(Context ctx) {
		super(ctx, 2131558574);
		mCtx = ctx;
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface v) {
				onAnimationShow();
			}
		});
	}

	public void setDialogContentAnimation(String logo,String title,String content,String reward){
		mLogo = logo;
		mTitle = title;
		mContent = content;
		mReward = reward;
	}
	protected void onAnimationShow() {
		// dismiss automatically three seconds after being shown
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 3000); 
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903263);
		ImageView logo = (ImageView)findViewById(2131231565);
		TextView title = (TextView)findViewById(2131231566);
		TextView content = (TextView)findViewById(2131231573);
		PandaImageHelper.load(logo,
				RemoteImage.getRemoteImage(mLogo),
				2130838036, true);
		// Content and title are set without null checks, unlike the detail dialog, so every value
		// passed to setDialogContentAnimation is written to its view.
		content.setText(mContent);
		title.setText(mTitle);
		Button sharebtn = (Button)findViewById(2131231571);
		sharebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareAppUtil.share(mCtx, mCtx.getString(2131297712, mTitle,mReward), mLogo, 1, 0, null);
			}
		});
		
		setCanceledOnTouchOutside(true);
	}
	
}
