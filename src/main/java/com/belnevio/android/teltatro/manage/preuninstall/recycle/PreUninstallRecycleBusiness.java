/*
 * Static operations behind the recycle screen: scan the recycle folder for APKs, select or clear
 * all, delete the selected packages, and copy the selected packages back into the system app
 * directory with root shell commands. Each operation changes the caller's data list and selection
 * map in place. Each one reports through OnStateChangedListener, with onDataChanged for per-item
 * progress and onPostExecute when done. Only the scan task is kept in a static field, so a new
 * search or onDestroy cancels the running scan; install tasks are not tracked.
 */
package com.belnevio.android.teltatro.manage.preuninstall.recycle;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.format.Formatter;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.provider.ArchiveInfoProvider;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.ui.IconUtil;
import com.belnevio.android.pandaspace.util.jni.RootUtil;
import com.belnevio.pandaspace.download.util.ApplicationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PreUninstallRecycleBusiness {
	/**
	 * Single scan task shared by all callers; searchRecycle replaces it and onDestroy cancels it.
	 */
	private static AsyncTask<String, PreUninstallRecycleBean, String> mSearchTask;
	
	public static void onDestroy() {
		//界面销毁时取消异步任务
		if(mSearchTask != null && !mSearchTask.isCancelled()) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
	}
	/**
	 * 获取回收站安装包
	 * @param ctx 上下文环境
	 * @param data	数据源
	 * @param l	数据变化接口
	 */
	public static void searchRecycle(final Context ctx, final List<PreUninstallRecycleBean> data, final OnStateChangedListener l) {
		if(ctx == null || data == null) {
			return;
		}
		
		if(mSearchTask != null && !mSearchTask.isCancelled()) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		
		// The beans are read in the background and added to data on the UI thread, which the list
		// shows, so that the list is told of each row before it lays out again.
		mSearchTask = new AsyncTask<String, PreUninstallRecycleBean, String>() {

			@Override
			protected String doInBackground(String... params) {
				String path = SystemConst.PATH_PREUNINSTALL_RECYCLE;
				String[] suffixes = {".apk", ".APK"};
				// Non-recursive listing that matches both letter cases of the extension.
				List<File> list = FileUtil.listFiles(path, suffixes, null, false);
				for(File f : list) {
					// Each file gets its own list so one result is published per file; a file that
					// fails to parse publishes an empty array, which still triggers onDataChanged.
					List<PreUninstallRecycleBean> found = new ArrayList<PreUninstallRecycleBean>();
					constructionBean(ctx, found, f);
					publishProgress(found.toArray(new PreUninstallRecycleBean[0]));
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(PreUninstallRecycleBean... beans) {
				for(PreUninstallRecycleBean bean : beans) {
					data.add(bean);
				}
				if(l != null) {
					l.onDataChanged(null);
				}
			}
			
			protected void onPostExecute(String result) {
				if(l != null) {
					l.onPostExecute();
				}
			};
			
		};
		
		mSearchTask.execute(new String[]{});
	}
	
	/**构造数据源
	 * @param ctx
	 * @param data
	 * @param f
	 */
	private static void constructionBean(Context ctx, List<PreUninstallRecycleBean> data, File f) {
		if(ctx == null || data == null) {
			return;
		}
		
		PreUninstallRecycleBean bean = new PreUninstallRecycleBean();
		//判断应用安装包解析成功则，添加入数据源，否则否决
		PackageInfo pi = ArchiveInfoProvider.getArchiveInfo(ctx, f.getAbsolutePath());
		if(pi != null) {
			try {
				bean.setPackageName(pi.packageName);
				bean.setSoftName(ApplicationUtil.getApplicationName(ctx, f.getAbsolutePath()));
				bean.setPackageSize(Formatter.formatFileSize(ctx, f.length()));
				bean.setIcon(IconUtil.getAppIcon(ctx, f.getAbsolutePath()));
				bean.setApkPath(f.getAbsolutePath());
				
				// Replaces the last extension with .odex: /x/Foo.apk becomes /x/Foo.odex.
				String odexPath = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf(".")) + ".odex";
				File odexFile = new File(odexPath);
				if(odexFile != null && odexFile.exists()) {
					bean.setOdexPath(odexPath);
				}
				data.add(bean);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**全选或取消全选安装包
	 * @param ctx	上下文环境
	 * @param data 数据源
	 * @param selectedData	选中软件集合
	 * @param l	数据变化接口
	 */
	public static void toggleAllPackages(Context ctx, List<PreUninstallRecycleBean> data, 
			Map<String, PreUninstallRecycleBean> selectedData, OnStateChangedListener l) {
		if(ctx == null || data == null || selectedData == null) {
			return;
		}
		
		PreUninstallRecycleBean bean;
		// Toggles by count: with 3 of 3 selected it clears the map; otherwise it adds only the
		// missing paths, so 1 of 3 becomes 3 of 3.
		if(selectedData.size() >= data.size()) {
			selectedData.clear();
		} else {
			for(int i = 0, length = data.size(); i < length; i ++) {
				bean = data.get(i);
				if(!selectedData.containsKey(bean.getApkPath())) {
					selectedData.put(bean.getApkPath(), bean);
				} 
			}
		}
		
		if(l != null) {
			l.onPostExecute();
		}
	}
	
	/**删除已选择安装包
	 * @param ctx	上下文环境
	 * @param data	数据源
	 * @param selectedData	选中数据源集合
	 * @param l	数据变化监听接口
	 */
	public static void deletePackages(Context ctx, List<PreUninstallRecycleBean> data, 
			Map<String, PreUninstallRecycleBean> selectedData, OnStateChangedListener l) {
		if(ctx == null || data == null || selectedData == null) {
			return;
		}
		
		// Deletes both files for each selected bean and removes the bean from data by equals,
		// notifying once per bean; the map is cleared only after the loop, so the iteration is not
		// disturbed.
		for(Map.Entry<String, PreUninstallRecycleBean> entry : selectedData.entrySet()) {
			PreUninstallRecycleBean bean = entry.getValue();
			
			File file = new File(bean.getApkPath());
			if(file != null && file.exists()) {
				file.delete();
			}
			if(bean.getOdexPath() != null) {
				File odexFile = new File(bean.getOdexPath());
				if(odexFile != null && odexFile.exists()) {
					odexFile.delete();
				}
			}
			
			data.remove(bean);
			
			if(l != null) {
				l.onDataChanged(null);
			}
		}
		selectedData.clear();
		
		if(l != null) {
			l.onPostExecute();
		}
		
	}

	/**删除安装包
	 * @param ctx	上下文环境
	 * @param bean	数据源
	 */
	public static void deletePackage(Context ctx, PreUninstallRecycleBean bean) {
		// Unlike deletePackages this has no null checks; bean and its APK path must be non-null,
		// or new File throws.
		File file = new File(bean.getApkPath());
		if(file != null && file.exists()) {
			file.delete();
		}
		
		if(bean.getOdexPath() != null) {
			File odexFile = new File(bean.getOdexPath());
			if(odexFile != null && odexFile.exists()) {
				odexFile.delete();
			}
		}
	}
	
	/**安装已选应用
	 * @param ctx 上下文环境
	 * @param data	数据源
	 * @param selectedData	已选集合
	 * @param l	数据源改变接口
	 */
	public static void installPackages(final Context ctx, final List<PreUninstallRecycleBean> data, final Map<String, PreUninstallRecycleBean> selectedData, 
			final OnStateChangedListener l) {
		if(ctx == null || data == null || selectedData == null) {
			return;
		}
		
		// Installed beans leave data on the UI thread, in onPostExecute, like the search's.
		final List<PreUninstallRecycleBean> installed = new ArrayList<PreUninstallRecycleBean>();
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Runs on the background thread, so onDataChanged here is called off the UI thread
				// with the name of the package being restored.
				for(Iterator<?> it = selectedData.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, PreUninstallRecycleBean> entry = (Map.Entry<String, PreUninstallRecycleBean>)it.next();
					PreUninstallRecycleBean bean = entry.getValue();
					
					String dstDir = PreUninstallRecycleConst.PATH_APK_SYSTEM;
					
					if(l != null) {
						l.onDataChanged(bean.getSoftName());
					}
					
					// The odex copy runs first; if its command returns null or throws, the APK is
					// skipped and the bean stays in data and in the recycle folder.
					if(bean.getOdexPath() != null) {
						File odexFile = new File(bean.getOdexPath());
						if(odexFile != null && odexFile.exists()) {
							try {
								String cmd = constructionCatCMD(bean.getOdexPath(), dstDir + "/" + odexFile.getName());
								String[] ret = RootUtil.RootCommand(ctx, cmd);
								if(ret == null) {
									continue;
								}
							} catch (RootUtil.RootException e) {
								e.printStackTrace();
								continue;
							}
						}
					}
					
					if(bean.getApkPath() != null) {
						File apkFile = new File(bean.getApkPath());
						if(apkFile != null && apkFile.exists()) {
							try {
								// The APK is written under a temporary name and then moved to its
								// final name. The recycle files are deleted and the bean marked
								// installed only after both commands return non-null.
								String dstPath = dstDir + apkFile.getName();
								String tmpPath = dstPath + "_tmp";
								String cmd = constructionCatCMD(bean.getApkPath(), tmpPath);
								String[] ret = RootUtil.RootCommand(ctx, cmd);
								if(ret != null) {
									cmd = constructionMvCMD(tmpPath, dstPath);
									ret = RootUtil.RootCommand(ctx, cmd);
									if(ret != null) {
										deletePackage(ctx, bean);
										installed.add(bean);
									}
								}
							} catch (RootUtil.RootException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return null;
			}
			
			protected void onPostExecute(String result) {
				// Only beans whose copy and move both succeeded leave data, but the whole
				// selection is cleared, failed entries included.
				data.removeAll(installed);
				selectedData.clear();
				if(l != null) {
					l.onPostExecute();
				}
			};
			
		}.execute(new String[]{});
	}
	
	/**
	 * 构造Cat命令
	 * @param sourcePath
	 * @param dstPath
	 * @return
	 */
	private static String constructionCatCMD(String sourcePath, String dstPath) {
		// Remounts /system writable, copies with cat, then sets the mode on the destination; each
		// step is chained with && so a failing step stops the rest.
		return "mount -o remount,rw /dev/block/mtdblock3 /system "
				+ "&& cat " + shellQuote(sourcePath) + " > " + shellQuote(dstPath)
				+ " && chmod 4755 " + shellQuote(dstPath);
	}
	
	private static String constructionMvCMD(String sourcePath, String dstPath) {
		return "mv " + shellQuote(sourcePath) + " " + shellQuote(dstPath);
	}
	
	/**
	 * 将路径用单引号包裹，使shell不展开其中的特殊字符
	 * @param path
	 * @return
	 */
	private static String shellQuote(String path) {
		// Each embedded quote closes the quote, adds an escaped quote and reopens it, so it's
		// becomes 'it'\''s'. A null path becomes the text null through String.valueOf.
		return "'" + String.valueOf(path).replace("'", "'\\''") + "'";
	}
	
	public interface OnStateChangedListener {
		public void onDataChanged(Object data);
		public void onPostExecute();
	}

}
