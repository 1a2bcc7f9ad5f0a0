/*
 * Derives resource file names from name, version and ID and maps resource types to folders under
 * SystemConst.BASE_DIR. searchFileByResType combines the two: it builds the name with getFileName,
 * then scans the type folder and the category subfolder for a file with that name. Files ending in
 * a temporary or side-file suffix are skipped, so only finished downloads match. The class also
 * deletes downloaded packages that are already installed. For paths under the app's private
 * directory, it runs chmod on each path and its parent folders.
 */
package com.belnevio.android.teltatro.download;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.provider.ArchiveInfoProvider;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据版本号，名称等获取apk文件名
 */
public class ResourceUtility {
    public static String tmp = ".tmp";
    public static String td = ".td";
    public static String img = ".img";
    /**
     * Suffixes that disqualify a file in checkSuffix. A file ending in any of these is never
     * returned by searchFileByResType.
     */
    private static ArrayList<String> suffixList = new ArrayList<String>();
    public static String unfinished = ".unfinished";
    public static String dat = ".dat";
    public static String cfg = ".cfg";
    static {
        suffixList.add(tmp);
        suffixList.add(td);
        suffixList.add(img);
        suffixList.add(unfinished);
        suffixList.add(dat);
        suffixList.add(cfg);
        suffixList.add(".npk");
        suffixList.add(".xdt");
        suffixList.add(".md");
        suffixList.add(".md.cfg");
    }

