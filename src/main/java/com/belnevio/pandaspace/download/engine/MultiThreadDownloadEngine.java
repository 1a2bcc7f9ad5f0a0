/*
 * Downloads one HTTP resource into mSaveDir by splitting it into fixed-size byte ranges that are
 * fetched in parallel, and keeps resumable progress in a serialized side file. start() drives
 * innerStart, which loads or builds a MultiTaskInfo (from the name.md.cfg file or from a size
 * probe), preallocates name.md, queues one SingleThreadTask per unfinished range on
 * sDefaultExecutor and starts one FileWriteTask thread. Range tasks push BufferData chunks into
 * the shared memoryBufferQueue. The writer is the only code that seeks and writes them into the
 * file; it also updates each range's haveDoneSize, feeds Statistics and the observer, and
 * re-serializes the config from time to time. A latch with one count per task blocks the caller
 * until every task ends, and a second one-count latch waits for the writer to drain before the
 * size check and the rename. stop() and delete() cancel through innerStop, and failures with
 * certain error codes rerun the download once against the backup URL.
 */
package com.belnevio.pandaspace.download.engine;

import android.text.TextUtils;
import android.util.SparseArray;

import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.NetTypeUtil;
import com.belnevio.pandaspace.download.bean.CDNInfo;
import com.belnevio.pandaspace.download.mgr.Enviroment;
import com.belnevio.pandaspace.download.mgr.TaskUtil;
import com.belnevio.pandaspace.download.util.DebugConfig;
import com.belnevio.pandaspace.download.util.DebugLog;
import com.belnevio.pandaspace.download.util.FileUtils;
import com.belnevio.pandaspace.download.util.MyDefaultHttpClient;
import com.belnevio.pandaspace.download.util.NewTaskExcutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MultiThreadDownloadEngine implements IDownloadEngine {
	private final static boolean debug = DebugConfig.debug_download;
	private String tag = "";
	private String tagName = "";
	private String mDownloadUrl;
	private String mBackupUrl;
	private String mSaveDir;
	private String mFileName;
	private boolean mRequestCancel = false;
	private HttpResponse mResponse;
	private IEngineObserver mObserver;
	/**
	 * Progress counters. Only the writer's callback advances them, so the reported progress counts
	 * bytes written to disk rather than bytes received.
	 */
	private Statistics statistics = new Statistics();
	/**
	 * 1 means a download is running (see busy()), 2 means paused after a cancel, 3 means start()
	 * ended in an error, and 0 is idle.
	 */
	private int mState = 0;
	/**
	 * Shared by every SingleThreadTask, which produces chunks, and the FileWriteTask, which
	 * consumes them. Both constructors replace this initial queue with a LinkedBlockingQueue.
	 */
	private BlockingQueue<MultiThreadDownloadEngine.BufferData> memoryBufferQueue = new ArrayBlockingQueue(20);
	/**
	 * First holds one count per running range task; innerStart later replaces it with a one-count
	 * latch for the writer's flush.
	 */
	private CountDownLatch mCountDown;
	private FileWriteTask mWriteTask;
	private MultiThreadDownloadEngine.MultiTaskInfo taskInfos;
	/**
	 * Runs the SingleThreadTasks. innerStop reads its executing and waiting lists to cancel them.
	 */
	private NewTaskExcutor sDefaultExecutor = new NewTaskExcutor(sThreadFactory, tag, 5);
	MyDefaultHttpClient mClient;
	private CDNProvider mCdnProvider;
	/**
	 * Holds the primary URL while the backup is in use, so that resetDownloadUrl can restore it on
	 * the next start.
	 */
	private String mCacheUrl;

	/**
	 * tagName joins the file name with this object's hash code, so two engines for the same name
	 * log under different tags. The URL gets spaces encoded as %20, but the CDN provider keeps the
	 * raw URL.
	 */
	public MultiThreadDownloadEngine(String url, String saveDir, String name, IEngineObserver observer) {
		tagName = new StringBuilder(String.valueOf(name)).append("_").append(hashCode()).toString();
		tag = MessageFormat.format("Multi {0}", tagName);
		mSaveDir = saveDir;
		mFileName = name;
		mDownloadUrl = url.replace(" ", "%20");
		mObserver = observer;
		memoryBufferQueue = new LinkedBlockingQueue();
		mCdnProvider = new MultiThreadDownloadEngine.CDNProvider(url);
	}

	/**
	 * An empty or null backupUrl leaves mBackupUrl null, which makes retryDownload rethrow instead
	 * of switching URLs.
	 */
	public MultiThreadDownloadEngine(String url, String backupUrl, String saveDir, String name, IEngineObserver observer) {
		this(url, saveDir, name, observer);

		if (!TextUtils.isEmpty(backupUrl)) {
			mBackupUrl = backupUrl.replace(" ", "%20");
		}

	}

	/**
	 * Restores the primary URL first, because a previous run may have left mDownloadUrl pointing
	 * at the backup.
	 */
	private void excuteStart() throws Exception {
		resetDownloadUrl();

		try {
			innerStart();
		} catch (Exception ex) {
			retryDownload(ex);
		}

	}

	/**
	 * Switches to the backup only for error codes -407 and -406 and only while a backup is still
	 * set. switchDownloadUrl clears mBackupUrl, so a second failure on the backup is rethrown
	 * rather than retried again.
	 */
	private void retryDownload(Exception ex) throws Exception {
		if (ex != null) {
			LogUtil.d("NewIPDownload", new StringBuilder("出现下载异常：").append(ex.toString()).toString());
		}

		if (TextUtils.isEmpty(mBackupUrl)) {
			LogUtil.i("NewIPDownload", "无备份地址");
			throw ex;
		}

		// TaskUtil maps the exception to the same integer codes that are reported through
		// mObserver.onError.
		int excptionCode = TaskUtil.getErrorCode(ex);
		switch (excptionCode) {
		case -407:
		case -406:
			LogUtil.d("NewIPDownload", new StringBuilder("使用备份地址开始下载：").append(mBackupUrl).toString());
			switchDownloadUrl();
			innerStart();
			break;
		default:
			throw ex;
		}
	}

	private void resetDownloadUrl() {
		if (!TextUtils.isEmpty(mCacheUrl)) {
			mDownloadUrl = mCacheUrl;
			mCacheUrl = null;
		}
	}

	/**
	 * After this call mBackupUrl is null for the rest of this engine's life, so later starts can
	 * only use the primary URL.
	 */
	private void switchDownloadUrl() {
		mCacheUrl = mDownloadUrl;
		mDownloadUrl = mBackupUrl;
		mBackupUrl = null;
	}

	/**
	 * tryChangeState(1) refuses a second start while the state is already 1, so concurrent callers
	 * only log a warning. The work runs on the calling thread, which blocks until the download
	 * finishes, fails or is cancelled.
	 */
	public void start() throws Exception {
		if (!tryChangeState(1)) {
			if (debug) {
				DebugLog.traceWarn(tag, "正在下载");
			}
		} else {
			if (debug) {
				DebugLog.traceInfo(tag, "开始任务");
			}
			try {
				excuteStart();
			} catch (Exception e) {
				if (debug) {
					DebugLog.traceError(tag, e);
				}
				// State 3 marks the error. The finally block below only resets state 1, so this
				// value survives it.
				this.mState = 3;
				this.mObserver.onError(TaskUtil.getErrorCode(e));
				if (debug) {
					DebugLog.traceInfo(tag, "通知错误");
				}
			} finally {
				// Draining the latch releases any thread still waiting in innerStart, for example
				// after an exception escaped between task submission and the await.
				if (this.mCountDown != null) {
					while (this.mCountDown.getCount() > 0L) {
						this.mCountDown.countDown();
					}
				}
				reset();
				if ((this.mWriteTask != null) && (this.mWriteTask.isBusy())) {
					this.mWriteTask.stop();
				}
				// A normal or cancelled run returns to idle (0). An error (3) is left as it is.
				if (this.mState == 1) {
					this.mState = 0;
				}

			}

			// A cancel is reported as a pause only after all cleanup is done; the flag is cleared
			// so the next start() begins fresh.
			if (this.mRequestCancel) {
				this.mState = 2;
				this.mRequestCancel = false;
				this.mObserver.onPaused();
				if (debug) {
					DebugLog.traceInfo(tag, "通知暂停");
				}
			}
			if (debug) {
				DebugLog.traceInfo(tag, "任务结束");
			}
		}
	}

	/**
	 * Sets the cancel flag before innerStop, so code in innerStart that wakes from the latch or
	 * fails on a closed connection treats the wake-up as a cancel instead of an error.
	 */
	public void stop() {
		if (this.mState != 2) {
			this.mRequestCancel = true;
			innerStop();
		} else if (debug) {
			DebugLog.traceWarn(tag, "已暂停");
		}
	}

	/**
	 * Both the progress config (.md.cfg) and the partial data file (.md) are removed, so a later
	 * start downloads from scratch. With false nothing happens, not even a stop.
	 */
	public void delete(boolean removeTempFile) {
		if (removeTempFile) {
			innerStop();
			new File(mSaveDir, new StringBuilder(String.valueOf(this.mFileName)).append(".md.cfg").toString()).delete();
			new File(mSaveDir, new StringBuilder(String.valueOf(this.mFileName)).append(".md").toString()).delete();
		}
	}

	public boolean busy() {
		return this.mState == 1;
	}

	private void reset() {
		this.statistics.reset();
		this.memoryBufferQueue.clear();
	}

	/**
	 * Returns false without changing anything when the state already equals the requested value.
	 */
	private boolean tryChangeState(int state) {
		if (this.mState == state)
			return false;
		this.mState = state;
		return true;
	}

	/**
	 * Stops the running range tasks, counts the latch down for tasks that were still queued (they
	 * never report a state), interrupts the writer and shuts down the size-probe client, so a
	 * thread blocked in innerStart can resume.
	 */
	private boolean innerStop() {
		// Both lists are fetched before clear() so the tasks can still be stopped and counted
		// after the executor forgets them.
		ArrayList remainTask = this.sDefaultExecutor.fetchExecutingTask();
		ArrayList waitingTask = this.sDefaultExecutor.fetchWaitingTask();
		this.sDefaultExecutor.clear();
		Iterator i = remainTask.iterator();

		while (i.hasNext()) {
			Object next = i.next();
			if ((next instanceof SingleThreadTask)) {
				SingleThreadTask d = (SingleThreadTask) next;
				d.stop();
			}
		}
		// release the latch for tasks that never got to run
		for (int remaining = waitingTask.size(); remaining > 0; remaining--) {
			this.mCountDown.countDown();
		}

		if ((this.mWriteTask != null) && (this.mWriteTask.isBusy())) {
			this.mWriteTask.stop();

		}

		// mClient is non-null only while fetchFileSize is running, so this aborts a size probe in
		// progress.
		if (this.mClient != null) {
			this.mClient.getConnectionManager().shutdown();
		}
		return true;
	}

	/**
	 * Runs one full download attempt. It resumes from name.md.cfg when that file deserializes, and
	 * otherwise probes the size and builds fresh ranges. Early returns after an onError call end
	 * the attempt without an exception, so start() does not report a second error.
	 */
	private void innerStart() throws Exception {
		reset();
		this.mObserver.onStartConnectServer();

		File cfgFile = new File(mSaveDir, new StringBuilder(String.valueOf(mFileName)).append(".md.cfg").toString());
		File tmpFile = new File(mSaveDir, new StringBuilder(String.valueOf(mFileName)).append(".md").toString());

		// Cleared so that a config left over from an earlier attempt on this engine cannot be
		// reused.
		this.taskInfos = null;
		if (FileUtils.exist(cfgFile)) {
			if (debug) {
				DebugLog.trace(tag, "读取配置");
			}
			this.taskInfos = readConfigInfo(cfgFile);
			// An unreadable config makes the partial data useless, so both files are deleted and
			// the download starts from byte 0.
			if (this.taskInfos == null) {
				cfgFile.delete();
				tmpFile.delete();
			}

		}

		if (this.taskInfos == null) {
			long fileSize = 0L;
			if (debug) {
				DebugLog.trace(tag, "获取网络大小");
			}
			// The probe client is shut down here as well because fetchFileSize can throw before it
			// gets to clean up.
			try {
				fileSize = fetchFileSize(this.mDownloadUrl);
			} catch (Exception ex) {
				if (this.mClient != null) {
					this.mClient.getConnectionManager().shutdown();
					this.mClient = null;
				}
				// When innerStop aborted the probe, the resulting exception is expected and the
				// attempt simply ends quietly.
				if (!this.mRequestCancel) {
					throw ex;
				}
				return;
			}

			// fetchFileSize returns -1 when the server gives no usable length (no 206 response on
			// WAP, no 200 or no Content-Length otherwise), and that is reported as -409.
			if (fileSize <= 0L) {
				this.mObserver.onError(-409);
				return;
			}

			if (debug) {
				DebugLog.trace(tag, "初始化配置数据");
			}
			// Splits the file into ranges of 5,242,880 bytes each, plus a shorter final range; see
			// dispatchTask.
			this.taskInfos = dispatchTask(fileSize, 5242880L);
			boolean result = FileUtils.createFile(cfgFile);
			if (!result) {
				this.mObserver.onError(-3);
				return;
			}

			writeConfigInfo(cfgFile, this.taskInfos);
		}

		if (debug) {
			DebugLog.trace(tag, this.taskInfos.toString());
		}
		// A cancel that arrives during the probe or the config write stops the attempt before any
		// file is created.
		if (this.mRequestCancel) {
			return;
		}
		long totalSize = this.taskInfos.totalSize;
		ArrayList tasks = this.taskInfos.list;
		// preDone is the sum of every range's saved haveDoneSize; it seeds Statistics and the
		// disk-space check.
		long preDone = calculateDoneSize(tasks);

		// The free-space check and the preallocation run only when the data file is missing. If
		// getAvailableSpace throws, the check is skipped and the file is still created.
		if (!FileUtils.exist(tmpFile)) {
			long diskSize = 0L;
			boolean isWrong = false;
			try {
				diskSize = FileUtils.getAvailableSpace(tmpFile.getParent());
			} catch (Exception e) {
				isWrong = true;
			}

			if ((!isWrong) && (!TaskUtil.checkAvailableSpace(totalSize, preDone, diskSize))) {
				this.mObserver.onError(-14);
				return;
			}

			// Preallocating to totalSize lets the writer seek to any range offset in any order.
			FileUtils.createEmptyFile(tmpFile, totalSize);
		}
		// done starts at preDone, so progress percentages include bytes saved by earlier sessions,
		// while read and speed count only this session.
		this.statistics.init(preDone, totalSize);
		MultiThreadDownloadEngine.CountDownCallback callback = new CountDownCallback();
		ArrayList taskList = new ArrayList();
		Iterator iterator = tasks.iterator();

		while (iterator.hasNext()) {
			MultiThreadDownloadEngine.SingleTaskInfo info = (MultiThreadDownloadEngine.SingleTaskInfo) iterator.next();
			boolean isChecked = false;
			// A range whose saved bytes cover its whole length (endPos - beginPos) gets no task
			// and no latch count.
			if (info.haveDoneSize >= info.endPos - info.beginPos) {
				isChecked = true;
			}
			if (!isChecked) {
				MultiThreadDownloadEngine.SingleThreadTask steart = new MultiThreadDownloadEngine.SingleThreadTask(info.taskId, this.mDownloadUrl, info.beginPos, info.endPos,
						info.haveDoneSize, this.memoryBufferQueue, this.tagName);
				steart.setCallback(callback);
				taskList.add(steart);
			} else if (debug) {
				DebugLog.trace(tag, info.toString());
			}

		}

		int taskCount = taskList.size();
		if (debug) {
			DebugLog.trace(tag, MessageFormat.format("共{0}，已完成{1}，合计任务{2}", new Object[] { Long.valueOf(totalSize), Long.valueOf(preDone), Integer.valueOf(taskCount) }));
		}
		// The latch has one count per created task. If every range is already done, the count is 0
		// and await returns at once.
		this.mCountDown = new CountDownLatch(taskCount);
		callback.setCountDownLatch(this.mCountDown);

		this.statistics.start();
		// The writer receives the same MultiTaskInfo object, so its haveDoneSize updates are what
		// calculateDoneSize reads after the wait.
		this.mWriteTask = new FileWriteTask(tmpFile.getAbsolutePath(), this.memoryBufferQueue, this.taskInfos, cfgFile);
		this.mWriteTask.setCallback(new SingleTaskCallback(this.mObserver, this.statistics));

		// The writer runs on its own thread from the factory, outside the executor, so innerStop's
		// executor lists never contain it.
		this.sThreadFactory.newThread(this.mWriteTask).start();

		Iterator i = taskList.iterator();

		while (i.hasNext()) {
			MultiThreadDownloadEngine.SingleThreadTask d = (MultiThreadDownloadEngine.SingleThreadTask) i.next();
			this.sDefaultExecutor.add(d);
		}
		try {
			DebugLog.trace(tag, "wait..");
			// Returns once each task has reported state 2, 3 or 4 through CountDownCallback, or
			// once innerStop or start() has drained the count.
			this.mCountDown.await();
			DebugLog.trace(tag, "continu..");
		} catch (InterruptedException e) {
		}
		// CDN statistics come from the first task only, combined with the session-wide speed and
		// byte count.
		if (taskCount > 0) {
			MultiThreadDownloadEngine.SingleThreadTask d = (MultiThreadDownloadEngine.SingleThreadTask) taskList.get(0);
			if (d != null) {
				initCdnInfo(d);
			}

		}

		// On cancel the writer is not flushed here; start() stops it in its finally block.
		if (this.mRequestCancel) {
			return;
		}
		// wait until the writer has drained the buffer queue
		this.mCountDown = new CountDownLatch(1);
		// flush interrupts the writer's blocking take, so it switches to polling whatever is left
		// in the queue and counts this latch down after its last config write.
		this.mWriteTask.flush(this.mCountDown);
		try {
			this.mCountDown.await();
		} catch (InterruptedException e) {
		}

		boolean hasError = false;
		Exception eror = null;

		i = taskList.iterator();

		// Only the first failing task's exception is kept and passed on.
		while (i.hasNext()) {
			MultiThreadDownloadEngine.SingleThreadTask d = (MultiThreadDownloadEngine.SingleThreadTask) i.next();
			if (d.isError()) {
				hasError = true;
				eror = d.getException();
				break;
			}
		}

		if (debug) {
			DebugLog.trace(tag, MessageFormat.format("任务结束，共{0}，已完成{1}", new Object[] { Long.valueOf(this.statistics.total), Long.valueOf(this.statistics.done) }));
		}
		// An error goes through retryDownload, which may rerun innerStart on the backup URL or
		// rethrow the exception to start().
		if ((this.mRequestCancel) || (hasError)) {
			retryDownload(eror);
			return;
		}
		// The config is deleted before the size check, so a mismatch below leaves name.md with no
		// ranges to resume from.
		cfgFile.delete();
		long total = calculateDoneSize(tasks);
		// Compares the file size against the bytes the writer actually recorded; for example,
		// 12,000,000 expected against 11,999,000 written reports -19.
		if (totalSize != total) {
			if (DebugConfig.debug_task_error) {
				DebugLog.traceError(tag, MessageFormat.format("网络读写错误：{0}\n文件大小:{1}\n下载后文件大小：{2}", new Object[] { this.mDownloadUrl, Long.valueOf(totalSize), Long.valueOf(total) }));
			}

			this.mObserver.onError(-19);
			return;
		}

		if (debug) {
			DebugLog.traceInfo(tag, "通知成功");
		}
		File dest = new File(this.mSaveDir, this.mFileName);
		// The final file takes the plain name only after every byte has been written and counted.
		if (!tmpFile.renameTo(dest)) {
			throw new IOException("rename failed");
		}
		this.mObserver.onSuccess();
	}

	/**
	 * Times come from the first task's request timer. setEnd receives the elapsed response time,
	 * which CDNProvider stores as responseTime.
	 */
	private void initCdnInfo(MultiThreadDownloadEngine.SingleThreadTask singleThreadTask) {
		this.mCdnProvider.setResp(singleThreadTask.response);
		this.mCdnProvider.setSpeed(this.statistics.speed);
		this.mCdnProvider.setErrorCode(singleThreadTask.errorCode);
		this.mCdnProvider.setSize(this.statistics.read);
		this.mCdnProvider.setStart(singleThreadTask.cdnProvider.begin);
		this.mCdnProvider.setEnd(singleThreadTask.cdnProvider.responseTime);
		this.mCdnProvider.setHostIP(singleThreadTask.getHostIP());
	}

	/**
	 * Sums haveDoneSize over the ranges; an empty list gives 0.
	 */
	public static long calculateDoneSize(ArrayList<MultiThreadDownloadEngine.SingleTaskInfo> tasks) {
		long total = 0L;
		Iterator iterator = tasks.iterator();

		while (iterator.hasNext()) {
			MultiThreadDownloadEngine.SingleTaskInfo single = (MultiThreadDownloadEngine.SingleTaskInfo) iterator.next();
			total += single.haveDoneSize;
		}

		return total;
	}

	/**
	 * The client is kept in mClient during the probe so innerStop can shut it down from another
	 * thread. Both timeouts are 10,000 ms.
	 */
	private long fetchFileSize(String url) throws ClientProtocolException, IOException, InterruptedException {
		long fileSize = -1L;
		this.mClient = new MyDefaultHttpClient();
		HttpParams params = this.mClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		// On WAP networks a ranged GET is used, and the size is read from the 206 response's range
		// information. Any other status leaves fileSize at -1.
		if (NetTypeUtil.isWap(Enviroment.context)) {
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("RANGE", "bytes=0-16384");
			TaskUtil.trySetProxy(this.mClient);
			this.mResponse = this.mClient.execute(httpGet);
			int code = this.mResponse.getStatusLine().getStatusCode();
			if (206 == code)
				fileSize = TaskUtil.getRangeContentSize(this.mResponse);
			else if (debug) {
				DebugLog.traceError(tag, new StringBuilder("服务端不支持断线续传：").append(code).toString());
			}
		} else {
			// Otherwise a HEAD request is sent, and the size is taken from Content-Length on a
			// 200. A missing header or any other status leaves -1.
			HttpHead httpHead = new HttpHead(url);
			this.mResponse = this.mClient.execute(httpHead);
			int code = this.mResponse.getStatusLine().getStatusCode();

			if (200 == code) {
				Header contentHeader = this.mResponse.getFirstHeader("Content-Length");
				if (contentHeader != null)
					fileSize = Long.parseLong(contentHeader.getValue());
				else if (debug) {
					DebugLog.traceError(tag, "服务端无法获取到下载");
				}

			}

		}

		// The probe's host address and response are recorded for CDN reporting before the client
		// is shut down.
		this.mCdnProvider.setHostIP(this.mClient.getIPAddress());
		this.mCdnProvider.setResp(this.mResponse);

		this.mClient.getConnectionManager().shutdown();
		this.mClient = null;
		return fileSize;
	}

	/**
	 * Returns null on any failure, whether the file is missing or unreadable, the stream is
	 * corrupt, or the class does not match. innerStart treats null as "start over".
	 */
	public static MultiThreadDownloadEngine.MultiTaskInfo readConfigInfo(File file) {
		MultiThreadDownloadEngine.MultiTaskInfo info = null;
		ObjectInputStream in = null;
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			in = new ObjectInputStream(fileIn);
			info = (MultiThreadDownloadEngine.MultiTaskInfo) in.readObject();
		} catch (Exception e) {
			DebugLog.traceError("Multi", e);
		} finally {
			// Closing the object stream also closes the file stream beneath it, so the file stream
			// is closed directly only when the object stream was never created.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return info;
	}

	/**
	 * Errors are logged and not thrown, so the writer thread keeps writing data even when a config
	 * save fails.
	 */
	public static void writeConfigInfo(File file, MultiThreadDownloadEngine.MultiTaskInfo info) {
		ObjectOutputStream output = null;
		try {
			output = new ObjectOutputStream(new FileOutputStream(file));
			output.writeObject(info);
		} catch (Exception e) {
			DebugLog.traceError("Multi", e);
		} finally {
			if (output != null)
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Splits fileSize into consecutive half-open ranges [beginPos, endPos) of minPerTask bytes
	 * each, the last range taking the remainder, with task ids from 1 upward. For example,
	 * 12,000,000 bytes with 5,242,880 per task gives [0,5242880), [5242880,10485760) and
	 * [10485760,12000000). A size of 0 or less returns an empty list.
	 */
	private MultiThreadDownloadEngine.MultiTaskInfo dispatchTask(long fileSize, long minPerTask) {
		MultiThreadDownloadEngine.MultiTaskInfo info = new MultiThreadDownloadEngine.MultiTaskInfo();
		AtomicInteger count = new AtomicInteger(0);
		boolean needContinue = true;

		long continue_pos = 0L;

		long fatory = minPerTask;
		long remain = fileSize;
		info.totalSize = fileSize;
		info.blockSize = fatory;
		long expectSize;
		// The first range's size is the block size, or the whole file when the file is no larger
		// than one block.
		if (fileSize > fatory) {
			expectSize = fatory;
			remain -= fatory;
		} else {
			if (fileSize > 0L) {
				expectSize = fileSize;

			} else {
				return info;
			}
		}

		// split the file into consecutive blocks of at most minPerTask bytes
		do {
			MultiThreadDownloadEngine.SingleTaskInfo data = new MultiThreadDownloadEngine.SingleTaskInfo();
			data.taskId = count.incrementAndGet();
			data.beginPos = continue_pos;
			data.endPos = (continue_pos + expectSize);
			data.haveDoneSize = 0L;
			info.list.add(data);
			// remain is recomputed from the range just added, so it counts the bytes past that
			// range's end.
			remain = fileSize - (continue_pos + expectSize);
			if (remain >= fatory) {
				expectSize = fatory;
				continue_pos += fatory;
			} else if (remain > 0L) {
				// The final short range starts where the previous range ended (fileSize - remain)
				// and covers exactly the remainder.
				continue_pos = fileSize - remain;
				expectSize = remain;
			} else {
				needContinue = false;
			}

		} while (needContinue);

		return info;
	}

	public ICdnProvider getCdnProvider() {
		return this.mCdnProvider;
	}

	/**
	 * Serialized into the config file. haveDoneSize is the number of bytes written from beginPos
	 * onward, and endPos is exclusive.
	 */
	public static final class SingleTaskInfo implements Serializable {
		public int taskId;
		public long beginPos;
		public long endPos;
		public long haveDoneSize;

		public String toString() {
			return "SingleTaskInfo [taskId=" + this.taskId + ", beginPos=" + this.beginPos + ", endPos=" + this.endPos + ", haveDoneSize=" + this.haveDoneSize + "]";
		}
	}

	/**
	 * The root object of name.md.cfg: the total size, the block size used by dispatchTask, and one
	 * SingleTaskInfo per range.
	 */
	public static final class MultiTaskInfo implements Serializable {
		public long totalSize = 0L;
		public long blockSize = 0L;
		public ArrayList<MultiThreadDownloadEngine.SingleTaskInfo> list = new ArrayList();

		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("MultiTaskInfo [totalSize=" + this.totalSize + ", blockSize=" + this.blockSize + "]\n");
			Iterator iterator = this.list.iterator();

			while (iterator.hasNext()) {
				MultiThreadDownloadEngine.SingleTaskInfo info = (MultiThreadDownloadEngine.SingleTaskInfo) iterator.next();
				buffer.append("info:" + info.beginPos + "_" + info.endPos + ":" + info.haveDoneSize);
				buffer.append("\n");
			}
			return buffer.toString();
		}
	}

	/**
	 * Collects timing, speed, size, host and response data and turns them into a CDNInfo through
	 * TaskUtil.createCDN. The engine keeps one for the whole download, and each range task has its
	 * own for request timing.
	 */
	private static final class CDNProvider implements ICdnProvider {
		private long begin;
		private long responseTime;
		private int errorCode;
		private long readBytes;
		private HttpResponse resp;
		private String requestUrl;
		private double speed;
		private String hostIP;

		public CDNProvider(String url) {
			this.requestUrl = url;
		}

		public void setErrorCode(int code) {
			this.errorCode = code;
		}

		public void start() {
			this.begin = System.currentTimeMillis();
		}

		public void end() {
			this.responseTime = (System.currentTimeMillis() - this.begin);
		}

		public void setStart(long start) {
			this.begin = start;
		}

		public void setEnd(long end) {
			this.responseTime = end;
		}

		public void setResp(HttpResponse response) {
			this.resp = response;
		}

		public void setSpeed(double speed) {
			this.speed = speed;
		}

		public void setSize(long readCount) {
			this.readBytes = readCount;
		}

		public CDNInfo getCDN() {
			return TaskUtil.createCDN(this.requestUrl, this.hostIP, this.errorCode, this.begin, this.responseTime, this.readBytes, this.speed, this.resp);
		}

		public void setHostIP(String ip) {
			this.hostIP = ip;
		}
	}

	/**
	 * One chunk bound for the file: len bytes of buffer, written at absolute file offset beginPos,
	 * and credited to range taskId.
	 */
	static final class BufferData {
		int taskId;
		long beginPos;
		byte[] buffer;
		long len;
	}

	/**
	 * The cancel flag is passed to CoreSteamWriter as its ITransmitControl and is also checked by
	 * the task's progress callback.
	 */
	static final class Transport implements CoreSteamWriter.ITransmitControl {
		private boolean cancel = false;

		private Transport() {
		}

		public boolean cancel() {
			return this.cancel;
		}

		public void requestCancel() {
			this.cancel = true;
		}
	}

	/**
	 * Fetches one byte range with ranged GET requests and hands each received chunk to the shared
	 * queue. It never writes the file itself.
	 */
	static final class SingleThreadTask implements Runnable {
		private MyDefaultHttpClient client;
		private String range = "";
		private long rangeBegin;
		private long rangeEnd;
		private int state = 0;
		private int errorCode;
		Exception exception;
		MultiThreadDownloadEngine.Transport control = new MultiThreadDownloadEngine.Transport();
		long curBeginPos;
		long curDone = 0L;
		ITaskCallback callback;
		int taskId;
		final long expectSize;
		private final long endPos;
		private final long beginPos;
		private final long preDone;
		private final String downloadUrl;
		private HttpResponse response = null;
		private String tag;
		private String hostIP;
		private MultiThreadDownloadEngine.CDNProvider cdnProvider;
		BlockingQueue<MultiThreadDownloadEngine.BufferData> bufferQueue;
		/**
		 * Results of checkRange: 0 when the range is fully fetched, 1 when bytes remain, and -1
		 * when the range is inverted.
		 */
		private final int CHECK_DONE = 0;
		private final int CHECK__CONTINU = 1;
		private final int CHECK_ERROR = -1;

		/**
		 * curBeginPos skips the bytes saved by earlier sessions, so the first request resumes
		 * where the config left off.
		 */
		public SingleThreadTask(int taskId, String downloadUrl, long beginPos, long endPos, long preDone, BlockingQueue<MultiThreadDownloadEngine.BufferData> bufferQueue, String tagName) {
			this.tag = MessageFormat.format("Single \t{0}", tagName);
			this.taskId = taskId;
			this.downloadUrl = downloadUrl;
			this.beginPos = beginPos;
			this.endPos = endPos;
			this.preDone = preDone;
			this.expectSize = (this.endPos - this.beginPos);
			// For example, beginPos 5,242,880 with preDone 1,000 gives curBeginPos 5,243,880 and a
			// first range header of bytes=5243880-10485759 for endPos 10,485,760.
			this.curBeginPos = (this.beginPos + preDone);
			this.bufferQueue = bufferQueue;
			this.cdnProvider = new MultiThreadDownloadEngine.CDNProvider(downloadUrl);
		}

		public Exception getException() {
			return this.exception;
		}

		public void run() {
			start();
		}

		/**
		 * The HTTP range end is inclusive, hence endPos - 1. curDone moves the start forward after
		 * partial reads.
		 */
		final void initRange() {
			this.rangeBegin = (this.curBeginPos + this.curDone);
			this.rangeEnd = (this.endPos - 1L);
			this.range = ("bytes=" + String.valueOf(this.rangeBegin) + "-" + String.valueOf(this.rangeEnd));
		}

		/**
		 * Acts only while the task is running (state 1). Shutting down the connection manager
		 * unblocks a pending request or read, and download() treats the resulting IOException as a
		 * cancel.
		 */
		public void stop() {
			if (this.state == 1) {
				this.control.requestCancel();
				if (MultiThreadDownloadEngine.debug) {
					DebugLog.trace(this.tag, MessageFormat.format("请求任务：ID({0})", new Object[] { Integer.valueOf(this.taskId) }));
				}
				if (this.client != null)
					this.client.getConnectionManager().shutdown();
			}
		}

		private void printInfo() {
			if (MultiThreadDownloadEngine.debug) {
				long done = this.curDone + this.preDone;
				long left = this.expectSize - done;
				DebugLog.traceInfo(this.tag, MessageFormat.format("REQUEST RANGE({0}),DONE({1}),LEFT({2})", new Object[] { this.range, Long.valueOf(done), Long.valueOf(left) }));
			}
		}

		/**
		 * True while the bytes from earlier sessions plus this session are fewer than the range
		 * length.
		 */
		private boolean needContinuDownload() {
			long done = this.curDone + this.preDone;

			boolean needContinu = this.expectSize - done > 0L;

			return needContinu;
		}

		/**
		 * rangeEnd - rangeBegin equals -1 exactly when the range is finished; for example, endPos
		 * 100 with 100 bytes done gives 99 - 100 = -1. Anything lower is an error.
		 */
		private int checkRange() {
			long re = this.rangeEnd - this.rangeBegin;
			int result = CHECK_ERROR;
			if (re == -1L)
				result = CHECK_DONE;
			else if (re >= 0L) {
				result = CHECK__CONTINU;
			}

			return result;
		}

		/**
		 * Sends one ranged GET and streams its body into the queue. If the connection ends before
		 * the range is complete, it calls itself again with a fresh range.
		 */
		public void download() throws IOException, InterruptedException {
			int rangeCheck = checkRange();
			switch (rangeCheck) {
			case CHECK_ERROR:
				this.errorCode = -19;
				notifyStateChanged(3);
				return;
			case CHECK_DONE:
				return;
			}

			HttpGet httpGet = new HttpGet(this.downloadUrl);
			httpGet.addHeader("RANGE", this.range);
			if (MultiThreadDownloadEngine.debug) {
				DebugLog.trace(this.tag, MessageFormat.format("开始下载：ID({0})", new Object[] { Integer.valueOf(this.taskId) }));
			}
			this.cdnProvider.start();
			try {
				this.response = this.client.execute(httpGet);
			} catch (IOException ex) {
				this.cdnProvider.end();
				if (!this.control.cancel()) {
					throw ex;
				}

				return;
			}
			this.cdnProvider.end();
			// A bad status sets state 3 with -409 and returns normally, so start() does not also
			// report state 4.
			if (this.response != null) {
				int statusCode = this.response.getStatusLine().getStatusCode();
				boolean checkResult = checkResponseCode(statusCode);
				if (!checkResult) {
					this.errorCode = -409;
					notifyStateChanged(3);
					return;
				}
				Header header = this.response.getFirstHeader("Content-Range");
				if (header != null) {
					DebugLog.trace(this.tag, MessageFormat.format("Content-Range({0})", new Object[] { header.toString() }));
				} else {
					DebugLog.traceError(this.tag, "没有返回对应的Content-Range");
				}
			}

			CoreSteamWriter writer = new CoreSteamWriter();

			// Each chunk is given a queue entry at its absolute file offset. The offset is
			// computed before curDone grows, so consecutive chunks land back to back.
			writer.transmit(this.response.getEntity().getContent(), new CoreSteamWriter.ITransmitCallback() {
				public void progress(byte[] buffer, int done, int onceValue) {
					if (!MultiThreadDownloadEngine.SingleThreadTask.this.control.cancel()) {
						long beginP = MultiThreadDownloadEngine.SingleThreadTask.this.curBeginPos + MultiThreadDownloadEngine.SingleThreadTask.this.curDone;
						MultiThreadDownloadEngine.BufferData data = new MultiThreadDownloadEngine.BufferData();
						data.taskId = MultiThreadDownloadEngine.SingleThreadTask.this.taskId;
						data.beginPos = beginP;
						// The chunk gets its own copy, because the writer consumes it later on
						// another thread.
						data.buffer = TaskUtil.copyOf(buffer, onceValue);
						data.len = onceValue;
						MultiThreadDownloadEngine.SingleThreadTask.this.curDone += onceValue;
						try {
							MultiThreadDownloadEngine.SingleThreadTask.this.bufferQueue.put(data);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						MultiThreadDownloadEngine.SingleThreadTask.this.callback.onProgressUpdate(onceValue, done, MultiThreadDownloadEngine.SingleThreadTask.this.expectSize);
					}
				}
			}, this.control);
			// A cancelled transfer returns without another request, which leaves the remaining
			// bytes for the next session.
			if (this.control.cancel)
				return;
			// A body that ended early, for example after a server timeout, leads to a new request
			// starting at the first missing byte.
			if (needContinuDownload()) {
				initRange();
				download();
			}

		}

		private boolean checkResponseCode(int statusCode) {
			// 206 is accepted, and 200 only when its full body is exactly the requested range.
			return (statusCode == 206) || ((statusCode == 200) && (this.rangeBegin == 0L) && (this.response.getEntity() != null)
					&& (this.response.getEntity().getContentLength() == this.rangeEnd + 1L));
		}

		public boolean isError() {
			return this.state == 3;
		}

		public String getHostIP() {
			if (this.client != null)
				this.hostIP = this.client.getIPAddress();
			else {
				this.hostIP = "";
			}

			return this.hostIP;
		}

		private void notifyStateChanged(int state) {
			this.state = state;
			this.callback.onStateChanged(state);
			switch (state) {
			case 3:
			case 4:
				printInfo();
				break;
			}
		}

		/**
		 * Reports state 1, runs the download through RetryHandler, and ends in either state 3 or
		 * state 4. The latch callback counts down on either, and the client is always shut down.
		 */
		public void start() {
			notifyStateChanged(1);

			boolean isComplete = false;
			try {
				initConnect();
				// initRange runs inside the retried block, so each attempt resumes from the
				// current curDone instead of from the range start.
				RetryHandler.retry(new RetryHandler.IRetryEvent() {
					public HttpResponse excute() throws Exception {
						MultiThreadDownloadEngine.SingleThreadTask.this.initRange();
						MultiThreadDownloadEngine.SingleThreadTask.this.download();
						return null;
					}
				});
			} catch (Exception e) {
				isComplete = true;
				this.exception = e;
				this.errorCode = TaskUtil.getErrorCode(e);
				DebugLog.traceError(this.tag, e);
				notifyStateChanged(3);
			} finally {
				// A task that already reported 3 from download() is not reported again as 4, which
				// keeps the latch from being counted down a second time for it.
				if (!isComplete && this.state != 3)
					notifyStateChanged(4);
				if (this.client != null)
					this.client.getConnectionManager().shutdown();
			}
		}

		private void initConnect() {
			this.client = new MyDefaultHttpClient();
			HttpParams params = this.client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			TaskUtil.trySetProxy(this.client);
		}

		public void setCallback(ITaskCallback back) {
			this.callback = back;
		}
	}

	/**
	 * The writer's callback. It extends CountDownCallback but never gets a latch, and the writer
	 * only reports states 0 and 1, so it never counts down.
	 */
	private static final class SingleTaskCallback extends CountDownCallback implements MultiThreadDownloadEngine.ITaskCallback {
		private IEngineObserver observer;
		private MultiThreadDownloadEngine.Statistics statistics;

		SingleTaskCallback(IEngineObserver obs, MultiThreadDownloadEngine.Statistics statistics) {
			this.observer = obs;
			this.statistics = statistics;
		}

		/**
		 * Called once for each chunk written to disk; done and total are taken from Statistics,
		 * not from the arguments.
		 */
		public void onProgressUpdate(long onceValue, long done, long total) {
			this.statistics.increment(onceValue);
			this.observer.onDownloading(this.statistics.total, this.statistics.done, this.statistics.speed);
		}
	}

	/**
	 * Progress and speed for one download attempt. It is touched from the writer thread through
	 * the callback and reset by the engine.
	 */
	private static final class Statistics {
		public long total;
		public long read;
		public long done;
		public double speed;
		private CoreSteamWriter.SpeedHelper calculator = new CoreSteamWriter.SpeedHelper();

		/**
		 * Called once per attempt, before the writer starts; done begins at the bytes already
		 * saved.
		 */
		void init(long done, long total) {
			this.done = done;
			this.total = total;
			this.speed = 0.0D;
			this.read = 0L;
		}

		public void reset() {
			this.speed = 0.0D;
			this.done = 0L;
			this.read = 0L;
		}

		/**
		 * read counts only this session's bytes, and speed is derived from read, so resumed bytes
		 * do not inflate it.
		 */
		public void increment(long value) {
			this.read += value;
			this.done += value;
			this.speed = this.calculator.calculate(this.read);
		}

		public void start() {
			this.calculator.start();
		}
	}

	/**
	 * The single consumer of the chunk queue. It writes each chunk at its offset in the data file
	 * and records progress in the shared MultiTaskInfo.
	 */
	private static final class FileWriteTask implements Runnable {
		private String filePath;
		private BlockingQueue<MultiThreadDownloadEngine.BufferData> buffer;
		ITaskCallback callback;
		private Thread currentThread = null;
		private int state = 0;
		private volatile boolean requestFlush = false;
		private volatile CountDownLatch countDown;
		private MultiThreadDownloadEngine.MultiTaskInfo taskInfos;
		private File infoFile;
		/**
		 * Maps taskId to the same SingleTaskInfo objects held in taskInfos, so updating an entry
		 * here changes what writeConfigInfo serializes.
		 */
		SparseArray<MultiThreadDownloadEngine.SingleTaskInfo> array = new SparseArray();

		FileWriteTask(String filePath, BlockingQueue<MultiThreadDownloadEngine.BufferData> buffer, MultiThreadDownloadEngine.MultiTaskInfo taskInfos, File infoFile) {
			this.filePath = filePath;
			this.buffer = buffer;
			this.taskInfos = taskInfos;
			this.infoFile = infoFile;

			Iterator iterator = taskInfos.list.iterator();

			while (iterator.hasNext()) {
				MultiThreadDownloadEngine.SingleTaskInfo info = (MultiThreadDownloadEngine.SingleTaskInfo) iterator.next();
				this.array.append(info.taskId, info);
			}
		}

		public boolean isBusy() {
			return this.state == 1;
		}

		/**
		 * The latch must be stored before the interrupt, because start() counts it down once the
		 * drain loop exits.
		 */
		public void flush(CountDownLatch object) {
			this.countDown = object;
			this.requestFlush = true;
			if (this.currentThread != null)
				this.currentThread.interrupt();
		}

		public void run() {
			if (MultiThreadDownloadEngine.debug) {
				DebugLog.traceInfo("FileWriteTask", "开启读线程");
			}
			this.currentThread = Thread.currentThread();
			start();
			if (MultiThreadDownloadEngine.debug)
				DebugLog.traceInfo("FileWriteTask", "写线程关闭");
		}

		/**
		 * The flush latch is counted down after the state returns to 0, whether the loop ended by
		 * draining, by interruption or by an IOException.
		 */
		public void start() {
			changeTask(1);
			try {
				exc();
			} catch (IOException ie) {
				if (MultiThreadDownloadEngine.debug) {
					DebugLog.trace("FileWriteTask", "读线程异常");
				}
				DebugLog.traceError("DownThreadTask", ie);
			} finally {
				changeTask(0);
			}

			if (this.countDown != null)
				this.countDown.countDown();
		}

		private void changeTask(int value) {
			this.state = value;
			this.callback.onStateChanged(value);
		}

		/**
		 * Stopping also sets requestFlush, so the queued chunks are still written before the loop
		 * exits.
		 */
		public void stop() {
			this.requestFlush = true;
			if (this.currentThread != null)
				this.currentThread.interrupt();
		}

		/**
		 * Blocks on take() until a chunk arrives. Once requestFlush is set, it polls until the
		 * queue is empty and then exits. The config is saved at most about once per second while
		 * running, plus once at the end.
		 */
		void exc() throws IOException {
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(this.filePath, "rw");
				long pre_time = System.currentTimeMillis();

				while (true) {
					MultiThreadDownloadEngine.BufferData data;
					// requestFlush is volatile, so a flag set by the engine thread is seen here on
					// the next pass.
					if (this.requestFlush) {
						// drain what is left, then finish
						data = this.buffer.poll();
						if (data == null) {
							this.requestFlush = false;
							break;
						}
					} else {
						try {
							data = this.buffer.take();
						} catch (InterruptedException e) {
							// An interrupt together with a flush request goes back to the top of
							// the loop to drain; an interrupt alone ends the loop.
							if (this.requestFlush) {
								continue;
							}
							break;
						}

					}

					raf.seek(data.beginPos);
					raf.write(data.buffer, 0, (int) data.len);
					// haveDoneSize grows only after the bytes have been written, so the saved
					// config never claims bytes that are not in the file.
					MultiThreadDownloadEngine.SingleTaskInfo info = this.array.get(data.taskId);
					info.haveDoneSize += data.len;
					if (this.callback != null) {
						this.callback.onProgressUpdate(data.len, 0L, 0L);
					}
					// Saving only after more than 1,000 ms have passed limits serialization, at
					// the cost of losing up to about a second of recorded progress if the process
					// dies.
					long periodTime = System.currentTimeMillis() - pre_time;
					if (periodTime > 1000L) {
						MultiThreadDownloadEngine.writeConfigInfo(this.infoFile, this.taskInfos);
						pre_time = System.currentTimeMillis();
					}
				}
				// The final save records every chunk written, which is the state the next session
				// resumes from.
				MultiThreadDownloadEngine.writeConfigInfo(this.infoFile, this.taskInfos);
			} finally {

				if (raf != null)
					raf.close();
			}
		}

		public void setCallback(ITaskCallback back) {
			this.callback = back;
		}
	}

	/**
	 * Progress and state events from range tasks and the writer. Range tasks report states 1, 3
	 * and 4; the writer reports 1 and 0.
	 */
	static interface ITaskCallback {
		public abstract void onProgressUpdate(long once, long done, long fileSize);

		public abstract void onStateChanged(int state);
	}

	/**
	 * Counts the download latch down on terminal states 2, 3 and 4. Its onProgressUpdate does
	 * nothing, so range tasks' progress does not reach Statistics.
	 */
	private static class CountDownCallback implements MultiThreadDownloadEngine.ITaskCallback {
		CountDownLatch countDown;

		private CountDownCallback() {
		}

		public void setCountDownLatch(CountDownLatch countDown) {
			this.countDown = countDown;
		}

		public void onProgressUpdate(long onceValue, long done, long total) {
		}

		public void onStateChanged(int state) {
			switch (state) {
			case 4:
			case 2:
			case 3:
				if (this.countDown != null)
					this.countDown.countDown();
				break;
			}
		}

	}

	/**
	 * Static and shared by every engine, so thread numbers keep increasing across all downloads in
	 * the process.
	 */
	private final static ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, new StringBuilder("MultiThreadDownloadEngine #").append(mCount.getAndIncrement()).toString());
		}
	};

}
