/*
 * Stores user feedback entries in the user_feedback table and reads or deletes them, using static
 * methods that each fetch the shared database helper from the given context. The column order
 * written by insertUserFeedback (id, user, time, email, content) is the order getAllUserFeedBack
 * reads back by index. Failures are caught and printed, and only deleteUserFeedBack reports them
 * to the caller.
 */
package com.belnevio.android.teltatro.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnevio.android.teltatro.bean.UserFeedbackBean;

import java.util.ArrayList;
import java.util.List;

/**
 * User Feedback information database operation
 * 
 */
public class UserFeedbackProvider
{

    /**
     * Insert local user feedback information
     * 
     * @param info
     * @param ctx
     */
    public static void insertUserFeedback(UserFeedbackBean info, Context ctx) {
        // Any exception is only printed, so the caller cannot tell whether the row was stored.
        try
        {
            PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(ctx);
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // Non-null values are bound as text, missing values as NULL
            db.execSQL(
                    "INSERT INTO user_feedback(id,user,time,email,content) values (?,?,?,?,?);",
                    new Object[] {
                            String.valueOf(info.getId()),
                            info.getUser() == null ? null : String.valueOf(info.getUser()),
                            String.valueOf(info.getTime()),
                            info.getEMail() == null ? null : String.valueOf(info.getEMail()),
                            info.getContent() == null ? null : String.valueOf(info.getContent())
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Get all locally stored feedback information
     * 
     * @param ctx
     */
    public static List<UserFeedbackBean> getAllUserFeedBack(Context ctx) {
        List<UserFeedbackBean> userFeedbackBeans = new ArrayList<UserFeedbackBean>();

        Cursor cursor = null;
        try
        {
            PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(ctx);
            SQLiteDatabase db = databaseHelper.getReadableDatabase();

            // Newest first: a row with time 200 comes before one with time 100. SELECT * relies on
            // the table's column order matching indices 0 to 4 read below.
            String query = "SELECT * FROM user_feedback order by time desc";

            cursor = db.rawQuery(query, null);

            // moveToNext from the starting position before the first row visits each row in turn,
            // and an empty table adds nothing.
            while (cursor.moveToNext())
            {
                UserFeedbackBean info = new UserFeedbackBean();
                info.setId(cursor.getLong(0));
                info.setUser(cursor.getString(1));
                info.setTime(cursor.getLong(2));
                info.setEMail(cursor.getString(3));
                info.setContent(cursor.getString(4));
                userFeedbackBeans.add(info);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }

        // Never null: after an exception the list holds the rows read before it, which may be
        // none.
        return userFeedbackBeans;
    }

    /**
     * Delete feedback information according to the feedback ID
     * 
     * @param ctx
     * @param userFeedbackID
     */
    public static boolean deleteUserFeedBack(Context ctx, long userFeedbackID) {
        try
        {
            PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(ctx);
            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            String query = "DELETE FROM user_feedback where id=?";
            // Deleting an id that has no row still returns true, since false comes only from an
            // exception.
            db.execSQL(
                    query, new Object[] {
                        userFeedbackID
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
