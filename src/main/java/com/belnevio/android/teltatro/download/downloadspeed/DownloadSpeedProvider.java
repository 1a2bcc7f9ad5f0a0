/*
 * Stores per-download speed records in download_speed_table and adds diagnostics for slow
 * downloads. insertRecord(AppTaskInfo, ...) copies the task's CDN measurements into a
 * DownloadSpeedBean, skips rows already stored for the same resId, version and start time, and
 * then writes the row. When the speed is below DownloadSpeedBean.MINSPEED, a background thread
 * pings the download host and a reference host. It runs a traceroute when the host looks much
 * slower, then updates the row found by those same three keys with the results.
 */
package com.belnevio.android.teltatro.download.downloadspeed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.provider.PandaSpaceDatabaseHelper;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.CDNInfo;

/**
 * 测速提供者，提供测速记录的插入，更新等业务功能
 * 
 */
public class DownloadSpeedProvider {

    /**
     * 记录下载速度
     * @param appi
     * @param mode 下载模式
     * @param errorNo 错误码
     * @return
     */
    public static boolean insertRecord(AppTaskInfo appi, int mode, int errorNo) {
        // Speeds below 1 byte per second, including zero, are not recorded, and the method returns
        // false.
        CDNInfo cdni = appi.getCdnInfo();
        // 速度低于1Byte不记录
        if (cdni.speed < 1) {
            return false;
        }
        try {
            SQLiteDatabase database = PandaSpaceDatabaseHelper.getInstance(Teltatro.getContext())
                    .getReadableDatabase();
            // resId, resVersion and time act as the record's key, here and in updateRecord; time
            // is the download's begin timestamp.
            Cursor cursor = database.rawQuery(
                    "SELECT * FROM download_speed_table WHERE resId = ? and resVersion = ? and time = ?",
                    new String[] { String.valueOf(appi.getResId()), appi.getVersionName(),
                            String.valueOf(cdni.beginTime) });
            if (cursor == null) {
                return false;
            }
            int count;
            try {
                count = cursor.getCount();
            } finally {
                // Closed in finally, so the cursor is released even if getCount throws.
                cursor.close();
            }
            if (count > 0) {
                // 如果资源，版本号，开始时间分别相同，说明需要记录的数据之前已经存在，不进行insert
                return false;
            }
        } catch (Exception e) {
            // Any database failure while checking for duplicates stops the insert and returns
            // false.
            return false;
        }
        DownloadSpeedBean speedBean = new DownloadSpeedBean();
        // Every record from this path uses resource type 1.
        speedBean.resType = 1;
        speedBean.resId = Long.valueOf(appi.getResId());
        speedBean.resVersion = appi.getVersionName();
        speedBean.mode = mode;
        speedBean.errorNo = errorNo;
        speedBean.time = cdni.beginTime;
        speedBean.endTime = cdni.endTime;
        speedBean.url = appi.getUrl();
        speedBean.speed = (long) cdni.speed;
        speedBean.httpHead = cdni.cdnHeader;
        speedBean.serverBytes = cdni.serverBytes;
        speedBean.sourceBytes = cdni.sourceBytes;
        speedBean.httpCode = cdni.reponseCode;
        speedBean.netMode = Integer.parseInt(SystemVal.nt);
        speedBean.serverIP = cdni.hostIP;
        speedBean.responseTime = cdni.responseTime;
        speedBean.appCurrentVersion = TelephoneUtil.getVersionName(Teltatro.mCtx);
        
        if(speedBean.speed < DownloadSpeedBean.MINSPEED){
            // Diagnostics start on a separate thread, and the insert below does not wait for them.
            // The thread later fills the three diagnostic columns through updateRecord.
            setReasonForLowSpeed(speedBean);
        }
        return DownloadSpeedProvider.insertRecord(PandaSpaceDatabaseHelper.getInstance(
                Teltatro.getContext()).getDB(), speedBean);
    }

