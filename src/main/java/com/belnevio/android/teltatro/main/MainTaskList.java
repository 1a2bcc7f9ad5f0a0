package com.belnevio.android.teltatro.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belnevio.android.teltatro.bean.CheckResultBean;
import com.belnevio.android.teltatro.business.ActAndParamConfigBusiness;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.more.CheckedCopycatNotify;
import com.belnevio.android.teltatro.pandaimage.BitmapFetchHelper;
import com.belnevio.android.teltatro.plugin.append.PluginProvider;
import com.belnevio.android.teltatro.provider.CheckResultProvider;
import com.belnevio.android.teltatro.util.business.SignVerifyUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;

import java.io.File;
import java.util.List;

/**
 * 主界面的后台任务。Each task is handed out as a Runnable, so the caller picks the thread:
 * MainActivity at start-up, DebugReceiver on demand. The Runnables block on the network.
 */
public class MainTaskList {

	/** 配置参数(ActAndParamConfigBusiness)：自定义启动图的地址、开始时间、结束时间(yyyyMMddHHmmss) */
	private static final int PARAM_LOADING_URL = 17;
	private static final int PARAM_LOADING_START_TIME = 18;
	private static final int PARAM_LOADING_END_TIME = 19;

	private static MainTaskList instance = null;

	private Context mContext;

	private MainTaskList(Context context) {
		mContext = context.getApplicationContext();
	}

	public static MainTaskList getInstance(Context context) {
		if (null == instance) {
			instance = new MainTaskList(context);
		}
		return instance;
	}

	/**
	 * 山寨应用检测：结果存入CheckResultProvider，再通过handler在其线程上发出提示通知和检测完成事件
	 */
	public Runnable checkCopycatBackground(final Handler handler) {
		return new Runnable() {
			@Override
			public void run() {
				SignVerifyUtil.signVerify(mContext, new SignVerifyUtil.SignVerifyListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void verifyMsg(Message msg) {
						Bundle bundle = msg.getData();
						if (bundle.getInt("Code") == 0) {
							List<CheckResultBean> dataList = (List<CheckResultBean>) bundle.getSerializable("data");
							if (null != dataList) {
								CheckResultProvider.UpdateDataByPackageName(mContext, dataList);
							}
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								CheckedCopycatNotify.notifyCopycatTip(mContext);
								SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_CHECK_COPYCATAPP_COMPLETE);
							}
						});
					}
				});
			}
		};
	}

	/**
	 * 同步插件列表
	 */
	public Runnable requestSyncPlugin() {
		return new Runnable() {
			@Override
			public void run() {
				PluginProvider.requestSync(mContext);
			}
		};
	}

	/**
	 * 检查已安装应用的更新
	 */
	public Runnable appUpdate() {
		return new Runnable() {
			@Override
			public void run() {
				InstalledAppUpdate.updateSync(mContext);
			}
		};
	}

	/**
	 * 自定义启动图：按配置参数下载图片(已下载的不再下载)，把路径和显示时段存入key_loading_*，供
	 * WaitingView读取。Without a configured image the stored one is left as it is.
	 */
	public Runnable requestLoading() {
		return new Runnable() {
			@Override
			public void run() {
				String url = ActAndParamConfigBusiness.getParamValue(PARAM_LOADING_URL, "");
				if (url.length() == 0) {
					return;
				}
				String path = SystemConst.IMAGE_DIR + "loading_" + Integer.toHexString(url.hashCode()) + ".png";
				if (!new File(path).exists()) {
					Bitmap bitmap = BitmapFetchHelper.getBitmapFromUrl(url);
					if (null == bitmap) {
						return;
					}
					UiHelper.saveBitmap(bitmap, path);
				}
				PreferenceUtil.putString(mContext, "key_loading_path", path);
				PreferenceUtil.putString(mContext, "key_loading_start_time",
						ActAndParamConfigBusiness.getParamValue(PARAM_LOADING_START_TIME, ""));
				PreferenceUtil.putString(mContext, "key_loading_end_time",
						ActAndParamConfigBusiness.getParamValue(PARAM_LOADING_END_TIME, ""));
			}
		};
	}
}
