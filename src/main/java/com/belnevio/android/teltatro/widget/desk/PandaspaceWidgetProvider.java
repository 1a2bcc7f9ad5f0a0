/*
 * Keeps a home screen widget in step with the number of installed apps that have updates.
 * onReceive and onUpdate both store the context and widget manager in fields and set updateCount
 * before calling updateAppWidget, which depends on those three fields. That method rebuilds the
 * remote views with a count badge and click targets. When the update map is empty, onUpdate also
 * schedules a background fetch that refreshes the widget again once it finishes.
 */
package com.belnevio.android.teltatro.widget.desk;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.manage.SoftUpgradedActivity;
import com.belnevio.android.teltatro.util.log.LogUtil;

/**
 * 
 * 实现AppWidgetProvider对widget的监听
 * 
 */
public class PandaspaceWidgetProvider extends AppWidgetProvider {
	private AppWidgetManager appWidgetManager;
	private Context mContext;
	/**
	 * The badge shows this value only when it is above zero.
	 */
	private int updateCount = 0;
	private Handler mHandler;
	private static final String TAG = "WidgetProviderActivity";
	/** 点击widget进入更新页面时使用的action */
	private static final String APP_UPDATE_ACTION = "com.belnevio.android.teltatro.widget.desk.Update";
	public static final String ACTION = "android.appwidget.action.APPWIDGET_PASSIVE_UPDATE";
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/* 收到广播时手动更新widget */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			LogUtil.d(TAG, "手动更新widget");
			// super.onReceive dispatches standard widget broadcasts to the other callbacks, such
			// as onUpdate, before the count is recomputed and the widget redrawn again.
			super.onReceive(context, intent);
			mContext = context;
			appWidgetManager = AppWidgetManager.getInstance(context);
			// Unlike onUpdate, this reads the count through the context-taking getter.
			updateCount = InstalledAppUpdate.getUpdateSize(context);
			updateAppWidget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 系统定时触发，刷新widget界面 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		mContext = context;
		this.appWidgetManager = appWidgetManager;
		// Draws first with the count already held in InstalledAppUpdate, so the widget shows a
		// value before any fetch.
		updateCount = InstalledAppUpdate.getSize();
		LogUtil.d(TAG, "可更新应用数量:" + updateCount);
		updateAppWidget();
		// 如果更新应用为空，则去访问服务器 获取数量，后台模式。
		if (InstalledAppUpdate.getMap().size() <= 0) {
			// Created on the receiver's thread, so handleMessage and the AsyncTask it starts run
			// there, with only doInBackground off that thread.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					new AsyncTask<String, Integer, String>() {
						@Override
						protected String doInBackground(String... params) {
							LogUtil.d(TAG, "请求后台获取可更新应用数量");
							InstalledAppUpdate.updateSync(mContext);
							return null;
						}

						@Override
						protected void onPostExecute(String result) {
							LogUtil.d(TAG, "从后台获取可更新应用数量，完成后，刷新widget");
							super.onPostExecute(result);
							// Reads the count again after the fetch and redraws, so the badge
							// reflects the fetched data.
							updateCount = InstalledAppUpdate.getUpdateSize(context);
							LogUtil.d(TAG, "可更新应用数量：" + updateCount);
							updateAppWidget();
						};
					}.execute();

				}
			};
			// The fetch starts 500 ms after onUpdate returns.
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * 更新widget，因widget中可能有点击事件，因此在此处处理点击事件
	 */
	private void updateAppWidget() {
		// 构建一个RemoteView作为你要更新界面的远程界面
		RemoteViews views = new RemoteViews(mContext.getPackageName(),
				2130903412);
		Intent intent = null;
		// For a count of 3 the badge shows "3" and a tap opens SoftUpgradedActivity with the
		// extras below; for 0 the badge is hidden and a tap opens MainActivity.
		if (updateCount > 0) {
			views.setViewVisibility(2131231958, View.VISIBLE);
			views.setTextViewText(2131231958, String.valueOf(updateCount));
			intent = new Intent(mContext,SoftUpgradedActivity.class);
			intent.putExtra("isFromOutSideNotification", true);
			intent.putExtra("checkItem", 111);
		} else {
			views.setViewVisibility(2131231958, View.GONE);
			intent = new Intent(mContext,MainActivity.class);
		}
		intent.setAction(APP_UPDATE_ACTION);
		// Request code 0 here and 1 below keep the two PendingIntents apart.
		PendingIntent upgradePendingIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);
		views.setOnClickPendingIntent(2131231957, upgradePendingIntent);
		
		Intent mainIntent = new Intent (mContext, MainActivity.class);
		mainIntent.putExtra("act_id", "14");
		PendingIntent mainPendingIntent = PendingIntent.getActivity(mContext, 1,
				mainIntent, 0);
		views.setOnClickPendingIntent(2131231959, mainPendingIntent);

		// Both of these views launch MainActivity with the same act_id extra.
		views.setOnClickPendingIntent(2131231960,
				mainPendingIntent);

		// 获取AppWidgetManager对象
		ComponentName componentName = new ComponentName(mContext,
				PandaspaceWidgetProvider.class);
		// 更新Widget
		appWidgetManager.updateAppWidget(componentName, views);
	}
	
}
