/*
 * Posts work to the main thread through one Handler bound to the main Looper at class load; the
 * action always runs later, even when posted from the main thread.
 */
package com.belnevio.android.teltatro.util.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * 多线程操作集合
 *
 */
public class GlobalThreadUtil {

    private static Handler innerMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * 在主线程中运行
     * 
     * @param action
     *            要运行的任务
     */
    public static void runInMainThread(Runnable action) {
        try {
            if (innerMainThreadHandler != null) {
                innerMainThreadHandler.post(action);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
