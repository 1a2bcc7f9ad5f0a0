package com.teltatro.lib.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.teltatro.lib.module.location.IZipCodeHandler;
import com.teltatro.lib.module.location.LocArea;
import com.teltatro.lib.module.location.ZipCodeHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up cities and their zip code areas in the ZipCodeHelper database, off the UI thread.
 * <p>
 * The first lookup fills an empty database from the raw resource: UTF-8 text, one area per line
 * as "zip,city,area", e.g. "100,臺北市,中正區". Blank lines are skipped.
 */
public class HrZipcodeUtils {

    private final Context mContext;
    private final int mRawResId;
    private LocArea mDefaultLocArea;

    public HrZipcodeUtils(Context ctx, int rawResId) {
        mContext = ctx.getApplicationContext();
        mRawResId = rawResId;
    }

    /**
     * Sets the placeholder entry ("please choose") put first in every list handed to a handler.
     * It shows label both as a city and as an area.
     */
    public void setDefaultLocArea(String label) {
        mDefaultLocArea = new LocArea("", label, label);
    }

    /**
     * True only for the placeholder entry set by setDefaultLocArea.
     */
    public boolean isDefaultLocArea(LocArea loc) {
        return mDefaultLocArea != null && loc == mDefaultLocArea;
    }

    /**
     * Hands every city, each once, to handler.onSuccess on the UI thread; onFailed when there is
     * none or the data cannot be read.
     */
    public void getCitys(IZipCodeHandler handler) {
        new LookupTask(null, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hands the areas whose city contains cityName (with their zip codes) to handler.onSuccess on
     * the UI thread; onFailed when there is none or the data cannot be read.
     */
    public void findAreasByCity(String cityName, IZipCodeHandler handler) {
        new LookupTask(cityName, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs one lookup. A null city lists the cities.
     */
    private class LookupTask extends AsyncTask<Void, Void, List<LocArea>> {
        private final String mCity;
        private final IZipCodeHandler mHandler;

        LookupTask(String city, IZipCodeHandler handler) {
            mCity = city;
            mHandler = handler;
        }

        @Override
        protected List<LocArea> doInBackground(Void... params) {
            // One lookup at a time, so two first lookups do not both fill the database.
            synchronized (HrZipcodeUtils.class) {
                ZipCodeHelper helper = new ZipCodeHelper(mContext);
                try {
                    if (helper.getCityList().isEmpty()) {
                        importData(helper);
                    }
                    return mCity == null ? helper.getCityList() : helper.findAreaByCity(mCity);
                } catch (IOException e) {
                    HrDebug.e("Zipcode", e);
                    return null;
                } finally {
                    helper.close();
                }
            }
        }

        @Override
        protected void onPostExecute(List<LocArea> locs) {
            if (locs == null || locs.isEmpty()) {
                mHandler.onFailed();
            } else {
                if (mDefaultLocArea != null) {
                    locs.add(0, mDefaultLocArea);
                }
                mHandler.onSuccess(locs);
            }
        }
    }

    /**
     * Stores every line of the raw resource in one transaction, so a failure leaves the table
     * empty and the next lookup tries again.
     */
    private void importData(ZipCodeHelper helper) throws IOException {
        List<LocArea> locs = new ArrayList<LocArea>();
        InputStream in = mContext.getResources().openRawResource(mRawResId);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                String[] fields = line.split(",");
                if (fields.length != 3) {
                    throw new IOException("Bad zip code line: " + line);
                }
                locs.add(new LocArea(fields[0].trim(), fields[1].trim(), fields[2].trim()));
            }
        } finally {
            in.close();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            helper.addData(locs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
