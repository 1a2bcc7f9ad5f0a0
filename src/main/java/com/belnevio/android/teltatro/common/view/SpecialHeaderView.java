/*
 * Extends the like/unlike panel into a topic header with a large cover image, a title, an HTML
 * summary and an optional audio row, all inflated from special_headview. The overridden initView
 * swaps the layout and registers for ring play-state and ring-stop events while the parent
 * constructor runs; the subclass constructor then looks up the three audio indicator views.
 * setContent fills the header, then hands the bean to the parent's setContent, so special_headview
 * must also hold like and unlike views. Play-state events switch the indicators through drawAnim,
 * and ImageFetch loads the cover cropped, either from the disk cache or from the network.
 */
package com.belnevio.android.teltatro.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.SortBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.pandaimage.BitmapFetchHelper;
import com.belnevio.android.teltatro.pandaimage.IImageFetch;
import com.belnevio.android.teltatro.pandaimage.ImageCache;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.topic.TopicDataHelper;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.ui.BitmapUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.teltatro.sdk.R;

import java.util.List;

public class SpecialHeaderView extends SpecialFloatView implements SystemEvent.EventListener {

	final String TAG = "SpecialHeaderView";
	/**
	 * Three indicators, of which drawAnim shows one at a time: a loading spinner, a playing
	 * animation and an idle play icon.
	 */
	ImageView audio_loading, audio_playing, audio_play;

	AnimationDrawable anim_playing;

	/**
	 * The audio views are looked up here, not in initView, because initView runs inside
	 * super(context) before this body. The audio_playing background must be an AnimationDrawable,
	 * or the cast fails.
	 */
	public SpecialHeaderView(Context context) {
		super(context);
		audio_loading = (ImageView) mView.findViewById(R.id.audio_loading);
		audio_playing = (ImageView) mView.findViewById(R.id.audio_playing);
		audio_play = (ImageView) mView.findViewById(R.id.audio_play);
		anim_playing = (AnimationDrawable) audio_playing.getBackground();

	}

