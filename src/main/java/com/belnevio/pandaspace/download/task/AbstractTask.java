/*
 * Base class for a download task that resolves the final URL, hands the transfer to a
 * MultiThreadDownloadEngine and turns the engine's callbacks into task state. run and start call
 * startDownload. It either finishes at once when a done file exists, or follows redirects with an
 * HTTP client until the URL suffix is accepted, or uses the request URL directly. It then builds
 * the target file name from the key and suffix and starts the engine. engineObserver receives
 * progress, error, pause and success events and routes them to postDone, postError or postPause.
 * These save through the subclass's updateDataBase, report through ReportForDownload and push a
 * state code to mState. stop and delete use requestCancel, requestDelete and a client shutdown to
 * break off work that has not reached the engine yet.
 */
package com.belnevio.pandaspace.download.task;

import android.text.TextUtils;
import android.util.Log;

import com.belnevio.pandaspace.download.bean.CDNInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.engine.ICdnProvider;
import com.belnevio.pandaspace.download.engine.IDownloadEngine;
import com.belnevio.pandaspace.download.engine.IEngineObserver;
import com.belnevio.pandaspace.download.engine.MultiThreadDownloadEngine;
import com.belnevio.pandaspace.download.mgr.TaskUtil;
import com.belnevio.pandaspace.download.report.ReportForDownload;
import com.belnevio.pandaspace.download.util.DebugConfig;
import com.belnevio.pandaspace.download.util.DebugLog;
import com.belnevio.pandaspace.download.util.MyDefaultHttpClient;

import java.io.File;
import java.text.MessageFormat;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载任务的抽象父类
 * 
 * 
 * param：Info 任务信息类 state 任务状态类
 * */

