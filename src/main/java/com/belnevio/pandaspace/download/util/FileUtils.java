package com.belnevio.pandaspace.download.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 下载模块的文件工具类
 * 
 */
public class FileUtils {

    /**
     * A null file counts as missing.
     */
    public static boolean exist(File file) {
        return file != null && file.exists();
    }

    /**
     * 创建文件，父目录不存在时一并创建。文件已存在时返回true
     */
    public static boolean createFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 创建指定大小的空文件，用于多线程下载时按位置写入
     */
    public static void createEmptyFile(File file, long size) throws IOException {
        createFile(file);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.setLength(size);
        } finally {
            raf.close();
        }
    }

    /**
     * 取得目录所在分区的可用空间，单位字节。目录不存在时抛出IllegalArgumentException
     */
    public static long getAvailableSpace(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            throw new IllegalArgumentException("Invalid path: " + dir);
        }
        return file.getUsableSpace();
    }

    /**
     * 删除目录及其下的所有文件
     */
    public static void deleteDirectory(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }
}