	/**
	 * Called from the parent constructor, so it may only use mContext; the parent's placeholder
	 * like/unlike text is not set here, and setCheckedTextView writes it later.
	 */
	@Override
	public void initView() {
		// 初始化自定义View
		// 设置special_headview
		mView = View.inflate(mContext, R.layout.special_headview, null);
		mView.setOnClickListener(null);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_RING_PLAYSTATE, this); // 监听状态
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_RING_STOP, this); // 监听铃声结束事件

	}

	public void setContent(final SortBean bean, TopicDataHelper.MediaBean aBean, List<AppBean> appBeanList) {
		if (bean != null) {
			ImageView icon = (ImageView) mView.findViewById(R.id.icon); // 设置集团显示大图
			FrameLayout.LayoutParams iconFrameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Height is half the screen width, so a 720 px wide screen gives a 360 px tall image.
			iconFrameParams.height = SystemVal.sysWidth / 2;
			icon.setLayoutParams(iconFrameParams);
			PandaImageHelper.load(icon, new ImageFetch(bean.getIcon()), R.drawable.bg_cell_bitmap_md); // 设置加载默认图
			TextView title = (TextView) mView.findViewById(R.id.title);
			// With audio, the title is restyled as a single white line ending in an ellipsis; the
			// margins and padding are raw pixels, while text size 22 is in sp.
			if (aBean != null) { // 有音频，则显示下方的播放布局
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				titleParams.leftMargin = 80;
				titleParams.rightMargin = 30;
				titleParams.topMargin = 5;
				title.setLayoutParams(titleParams);
				title.setBackgroundResource(R.drawable.hp_list_send);
				title.setEllipsize(TextUtils.TruncateAt.END);
				title.setGravity(Gravity.CENTER_VERTICAL);
				title.setPadding(5, 5, 5, 5);
				title.setSingleLine();
				title.setTextColor(Color.WHITE);
				title.setTextSize(22);
				NdWrapAnalytics.onEvent(mContext, 180011);
			}
			TextView desribe = (TextView) mView.findViewById(R.id.describe);
			title.setText(bean.getName());
			// html描述转化成TextView文本
			try {
				// Any exception is printed, and the description is cleared.
				desribe.setText(Html.fromHtml(bean.getSummary()));
			} catch (Exception e) {
				e.printStackTrace();
				desribe.setText("");
			}
			RelativeLayout audioLayout = (RelativeLayout) mView.findViewById(R.id.audioLayout);
			// Without audio the row keeps the visibility set by the layout; with audio, a tap only
			// shows a warning when there is no network.
			if (aBean != null) {
				audioLayout.setVisibility(View.VISIBLE);
				audioLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) { // 点击
						Log.d(TAG, "---play click---");
						if (!TelephoneUtil.isNetworkAvailable(mContext)) { // 没有网络
							ToastUtil.showToast(mContext, R.string.listen_network_error, 300);
						}

					}
				});
				TextView audio_duration = (TextView) mView.findViewById(R.id.audio_duration);
				audio_duration.setText(aBean.getDuration());
				ImageView audio_photo = (ImageView) mView.findViewById(R.id.audio_photo);
				// 加载音频图片
				PandaImageHelper.load(audio_photo, RemoteImage.getListIcon(aBean.getIcon()), R.drawable.bg_season_item);
			}
			// Runs last so the like/unlike wiring uses the same bean; it repeats the null check
			// already passed here.
			super.setContent(bean, appBeanList);
		}
	}

	@Override
	public void setBackListener(View.OnClickListener listener) {
		// Must be a Button in special_headview, or the cast fails.
		Button backlayout = (Button) mView.findViewById(R.id.right); // 虽是back,但ID为right
		backlayout.setOnClickListener(listener);
	}

	@Override
	public void onEvent(int eventType, Intent data) {
		// The data Intent is ignored: any play-state event shows the playing animation, and ring
		// stop changes nothing.
		if (SystemEventConst.EVENT_TYPE_RING_STOP == eventType) {
			// 铃声结束时不做处理
		} else if (SystemEventConst.EVENT_TYPE_RING_PLAYSTATE == eventType) {
			drawAnim(1);
		}
	}

	/**
	 * State 0 shows the spinning loading icon and state 1 shows the frame animation; other values
	 * change nothing. The audio_play icon is hidden in both states.
	 */
	void drawAnim(int state) {

		if (state == 0) {
			anim_playing.stop();
			audio_playing.setVisibility(View.GONE);
			audio_loading.setVisibility(View.VISIBLE);
			audio_play.setVisibility(View.GONE);
			// 加载动画
			Animation anim_loading = AnimationUtils.loadAnimation(mContext, R.anim.panda_loading_circle_rotate);
			// 使用ImageView显示动画
			// 动画施放是均匀的，避免时快时慢的情况出现
			LinearInterpolator lir = new LinearInterpolator();
			anim_loading.setInterpolator(lir);
			audio_loading.startAnimation(anim_loading);
		} else if (state == 1) {
			audio_loading.clearAnimation();
			audio_loading.setVisibility(View.GONE);
			audio_playing.setVisibility(View.VISIBLE);
			audio_play.setVisibility(View.GONE);
			// Posted so the animation starts after the view has had a layout pass; stopping before
			// starting makes a repeated event restart from the first frame rather than be ignored.
			audio_playing.post(new Runnable() {

				@Override
				public void run() {
					anim_playing.stop();
					anim_playing.start();
				}
			});
		}

	}

	/**
	 * 加载布局中的大图片
	 * 
	 */
	static class ImageFetch implements IImageFetch {

		private String imageUrl;

		public ImageFetch(String url) {
			imageUrl = url;
		}

		@Override
		public Bitmap request(Context context) {
			Bitmap bmp = null;
			if (TextUtils.isEmpty(imageUrl)) {
				return null;
			} else {
				bmp = get(context);
				if (bmp != null) {
					return bmp;
				}
				Bitmap src = BitmapFetchHelper.getBitmap(imageUrl);
				if (src != null) {
					int w = src.getWidth();
					bmp = BitmapUtil.clipImage(src, w / 2, w);
				}
			}
			return bmp;
		}

		@Override
		public String getCacheKey() {
			return ImageCache.getKeyByUrl(imageUrl);
		}

		@Override
		public Bitmap get(Context context) {
			// Reads the file at SystemConst.IMAGE_DIR plus the cache key and crops it the same way
			// as request, so both paths give the same shape; a missing file or an empty URL gives
			// null.
			Bitmap bitmap = null;
			if (!TextUtils.isEmpty(imageUrl)) {
				StringBuffer sb = new StringBuffer(SystemConst.IMAGE_DIR);
				sb.append(getCacheKey());
				bitmap = BitmapFetchHelper.getBitmapFromDisk(sb.toString());
				if (bitmap == null) {
					return null;
				}
				int w = bitmap.getWidth();
				bitmap = BitmapUtil.clipImage(bitmap, w / 2, w);
			}
			return bitmap;
		}
	}

}
