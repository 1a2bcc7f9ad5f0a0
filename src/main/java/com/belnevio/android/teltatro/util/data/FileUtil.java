package com.belnevio.android.teltatro.util.data;

import android.content.Context;

import com.belnevio.android.pandaspace.util.jni.RootUtil;
import com.belnevio.pandaspace.download.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作
 */
public class FileUtil {

	/**
	 * 创建文件，父目录不存在时一并创建；创建失败时仍返回该路径的File
	 */
	public static File createFile(String path) {
		return createFile(new File(path));
	}

	public static File createFile(File file) {
		FileUtils.createFile(file);
		return file;
	}

	/**
	 * 删除文件或目录(连同其下所有文件)
	 * @return 删除后该路径已不存在
	 */
	public static boolean delele(String path) {
		FileUtils.deleteDirectory(path);
		return !new File(path).exists();
	}

	/** 同{@link #delele(String)} */
	public static boolean delete(String path) {
		return delele(path);
	}

	/** 删除文件，同{@link #delele(String)} */
	public static boolean delFile(String path) {
		return delele(path);
	}

	/** 删除目录及其下所有文件，同{@link #delele(String)} */
	public static boolean deleteDirectory(String path) {
		return delele(path);
	}

	/**
	 * 用root权限删除系统分区上的文件
	 * @return 删除后该文件已不存在
	 */
	public static boolean deleteSysFile(Context ctx, String path) {
		try {
			return RootUtil.RootCommand(ctx, "mount -o remount,rw /system && rm -f '"
					+ path.replace("'", "'\\''") + "'") != null && !new File(path).exists();
		} catch (RootUtil.RootException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 复制文件，目标的父目录不存在时一并创建
	 */
	public static boolean copy(String srcPath, String dstPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(createFile(dstPath));
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 移动文件；不能直接改名时(如跨分区)先复制再删除原文件
	 */
	public static boolean moveFile(String srcPath, String dstPath) {
		File src = new File(srcPath);
		File dst = new File(dstPath);
		if (dst.getParentFile() != null) {
			dst.getParentFile().mkdirs();
		}
		return src.renameTo(dst) || (copy(srcPath, dstPath) && src.delete());
	}

	/**
	 * 目录所在分区的可用空间，单位字节
	 */
	public static long getAvailableSpace(String dir) {
		return FileUtils.getAvailableSpace(dir);
	}

	/**
	 * 文件大小；目录为其下所有文件大小之和
	 */
	public static long getSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File f : files) {
			size += getSize(f);
		}
		return size;
	}

	/**
	 * 目录下的所有文件和子目录，连同目录本身；子项排在其所在目录之前，按顺序删除时每个目录都已为空
	 */
	public static List<File> getAllFile(File dir) {
		List<File> list = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				list.addAll(getAllFile(f));
			}
		}
		list.add(dir);
		return list;
	}

	/**
	 * 列出目录下文件名以suffixes之一结尾(区分大小写)的文件
	 * @param path 目录，不存在时返回空列表
	 * @param suffixes 后缀
	 * @param filter 另外要满足的条件，null为不限
	 * @param recursive 是否查找子目录
	 */
	public static List<File> listFiles(String path, String[] suffixes, FileFilter filter, boolean recursive) {
		List<File> list = new ArrayList<File>();
		File[] files = new File(path).listFiles();
		if (files == null) {
			return list;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				if (recursive) {
					list.addAll(listFiles(f.getPath(), suffixes, filter, true));
				}
				continue;
			}
			for (String suffix : suffixes) {
				if (f.getName().endsWith(suffix) && (filter == null || filter.accept(f))) {
					list.add(f);
					break;
				}
			}
		}
		return list;
	}
}
