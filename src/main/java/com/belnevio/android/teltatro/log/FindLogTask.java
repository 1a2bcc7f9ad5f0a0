package com.belnevio.android.teltatro.log;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.provider.PandaSpaceDatabaseHelper;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收集应用的使用日志：从系统的使用统计取最近一个月里各应用最后一次使用的时间，比应用日志表
 * (log_app_table)中已有的新时写入，每个应用只留一行(LogAppProvider.readLog读取)。
 * 收集完成后记下完成时间KEY_LASTLOGCOLLECTSUCC。读取使用统计需要用户授予PACKAGE_USAGE_STATS
 */
public class FindLogTask extends AsyncTask<Void, Void, Void> {

    /** 日志类型：应用被使用 */
    private static final int LOG_TYPE_APP_USED = 1;

    private Context mContext;

    public FindLogTask(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // 系统的使用统计自5.1起才有
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return null;
        }
        try {
            UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - SystemConst.MONTH, now);

            // 一个应用可有多个统计段，取其中最晚的使用时间
            Map<String, Long> lastUsed = new HashMap<String, Long>();
            for (UsageStats s : stats) {
                Long time = lastUsed.get(s.getPackageName());
                if (time == null || time < s.getLastTimeUsed()) {
                    lastUsed.put(s.getPackageName(), s.getLastTimeUsed());
                }
            }

            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(mContext).getWritableDatabase();
            for (Map.Entry<String, Long> entry : lastUsed.entrySet()) {
                String pname = entry.getKey();
                if (entry.getValue() <= LogAppProvider.readLog(mContext, pname)) {
                    continue;
                }
                db.delete("log_app_table", "pname = ?", new String[] { pname });
                ContentValues values = new ContentValues();
                values.put("logtype", LOG_TYPE_APP_USED);
                values.put("pname", pname);
                values.put("optTime", String.valueOf(entry.getValue()));
                db.insert("log_app_table", null, values);
            }
            PreferenceUtil.putLong(mContext, "KEY_LASTLOGCOLLECTSUCC", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
