/*
 * Extracts zip archives to disk in two ways. releaseZipToFile walks a ZipFile's entries,
 * optionally keeping only names with a given suffix, and resolves each output path through
 * getRealFileName. ectract streams the entries with ZipInputStream, rewrites their names and
 * returns the absolute paths it wrote. Both reject entry names that contain a ".." path segment,
 * checked through isRelativeEntryName before writing.
 */
package com.belnevio.pandaspace.download.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipManager {
    public static void releaseZipToFile(String strZipName, String strDirName, String typeFilter) throws IOException {
        ZipFile zfile = new ZipFile(strZipName);
        try {
        Enumeration<? extends ZipEntry> zList = zfile.entries();
        ZipEntry ze = null;
        // One 8 KB buffer is reused for every entry.
        byte[] buf = new byte[8192];
        while (zList.hasMoreElements()) {
            ze = (ZipEntry) zList.nextElement();
            if (!ze.isDirectory()) {
                if (typeFilter != null) {
                    final String name = ze.getName();
                    // A plain suffix test on the full entry name: the filter ".apk" keeps
                    // "lib/a.apk" and skips "a.apk.bak".
                    if (!name.endsWith(typeFilter)) {
                        continue;
                    }
                }
                // An existing file at that path is overwritten.
                OutputStream os = new BufferedOutputStream(new FileOutputStream(getRealFileName(strDirName, ze.getName())));
                try {
                    InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
                    try {
                        int readLen = 0;
                        while ((readLen = is.read(buf, 0, 8192)) != -1) {
                            os.write(buf, 0, readLen);
                        }
                    } finally {
                        is.close();
                    }
                } finally {
                    os.close();
                }
            }
        }
        } finally {
            // Closing the ZipFile in the outer finally releases it even when an entry fails
            // midway.
            zfile.close();
        }
    }

    public static void releaseZipToFile(String strZipName, String strDirName) throws IOException {
        releaseZipToFile(strZipName, strDirName, null);
    }

    /**
     * 解压文件
     */
    public static ArrayList<Object> ectract(String sZipPathFile, String sDestPath, boolean autoRename, boolean isStop) throws IOException {

        // Collects only file paths; directory entries are created but not listed.
        ArrayList<Object> allFileName = new ArrayList<Object>();
        FileInputStream fins = new FileInputStream(sZipPathFile);
        ZipInputStream zins = new ZipInputStream(fins);
        byte[] ch = new byte[8192];
        ZipEntry ze;
        try {
        while ((ze = zins.getNextEntry()) != null) {
            // 判断退出
            if (isStop) {
                fins.close();
                zins.close();
                allFileName = null;
                break;
            }
            // 修正空格
            String name = ze.getName();
            // Backslashes become "/" and each whitespace character becomes "%20", so the entry my
            // dir\a b.txt is written as my%20dir/a%20b.txt.
            name = name.replace('\\', '/');
            name = name.replaceAll("\\s", "%20");
            if (!isRelativeEntryName(name)) {
                fins.close();
                zins.close();
                throw new IOException("Invalid zip entry name: " + name);
            }

            // The name is appended directly, so sDestPath needs a trailing separator: "/data/out"
            // plus "a.txt" gives "/data/outa.txt".
            File zfile = new File(sDestPath + name);
            File fpath = new File(zfile.getParentFile().getPath());
            if (ze.isDirectory()) {
                if (!zfile.exists()) {
                    zfile.mkdirs();
                }
                zins.closeEntry();
                continue;
            } else {
                if (!fpath.exists()) {
                    fpath.mkdirs();
                }
                FileOutputStream fouts = new FileOutputStream(zfile);
                try {
                    allFileName.add(zfile.getAbsolutePath());
                    int i;
                    while ((i = zins.read(ch, 0, 8192)) != -1)
                        fouts.write(ch, 0, i);
                    zins.closeEntry();
                } finally {
                    fouts.close();
                }
            }
        }
        } finally {
            fins.close();
            zins.close();
        }
        return allFileName;
    }

    private static boolean isRelativeEntryName(String name) {
        // Splits on both kinds of slash and rejects only an exact ".." segment: "a/../b" fails,
        // while "a..b" passes.
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    private static File getRealFileName(String baseDir, String absFileName) throws IOException {
        if (!isRelativeEntryName(absFileName)) {
            throw new IOException("Invalid zip entry name: " + absFileName);
        }
        // Every segment except the last becomes a nested directory: "res/img/a.png" yields
        // baseDir/res/img, created if missing, with the file a.png inside it.
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                ret = new File(ret, dirs[i]);
            }
        }
        if (!ret.exists()) {
            ret.mkdirs();
        }
        String parentPath = ret.getAbsolutePath();
        // Round-trips the name through the platform default charset.
        ret = new File(ret, new String(dirs[dirs.length - 1].getBytes()));
        if (!ret.exists()) {
            try {
                ret.createNewFile();
            } catch (Exception e) {
                // 创建失败时改用时间戳作为文件名
                String fileName = new String(dirs[dirs.length - 1].getBytes());
                // When the file cannot be created under its own name, the current millisecond time
                // plus the original extension is used instead, so a.png becomes <millis>.png; a
                // name without a dot gets no extension.
                int idx = fileName.lastIndexOf(".");
                String ext = "";
                if (idx >= 0) {
                    ext = fileName.substring(idx);
                }
                ret = new File(parentPath, System.currentTimeMillis() + ext);
                ret.createNewFile();
            }
        }
        return ret;
    }
}
