/*
 * Counts down to dateLine, an epoch time in milliseconds. start launches a background thread that
 * sleeps one second and then posts an empty message, over and over. The Handler builds a map of
 * whole remaining days, hours, minutes and seconds on its own Looper thread and passes it to
 * NotifyBack. stop only sets a flag, which the loop checks after each sleep, so one more tick can
 * arrive. start may be called only once, because starting a Thread twice throws.
 */
package com.teltatro.qbonsdk.util;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 倒數計時器
 */
public class TimeCountUtil {

    public static String KEY_DAY = "day";
    public static String KEY_HOUR = "hour";
    public static String KEY_MINUTE = "minute";
    public static String KEY_SECOND = "second";
    public static String KEY_COUNT_SECOND = "totalsecond";

    public TimeCountUtil(long dateLine, NotifyBack notifyBack) {
        this.dateLine = dateLine;
        countThread = new CountThread();
        this.notifyBack = notifyBack;
    }

    public final long DAY_SECONDS = 60 * 60 * 24;
    public final long HOUR_SECONDS = 60 * 60;
    public final long MINUTE_SECONDS = 60;
    boolean isStop;
    long dateLine = 0;

    public void start() {
        countThread.start();
    }

    public void stop() {
        isStop = true;
    }

    CountThread countThread;

    class CountThread extends Thread {

        @Override
        public void run() {
            try {
                while (!isStop) {
                    // Ticks come at roughly one-second intervals, because the handler reads the
                    // clock afresh each time instead of counting ticks.
                    sleep(1000);

                    countHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    NotifyBack notifyBack;
    // 回傳倒數時間
    private Handler countHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            long systemTime = System.currentTimeMillis();

            // Integer division drops the leftover milliseconds. For example, 1999 ms left gives 1
            // second. Once dateLine has passed, the value is negative and is not clamped.
            long secondTime = (dateLine - systemTime) / 1000;

            HashMap<String, String> tTimeCountMap = new HashMap<String, String>();

            tTimeCountMap.put(KEY_COUNT_SECOND, String.valueOf(secondTime));

            // Worked example: 93784 s gives day 1 with 7384 left, hour "02" with 184 left, minute
            // "03", and second "04". Days are not zero-padded.
            long day = secondTime / DAY_SECONDS;
            tTimeCountMap.put(KEY_DAY, String.valueOf(day));

            secondTime %= DAY_SECONDS;

            String hour = String.valueOf(secondTime / HOUR_SECONDS);
            if (hour.length() < 2) {
                hour = "0" + hour;
            }
            tTimeCountMap.put(KEY_HOUR, hour);

            secondTime %= HOUR_SECONDS;

            String minute = String.valueOf(secondTime / MINUTE_SECONDS);

            if (minute.length() < 2) {
                minute = "0" + minute;
            }

            tTimeCountMap.put(KEY_MINUTE, String.valueOf(minute));

            String second = String.valueOf(secondTime % MINUTE_SECONDS);

            // A negative remainder such as -5 is already two characters long, so it is not padded.
            if (second.length() < 2) {
                second = "0" + second;
            }

            tTimeCountMap.put(KEY_SECOND, String.valueOf(second));

            if (null != notifyBack) {
                notifyBack.onNotify(tTimeCountMap);
            }
        }
    };

    public interface NotifyBack {
        public void onNotify(HashMap<String, String> timeCountMap);

    }
}