public abstract class AbstractTask<Info extends TaskInfo, State extends TaskState>
		extends Task<TaskInfo, TaskState> {

	/**
	 * Static but reassigned in every constructor, so all instances log under the simple name of
	 * the most recently constructed subclass.
	 */
	static String tag = AbstractTask.class.getSimpleName();

	protected Info mInfo; // 任务信息类
	protected State mState; // 任务状态类
	protected IDownloadEngine mEngine;// 下载引擎，外部实现具体的下载策略表
	protected MyDefaultHttpClient client = null;// 网络连接客户端
	// =======================================
	private String downloadUrl;
	/**
	 * Passed unchanged to each new engine and set only through setBackupDownloadUrl.
	 */
	private String backupDownloadUrl;
	private String suffix;
	// =======================================
	private boolean saveTaskId = false;
	/**
	 * Makes the total size reach mInfo, mState and the database once per task object, on the first
	 * progress callback.
	 */
	private boolean firstDownload = true;
	protected boolean requestCancel = false;
	protected boolean requestDelete = false;

	/**
	 * 下载引擎观测器，一旦引擎下载状态变更将及时通知该观测器，实时更新状态栏
	 * 
	 * @see IEngineObserver
	 */
	private IEngineObserver engineObserver = new IEngineObserver() {

		public void onStartConnectServer() {
			updateState(12);
		}

		// Sizes and speed are updated in memory on every callback. The database is written only on
		// the first callback, and updateProgress throttles the state notifications.
		public void onDownloading(long totleSize, long currSize, double speed) {

			if (saveTaskId) {
				update();
				saveTaskId = false;
			}

			mState.setSpeed(speed);
			mInfo.setCurrSize(currSize);
			mState.setCurrSize(currSize);
			if (firstDownload) {
				mInfo.setSize(totleSize);
				mState.setTotalSize(totleSize);
				updateDataBase();
				firstDownload = false;
			}

			updateProgress(currSize);
		}

		public void onError(int errorCode) {
			final int cd = errorCode;
			fillCdnData();
			postError(cd);
		}

		public void onPaused() {
			fillCdnData();
			postPause();
		}

		public void onSuccess() {
			fillCdnData();
			postDone();
		}
	};

	/**
	 * Overwrites the shared static tag with this subclass's name.
	 */
	public AbstractTask(Info info, State state) {
		tag = getClass().getSimpleName();
		mInfo = info;
		mState = state;
	}

	/**
	 * Has no effect until startDownload has created an engine. A null CDN from the provider leaves
	 * the previously stored values in place.
	 */
	private void fillCdnData() {
		if (mEngine != null) {

			ICdnProvider mgr = mEngine.getCdnProvider();

			CDNInfo cd = mgr.getCDN();
			if (cd != null)
				setCdn(cd);
		}
	}

	/**
	 * Copies field by field into the CDNInfo object already held by mInfo, so mInfo.getCdnInfo()
	 * must not return null. Holders of that object see the new values.
	 */
	protected void setCdn(CDNInfo cd) {
		CDNInfo info = mInfo.getCdnInfo();

		info.cdnHeader = cd.cdnHeader;
		info.cdnFileUrl = cd.cdnFileUrl;
		info.failcode = cd.failcode;
		info.reponseCode = cd.reponseCode;
		info.hostIP = cd.hostIP;
		info.beginTime = cd.beginTime;
		info.responseTime = cd.responseTime;
		info.speed = cd.speed;
		info.endTime = cd.endTime;
		info.finalUrl = cd.finalUrl;
		info.serverBytes = cd.serverBytes;
		info.sourceBytes = cd.sourceBytes;

	}

	@Override
	public int stop() {
		// While the engine is busy, stopping is left to the engine. Otherwise stop marks the
		// cancel, shuts the client down to abort a redirect lookup in progress and posts the pause
		// itself. The method always returns 0.
		if (mEngine != null && mEngine.busy()) {
			if (DebugConfig.debug_download)
				DebugLog.traceDebug(tag, "\u8bf7\u6c42\u505c\u6b62\u4e0b\u8f7d\uff1a"
						+ mInfo.toString());
			mEngine.stop();

		} else {
			if (DebugConfig.debug_download)
				DebugLog.trace(tag, "\u4efb\u52a1\u672a\u5f00\u59cb\u4e0b\u8f7d");
			// Lets start skip error reporting when the aborted request throws.
			requestCancel = true;
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			postPause();
		}
		return 0;
	}

	public void run() {
		start();
	}

	/**
	 * 下载入口
	 * 
	 */
	public void start() {
		// An exception becomes state 16 with a code from TaskUtil.getErrorCode, unless a cancel
		// was requested. This path sets the state directly instead of going through postError, so
		// errorCount and the database are not updated.
		try {
			startDownload();
		} catch (Exception e) {
			if (!requestCancel) {
				if (DebugConfig.debug_task_error) {
					e.printStackTrace();
					DebugLog.traceError(tag, e);
				}
				mState.setErrorCode(TaskUtil.getErrorCode(e));
				mState.updateState(16, this);
			}
		} finally {
			// Reset here so the next start is not treated as cancelled.
			requestCancel = false;
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * 下载引擎启动 BEGIN
	 * 
	 */
	private void startDownload() throws Exception {
		String requestUrl;
		// An already finished file skips the network entirely and goes straight to postDone.
		if (mInfo.existDoneFile()) {

			postDone();

		} else {
			requestUrl = getRequestUrl();

			// Only spaces are encoded; other characters go through as they are.
			requestUrl = requestUrl.replace(" ", "%20");

			if (DebugConfig.debug_download) {
				DebugLog.traceInfo("AppTask", "下载地址："+requestUrl);
			}

			updateState(12);
			final String downloadSiffx = TaskUtil.parseSuffix(requestUrl);
			boolean suc = true;

			// When the suffix is not accepted, redirects are followed. check records the suffix of
			// each candidate URL, and onSuccess stores the final URL in downloadUrl, which
			// getRequestUrl then prefers on later starts.
			if (!mInfo.checkSuffix(downloadSiffx)) {
				client = new MyDefaultHttpClient();
				initConnectClient();
				suc &= TaskUtil.tryRequestURByRedirect(requestUrl, client,
						new TaskUtil.IRedirectURLCallback() {
							public void onSuccess(String downloadUrl) {
								AbstractTask.this.downloadUrl = downloadUrl;
							}

							public boolean check(String url) {
								String suffix = TaskUtil.parseSuffix(url);
								final boolean have = mInfo
										.checkSuffix(suffix);
								if (have) {
									AbstractTask.this.suffix = suffix;
								} else {
									AbstractTask.this.suffix = "";
								}
								return have;
							}
						});
				// Failure to reach an accepted URL is posted as error -15, and no engine is
				// created.
				if (!suc) {
					postError(-15);
					return;
				}

			} else {
				suffix = downloadSiffx;
				downloadUrl = requestUrl;
			}

			// Example: key "abc" with suffix ".apk" gives the file abc.apk inside mInfo.dir().
			mInfo.setSuffix(suffix);
			String tempFileName = new StringBuilder()
					.append(mInfo.key()).append(suffix).toString();
			mInfo.setFileName(new File(mInfo.dir(), tempFileName));

			if (DebugConfig.debug_download)
				DebugLog.traceInfo("Task", "最终下载地址：" + downloadUrl);

			onParsedSuffix(suffix);
			mInfo.setDownType(3);
			// A new engine is created on each start and replaces the previous reference used by
			// stop, delete and fillCdnData.
			mEngine = new MultiThreadDownloadEngine(downloadUrl,
					backupDownloadUrl, mInfo.dir(), tempFileName,
					engineObserver);
			/* 开启下载 */
			mEngine.start();

		}

	}

	/*
	 * 通知任务名后缀处理完毕
	 */
	protected void onParsedSuffix(String siffx) {

	}

	/**
	 * 获取准确的url地址
	 * 
	 */
	private String getRequestUrl() {
		// A URL set through setDownloadUrl or by a redirect takes precedence over mInfo's URL.
		return TextUtils.isEmpty(downloadUrl)
				? mInfo.getUrl()
				: downloadUrl;
	}

	private void initConnectClient() {
		HttpParams p = client.getParams();
		// Both the connect and the read timeouts are 10000 ms.
		HttpConnectionParams.setConnectionTimeout(p, 10000);
		HttpConnectionParams.setSoTimeout(p, 10000);
		TaskUtil.trySetProxy(client);
	}

	/*
	 * 删除任务 需删除数据库 任务临时文件 下载完成的任务文件等
	 */
	@Override
	public int delete(boolean deleteFile, boolean deleteDEL) {
		// Set before the engine is stopped, so a pause posted while stopping does not push state
		// 14. It is never reset.
		requestDelete = true;
		if (mEngine != null && mEngine.busy()) {
			if (DebugConfig.debug_download)
				DebugLog.traceDebug(tag, "\u8bf7\u6c42\u505c\u6b62\u4e0b\u8f7d\uff1a"
						+ mInfo.toString());
			mEngine.stop();
		}
		TaskUtil.clearTaskAllFile(mInfo, deleteFile, deleteDEL);
		if (mEngine != null) {
			mEngine.delete(deleteDEL);
		}
		// State 17 is pushed only when the subclass reports 0; any other value is returned without
		// a state change.
		int err = deleteDataBase();
		if (err == 0) {
			fillCdnData();
			mState.updateState(17, this);
		}
		return err;
	}

	/**
	 * 数据库更新
	 * 
	 * 继承类实现
	 * 
	 * @return
	 */
	protected abstract int updateDataBase();

	/**
	 * 数据库删除
	 * 
	 * 继承类实现
	 * 
	 * @return
	 */
	protected abstract int deleteDataBase();

	private final long FLASH_INTEVAL = 1000L;
	private long pre_flash_time =0L;
	/**
	 * Example: the first call at t=5000 only records the time; a call at 5800 is silent; a call at
	 * 6001 notifies and restarts the one-second window. The final call, where current size equals
	 * total size, always notifies.
	 */
	private void updateProgress(long curr) {
		final long currentTime = System.currentTimeMillis();
		boolean notify = notify(currentTime);
		boolean complete = mInfo.getCurrSize() == mInfo.getSize();
		if (notify || complete) {
			updateState(13);
		}
	}

	private boolean notify(final long currentTime) {
		boolean singal = false;
		if (pre_flash_time == 0L) {
			pre_flash_time = currentTime;
		} else if ((currentTime - pre_flash_time) > FLASH_INTEVAL) {
			singal = true;
			pre_flash_time = currentTime;
		} else {
			singal = false;
		}
		return singal;
	}

	protected void updateState(int state) {
		if (DebugConfig.debug_detail_info)
			DebugLog.trace(
					tag,
					MessageFormat.format("任务<{0}>\u8bf7\u6c42\u66f4\u65b0\u72b6\u6001\uff1a{1}",
							mInfo.getName(),
							DebugConfig.getStateDesForDebug(state)));
		mState.updateState(state, this);

	}

	/**
	 * 下载成功，完成
	 */
	protected void postDone() {
		// The info and the database are saved before the report is sent and the state is pushed,
		// so listeners reacting to state 15 see stored data.
		mInfo.setDownState(15);
		mInfo.setFinishTime(System.currentTimeMillis());
		updateDataBase();
		ReportForDownload.reportSuccess(mInfo);
		updateState(15);
	}

	/**
	 * 下载错误
	 */
	void postError(final int er) {
		Log.e("DebugTracer", "errorCode:" + er);
		mState.setErrorCode(er);
		fillCdnData();
		// Each error increments errorCount, which is saved by the following updateDataBase.
		mInfo.setErrorCount(mInfo.getErrorCount()  + 1 );
		updateDataBase();
		ReportForDownload.reportFailed(er, mInfo);
		updateState(16);
	}

	/**
	 * 下载暂停
	 * 
	 */
	protected void postPause() {
		// The pause is reported even during a delete; only the state change is suppressed.
		ReportForDownload.reportPaused(mInfo);
		if(!requestDelete)
			updateState(14);
	}

	public Info getInfo() {
		return mInfo;
	}

	public State getState() {
		return mState;
	}

	@Override
	public String toString() {
		return mInfo != null ? mInfo.toString() : super.toString();
	}

	@Override
	public boolean equals(Object o) {

		boolean ret = false;
		if (o == null) { // 如果为空，肯定不等
			ret = false;
		} else {
			// Compares task infos; any argument that is not a Task raises ClassCastException.
			Task task = (Task) o;
			ret = mInfo.equals(task.getInfo());
		}
		return ret;
	}

	/**
	 * Returns the task to state 10 with no error code, then saves through update.
	 */
	public void reset() {
		mState.setState(10);
		mState.setErrorCode(0);
		mInfo.setDownState(10);
		update();
	}

	public void setDownloadUrl(String url) {
		this.downloadUrl = url;
	}

	public void setBackupDownloadUrl(String url) {
		this.backupDownloadUrl = url;
	}

}
