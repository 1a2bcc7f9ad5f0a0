/*
 * Keeps home-screen memory widgets showing the used-RAM percentage and runs a memory clean when
 * one is tapped. A background thread samples usage every 60 seconds, up to 100 times per start. It
 * posts to a main-thread Handler, which rebuilds the RemoteViews and pushes them to every widget
 * ID in a static list that the provider also fills. A tap comes back through onStart with the
 * WIDGET_ONCLICK action. That starts MemoryBusiness.clearMemory and registers a listener, which
 * posts TYPE_FINISH so the widget can be redrawn and a toast shown.
 */
package com.belnevio.android.teltatro.manage.speedup.memory;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MemoryUpdateService extends Service {

	private AppWidgetManager manager = null;

	/**
	 * Rebuilt on each redraw. It stays null until the first updateWidget or updateColorLayout
	 * call.
	 */
	private RemoteViews rv;

	private boolean run = true;

	private int progress;

	private int newProgress;

	private float clear_progress;

	private float clear_lastProgress;

	private int count = 0;

	private final int INTERVAL = 60000;

	/**
	 * Static so the provider can add IDs before the service exists. It is emptied in onDestroy.
	 */
	private static List<Integer> mqWidgetIdList = new ArrayList<Integer>();

	private Thread mGetMemoryThread;

	private boolean isCleaning = false;

	private boolean isReduce = true;

	private int clearMemoryCount;

	private float clearPerent;

	private final int TYPE_GETDATA = 0;

	private final int TYPE_FINISH = 2;

	/**
	 * Skips IDs already present, so repeated update broadcasts do not add duplicates.
	 */
	public static void requestWidgetStart(int[] widgetIdArr) {
		for (int widgetId : widgetIdArr) {
			if (!mqWidgetIdList.contains(widgetId)) {
				mqWidgetIdList.add(widgetId);
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i("widget", "onCreate()");
		manager = AppWidgetManager.getInstance(this);
		// When nothing has registered IDs yet, all widget IDs of MemoryWidgetProvider are queried
		// instead.
		if (mqWidgetIdList.size() == 0) {
			ComponentName provider = new ComponentName(this, MemoryWidgetProvider.class);
			int[] widgetIdArr = manager.getAppWidgetIds(provider);
			MemoryUpdateService.requestWidgetStart(widgetIdArr);
		}
	}

	private void reset() {
		count = 0;
	}

	private void startThread() {
		// Resetting count gives an already-running sampler another 100 rounds, roughly 100 minutes
		// at 60 seconds each.
		reset();
		if (mGetMemoryThread == null) {
			run = true;
			mGetMemoryThread = new Thread() {
				@Override
				public void run() {
					// The post-increment lets count 0 through 99 pass, so exactly 100 samples run
					// per reset.
					while (run && count++ < 100) {
						try {
							// The fraction is truncated to a whole percent; for example 0.734
							// becomes 73.
							progress = (int) (MemoryBusiness.getUsedMemoryPercent(MemoryUpdateService.this) * 100);
							mHandler.sendEmptyMessage(TYPE_GETDATA);
							Thread.sleep(INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Clearing the field lets a later startThread create a fresh sampler.
					mGetMemoryThread = null;
				}
			};
			mGetMemoryThread.start();
		}
	}

	private void endThread() {
		// The loop sees run only after its current sleep, so the sampler can keep going for up to
		// one interval.
		run = false;
		mGetMemoryThread = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isCleaning = false;
		endThread();
		if (mqWidgetIdList != null) {
			mqWidgetIdList.clear();
		}
		LogUtil.i("widget", "onDestroy()");
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.i("widget", "onStart()");
		startThread();

		// A redraw or clean is only allowed when no clean is running (STATE_CLEAR_ING) or failed.
		// Otherwise only the sampler is restarted.
		if (MemoryBusiness.getCurState() == MemoryBusiness.STATE_CLEAR_END || MemoryBusiness.getCurState() == MemoryBusiness.STATE_CLEAR_NULL) {

			NdWrapAnalytics.onEvent(MemoryUpdateService.this, 182152);

			String presetKey = "";
			if (intent != null) {
				// A tap carries UpdateService.WIDGET_ONCLICK. Any other or null action falls
				// through to a plain refresh in updateWidget.
				presetKey = intent.getAction();
			}
			updateWidget(presetKey);

		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_GETDATA:
				// Samples are ignored while cleaning, so the in-progress layout stays on screen
				// until TYPE_FINISH.
				if (rv != null && !isCleaning) {
					updateColorLayout();
					rv.setTextViewText(R.id.memory_icon_butotn, String.valueOf(progress) + "%");
					Intent active = new Intent(MemoryUpdateService.this, MemoryUpdateService.class);
					active.setAction("UpdateService.WIDGET_ONCLICK");
					// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0,
					// so the click always carries the current intent.
					PendingIntent pending = PendingIntent.getService(MemoryUpdateService.this, 0, active, PendingIntent.FLAG_CANCEL_CURRENT);
					rv.setOnClickPendingIntent(R.id.memory_box, pending);
					for (int widgetId : mqWidgetIdList) {
						manager.updateAppWidget(widgetId, rv);
					}
				}
				break;
			case TYPE_FINISH:
				// Passing null takes the refresh branch, which clears isCleaning and redraws with
				// a fresh percentage.
				updateWidget(null);
				MemoryBusiness.getClearMemory(clear_progress, clear_lastProgress);
				if (clearMemoryCount > 0) {
					Toast.makeText(MemoryUpdateService.this, getString(R.string.clean_memory_notice, clearMemoryCount), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MemoryUpdateService.this, R.string.aleary_clean_memory_optimum, Toast.LENGTH_SHORT).show();
				}
				progress = newProgress;

				// Marks the run finished so the next tap passes the state check in onStart.
				MemoryBusiness.mStatus = MemoryBusiness.STATE_CLEAR_END;
				break;
			}

		};
	};

	/**
	 * Synchronized because it rewrites the shared rv and cleaning flags.
	 */
	private synchronized void updateWidget(String presetKey) {

		if (presetKey != null && presetKey.equals("UpdateService.WIDGET_ONCLICK")) {

			isCleaning = true;
			isReduce = true;
			// Drops queued samples so a stale reading cannot overwrite the in-progress layout.
			mHandler.removeMessages(TYPE_GETDATA);
			progress = (int) (MemoryBusiness.getUsedMemoryPercent(MemoryUpdateService.this) * 100);
			clear_lastProgress = MemoryBusiness.getUsedMemoryPercent(MemoryUpdateService.this);
			rv = new RemoteViews(super.getPackageName(), R.layout.widget_memory_middle);
			rv.setTextViewText(R.id.memory_icon_butotn, String.valueOf(progress) + "%");
			// The listener registered just below is still seen, because the clearing thread reads
			// it only after its one-second wait.
			MemoryBusiness.clearMemory(MemoryUpdateService.this);

			MemoryBusiness.setOnClearEndListener(new MemoryBusiness.OnMemoryListener() {
				@Override
				public void onClearEnd(int count, float percent) {
					clearMemoryCount = count;
					clearPerent = percent;
					newProgress = (int) (MemoryBusiness.getUsedMemoryPercent(MemoryUpdateService.this) * 100);
					clear_progress = MemoryBusiness.getUsedMemoryPercent(MemoryUpdateService.this);
					mHandler.sendEmptyMessage(TYPE_FINISH);
				}
			});
		} else {
			isCleaning = false;
			progress = (int) (MemoryBusiness.getUsedMemoryPercent(MemoryUpdateService.this) * 100);
			// updateColorLayout replaces rv before the text is set, so this branch always starts
			// from a new layout.
			updateColorLayout();
			rv.setTextViewText(R.id.memory_icon_butotn, String.valueOf(progress) + "%");
		}

		Intent active = new Intent(MemoryUpdateService.this, MemoryUpdateService.class);
		active.setAction("UpdateService.WIDGET_ONCLICK");

		PendingIntent pending = PendingIntent.getService(MemoryUpdateService.this, 0, active, PendingIntent.FLAG_CANCEL_CURRENT);
		rv.setOnClickPendingIntent(R.id.memory_box, pending);

		{
			for (int widgetId : mqWidgetIdList) {
				manager.updateAppWidget(widgetId, rv);
			}
		}
	}

	public void updateColorLayout() {
		// Above 80 percent uses the high layout. For example, 81 gives widget_memory_high and 80
		// gives widget_memory_low_normal.
		if (progress > 80) {
			rv = new RemoteViews(super.getPackageName(), R.layout.widget_memory_high);
		} else {
			rv = new RemoteViews(super.getPackageName(), R.layout.widget_memory_low_normal);
		}
	}

}
