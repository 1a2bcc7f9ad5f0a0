package com.belnevio.android.teltatro.util.content;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储空间工具(SD卡与手机内部存储)，大小均为字节
 * 
 */
public class StorageUtil {

	/**
	 * 一个存储分区的空间信息(字节)
	 */
	public static class FileSpaceInfo {
		private final long total;
		private final long free;

		FileSpaceInfo(long total, long free) {
			this.total = total;
			this.free = free;
		}

		public long getTotal() {
			return total;
		}

		public long getFree() {
			return free;
		}

		public long getUsed() {
			return total - free;
		}
	}

	/**
	 * SD卡是否已挂载
	 */
	public static boolean isSdExsit() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡已挂载且还有可用空间
	 */
	public static boolean isExistExternalMemorySpace() {
		return getAvailableExternalMemorySize() > 0;
	}

	/**
	 * SD卡可用空间，未挂载时为0
	 */
	public static long getAvailableExternalMemorySize() {
		return getExternalStorageInfo().getFree();
	}

	/**
	 * SD卡总空间，未挂载时为0
	 */
	public static long getTotalExternalMemorySize() {
		return getExternalStorageInfo().getTotal();
	}

	/**
	 * 手机内部存储(data分区)可用空间
	 */
	public static long getAvailableInternalMemorySize() {
		return getDataSpaceInfo().getFree();
	}

	/**
	 * SD卡空间信息，未挂载时全为0
	 */
	public static FileSpaceInfo getExternalStorageInfo() {
		if (!isSdExsit()) {
			return new FileSpaceInfo(0, 0);
		}
		return getSpaceInfo(Environment.getExternalStorageDirectory());
	}

	/**
	 * 手机内部存储(data分区)空间信息
	 */
	public static FileSpaceInfo getDataSpaceInfo() {
		return getSpaceInfo(Environment.getDataDirectory());
	}

	private static FileSpaceInfo getSpaceInfo(File path) {
		StatFs stat = new StatFs(path.getPath());
		return new FileSpaceInfo(stat.getTotalBytes(), stat.getAvailableBytes());
	}
}
