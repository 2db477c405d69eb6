/*
 * Deletes stale cache files. Clear builds the CloudTide folder path under the storage path from
 * StaticClass, searchFile walks it recursively, and isExpired judges each plain file by its
 * last-modified time. Errors are logged at every level, so a missing folder does not reach the
 * caller.
 */
package cn.wellevex.classes;

import android.content.Context;

import java.io.File;
import java.util.Date;

/**
 * 缓存处理类
 */
public class CacheFile {
    static String tag = "CacheFile";

    /**
     * Walks everything under the CloudTide folder and deletes files older than seven days.
     */
    public static void Clear(Context context) {
        try {
            /** 遍历文件 删除7天之前的文件*/
            String path = StaticClass.getSdCardPath(context) + "CloudTide/";
            File file = new File(path);
            searchFile(file);
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    /***
     * 遍历文件
     */
    private static void searchFile(File oFile) {
        try {
            // listFiles returns null for a missing or unreadable folder, so reading its length
            // throws and is logged, leaving that branch untouched; an empty folder skips the loop.
            File[] aFiles = oFile.listFiles();
            int nLength = aFiles.length;
            if (nLength > 0) {
                // 遍历所有文件
                for (int i = 0; i < nLength; i++) {
                    if (!aFiles[i].isDirectory()) {
                        // 判断文件是否过期
                        if (isExpired(aFiles[i])) {
                            try {
                                // Directories themselves are never deleted.
                                aFiles[i].delete();
                            } catch (Exception e) {
                                Logs.addLog(tag, e);
                            }
                        }
                    } else {
                        searchFile(aFiles[i]);
                    }
                }
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }

    }

    /**
     * 判断文件是否过期
     */
    private static boolean isExpired(File file) {
        //是否过期
        //最后更新时间
        Date LastModifyTime = new Date(file.lastModified());
        //过期日期时间
        Date ExpriedTime = new Date(System.currentTimeMillis() - 7 * 24 * 3600 * 1000);
        //判断文件是否过期
        if (LastModifyTime.getTime() < ExpriedTime.getTime()) {
            // The window is 7*24*3600*1000 = 604,800,000 ms, which fits in an int. The comparison
            // is strict, so a file modified exactly at the cutoff is kept. A lastModified of 0, as
            // for a vanished file, counts as expired.
            return true;
        }
        return false;
    }

}