    /**
     * 删除手机里所有已安装的apk
     */
    public static void deleteAllInstalledApk(Context ctx) {
        String filePath = SystemConst.BASE_DIR;

        // Collects .apk and .npk files under the base directory. Each file is handled in its own
        // try, so a failure on one does not stop the rest.
        List<File> listFiles = FileUtil.listFiles(filePath, new String[] {
                ".apk", ".npk" }, null, true);
        for (File f : listFiles) {
            try {
                PackageInfo pi;
                if (f.getName().endsWith(".npk")) {
                    // 如果是资源文件看其对应的apk是否安装过，安装过了就删除该资源文件
                    File realApk = new File(f.getPath().substring(0,
                            f.getPath().lastIndexOf(".npk")) + ".apk");
                    pi = ArchiveInfoProvider.getArchiveInfo(ctx, realApk.getAbsolutePath());
                    if (pi == null || PackageUtil.hasInstalled(ctx, pi)) {
                        // 对应apk无法解析或已安装过，则删除资源文件
                        f.delete();
                    }
                    continue;
                }

                pi = ArchiveInfoProvider.getArchiveInfo(ctx, f.getAbsolutePath());
                if (PackageUtil.hasInstalled(ctx, pi)) {
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reloads the package cache after deletions so ApkCache.searchApk no longer returns
        // removed files.
        ApkCache.loadApk();

    }

    /**
     * For example, resType 3 with category "pop" gives BASE_DIR + "/rings/pop/". Types 1 and 9
     * share "/apps/". Any other type leaves BASE_DIR as it is before the category is appended.
     */
    public static String getFileDir(int resType, String categoryName) {
        String dir = SystemConst.BASE_DIR;
        switch (resType) {
        // 应用目录
        case 1:
            dir += "/apps/";
            break;
        // 主题目录
        case 2:
            dir += "/themes/";
            break;
        // 铃声目录
        case 3:
            dir += "/rings/";
            break;
        // 壁纸目录
        case 4:
            dir += "/pictures/";
            break;
        // 数据包目录
        case 5:
            dir += "/datapackage/";
            break;
        case 9:
            dir += "/apps/";
            break;
        default:
            break;
        }
        if (categoryName != null) {
            dir += categoryName + "/";
        }
        return dir;
    }

    /**
     * 检测文件是否在app私有目录下
     * @param path    文件路径
     * @return        真：就表示是app私有目录下，否则表示不是
     */
    private static boolean isPrivateStoreDir(String path) {
        boolean flag = false;
        try {
            // A null private directory means no path counts as private. Otherwise the check is a
            // plain string-prefix match.
            if (SystemVal.private_file_dir == null) {
                flag = false;
            } else if (path != null && path.startsWith(SystemVal.private_file_dir)) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 对应用私有目录设置成所有人可读
     * @param path
     */
    public static void changeDirectoryPrivilege(String path) {
        try {
            if (isPrivateStoreDir(path)) {
                File f = new File(SystemVal.private_file_dir);
                String pFollPath = f.getParent();
                String filePath = path;
                // Walks up from the path, running chmod on each level, and stops at the parent of
                // the private directory. For a private dir "/d/files" and path "/d/files/a/b.apk",
                // it changes b.apk, a and files, then stops at "/d".
                while (!filePath.equals(pFollPath)) {
                    changeFilePrivilege(filePath);
                    f = new File(filePath);
                    filePath = f.getParent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将应用私有目录下的文件设置成所有人可读
     * 
     * @param path
     */
    public static void changeFilePrivilege(String path) {
        try {
            if (isPrivateStoreDir(path)) {
                String cmd[] = { "chmod", "755", path };
                // Starts the chmod process without waiting for it, so the mode may not have
                // changed yet when this returns.
                Runtime.getRuntime().exec(cmd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 多字段key 组合
     */
    public static String getFileName(String filename, String version, String id) {
        // The ID must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException.
        return getFileName(filename, version, Integer.valueOf(id).intValue());
    }

    public static String getFileName(String filename, String version, int id) {
        StringBuffer sb = new StringBuffer();

        // A null or blank name gives an empty string, which searchFileByResType treats as no
        // match.
        if (filename == null || filename.trim().equals("")) {
            return sb.toString();
        }

        // For example, "Foo App", "1.2" and 35 give "Foo App_1.2_35". A blank version or an ID of
        // 0 drops that part, so "Foo App", "" and 0 give "Foo App".
        sb.append(filename).append((version != null && !version.trim().equals("")) ? "_" + version : "")
                .append(id == 0 ? "" : "_" + id);

        // Replaces characters that are not allowed in file names with spaces, for example "a/b:c"
        // becomes "a b c".
        return sb.toString().replace('/', ' ').replace('\\', ' ').replace(':', ' ').replace('*', ' ').replace('?', ' ')
                .replace('"', ' ').replace('<', ' ').replace('>', ' ').replace('|', ' ');
    }

    public static File searchApk(String fileName, String version, int id) {

        fileName = getFileName(fileName, version, id) + ".apk";
        return ApkCache.searchApk(fileName);
    }

    public static File searchFileByResType(String fileName, String categoryName, String version, String id, int resType) {
        return searchFileByResType(fileName, categoryName, version, Integer.valueOf(id).intValue(), resType);
    }

    /**
     * 根据资源类型搜索文件
     */
    public static File searchFileByResType(String fileName, String categoryName, String version, int id, int resType) {
        // For example, the built name "Foo_1.2_35" matches "Foo_1.2_35.mp3" but not
        // "Foo_1.2_35.tmp", because .tmp is an excluded suffix.
        String name = getFileName(fileName, version, id);
        if (name == null || name.length() == 0) {
            return null;
        }
        // The type's root folder is searched before the category subfolder, and the first file
        // that matches in listing order is returned.
        File f = new File(getFileDir(resType, null));
        if (f != null && f.exists()) {
            File files[] = f.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String temp = files[i].getName();
                    // Matching requires the name to be followed by an extension or the end of the file name.
                    if (checkSuffix(temp, suffixList) && (temp.contains(name + ".") || temp.endsWith(name))) {
                        return files[i];
                    }
                }
            }
        }
        f = new File(getFileDir(resType, categoryName));
        if (f != null && f.exists()) {
            File files[] = f.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String temp = files[i].getName();
                    if (checkSuffix(temp, suffixList) && (temp.contains(name + ".") || temp.endsWith(name))) {
                        return files[i];
                    }
                }
            }
        }

        return null;
    }

    private static boolean checkSuffix(String name, ArrayList<String> suffixArray) {
        // Returns true only when the name ends in none of the given suffixes.
        boolean isApk = true;
        for (String string : suffixArray) {
            if (name.endsWith(string)) {
                isApk = false;
                break;
            }
        }
        return isApk;
    }
}