    /**
     * 速度低于某值时，记录低速的原因
     * @param bean
     */
    private static void setReasonForLowSpeed(final DownloadSpeedBean bean) {
        try {
            new Thread(new Runnable() {
                public void run() {
                    // Both pings are blocking calls that wait for their ping processes to exit,
                    // one after the other on this thread.
                    bean.pingServerIP = DownloadSpeedBean.getPingServerIP(bean.url);
                    bean.pingOtherIP = DownloadSpeedBean.getPingOtherIP();
                    // A traceroute needs root, and it is only attempted when the host's average
                    // round trip is more than twice the reference's.
                    if (compareAvg(bean.pingServerIP, bean.pingOtherIP)) {
                        bean.trace = DownloadSpeedBean.getTrace(bean.url);
                    }
                    DownloadSpeedProvider.updateRecord(PandaSpaceDatabaseHelper.getInstance(Teltatro.getContext()).getDB(), bean);
                }
            }, "reason for low download speed").start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果serverIP网络状态比otherIP的网络状态差一倍以上，则进行路由跟踪
     * @param serverIP
     * @param otherIP
     * @return
     */
    private static boolean compareAvg(String serverIP, String otherIP) {
        float serverAvg = 0;
        float otherAvg = 0;

        try {
            // 获取avg
            int serverStartIndex = serverIP.indexOf("/avg/");
            int otherStartIndex = otherIP.indexOf("/avg/");
            // indexOf returns -1 when "/avg/" is absent. An empty ping result therefore returns
            // false and no traceroute runs.
            if (serverStartIndex > 0 && otherStartIndex > 0) {
                // Splitting the whole summary by "/" puts the average at index 4. For "rtt
                // min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" the parts run "...rtt min", "avg",
                // "max", "mdev = 10.1", "12.3".
                String[] serverSplit = serverIP.split("/");
                serverAvg = Float.valueOf(serverSplit[4]);
                String[] otherSplit = otherIP.split("/");
                // For example, averages of 80 and 30 give 80 > 60, so true. A part that is not a
                // number throws, and the catch returns false.
                otherAvg = Float.valueOf(otherSplit[4]);

                // serverAvg > 2*otherAvg 时进行路由跟踪
                return serverAvg > otherAvg * 2;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 记录下载速度
     * @param database
     * @param bean
     */
    public static boolean insertRecord(SQLiteDatabase database, DownloadSpeedBean bean) {
        try {
            if (database != null) {
                // The 21 values are positional, so their order must match the table's column
                // order. Any exception is swallowed and gives false, as does a null database.
                database.execSQL(
                        "INSERT INTO download_speed_table VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[] { bean.resType, bean.resId, bean.resVersion, bean.mode,
                                bean.time, bean.url, bean.speed, bean.serverBytes, bean.sourceBytes,
                                bean.endTime, bean.appCurrentVersion, bean.httpHead, bean.serverIP,
                                bean.responseTime, bean.netMode, bean.httpCode, bean.DNS, bean.DNSTime,
                                bean.pingServerIP, bean.pingOtherIP, bean.trace });

                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 更新记录下载速度
     * @param database
     * @param speedBean
     */
    public static void updateRecord(SQLiteDatabase database, DownloadSpeedBean speedBean) {
        try {
            if (database != null && speedBean != null) {
                ContentValues values = new ContentValues();
                // Only the three diagnostic columns change, on the row matched by the same resId,
                // resVersion and time used for the duplicate check. Errors are discarded.
                values.put("PingServerIP",
                        speedBean.pingServerIP);
                values.put("PingOtherIP",
                        speedBean.pingOtherIP);
                values.put("Trace", speedBean.trace);
                database.update("download_speed_table", values,
                        "resId = ? and resVersion = ? and time = ?",
                        new String[] { String.valueOf(speedBean.resId), speedBean.resVersion, String.valueOf(speedBean.time)});
            }
        } catch (Exception e) {
        }
    }

}
