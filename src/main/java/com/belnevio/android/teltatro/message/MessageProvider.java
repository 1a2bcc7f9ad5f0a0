/*
 * Singleton access layer for the t_notify table in the PandaSpaceDatabaseHelper database, which
 * stores pushed messages with an isnew flag (0 means unread, 1 means read). Every write goes
 * through executeSQL, which logs the statement and prints any exception instead of throwing it.
 * Every read uses the same ten-column order and turns rows into MessageBean objects through
 * createMsgBeanFromDB. Queries that return rows sort unread first, then by time descending.
 */
package com.belnevio.android.teltatro.message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnevio.android.teltatro.provider.PandaSpaceDatabaseHelper;
import com.belnevio.android.teltatro.util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/** 消息推送表操作 */
public class MessageProvider {

    /** 实例化对象 */
    private static MessageProvider mInstance = null;

    /** 数据库操作对象 */
    private PandaSpaceDatabaseHelper mHelpser = null;

    /** 获得单例对象
     * @param ctx 上下文
     * @return 返回MessageProvider对象
     * */
    public static MessageProvider getInstance(Context ctx) {
        // The context from the first call is the one kept. Contexts passed in later calls are
        // ignored.
        if (mInstance == null) {
            mInstance = new MessageProvider(ctx);
        }
        return mInstance;
    }

    private Context mContext = null;

    /** 初始化属性 */
    private MessageProvider(Context context) {
        mContext = context;
        mHelpser = PandaSpaceDatabaseHelper.getInstance(context);
    }

    /** 向表中新增一条数据 */
    public void insert(MessageBean t) {
        // A null bean is ignored without logging anything.
        if (t == null) {
            return;
        }
        LogUtil.d("NotifyProvider", "insert");
        String sql = " insert into t_notify";
        sql += "(uin,title,summary,icon,detailurl,actiontype,isnew,time,optype) values (?,?,?,?,?,?,?,?,?) ";
        // Values bind to the placeholders in column order. isnew is always stored as 0, so each
        // inserted message starts out unread.
        Object[] args = new Object[] { t.uin, t.title, t.summary,
                t.iconUrl, t.detailUrl, t.actionType, 0, t.time,
                t.opType };
        executeSQL(sql, args);
    }

    /** 更新一条数据 */
    public void updateIsNew(int id) {
        LogUtil.d("NotifyProvider", "update");
        String sql = " update t_notify";
        sql += " set isnew=1" ;
        sql += " where _id= " + id;
        executeSQL(sql, null);
    }

    /** 删除一条或多条数据 */
    public void delRecordsById(int id) {
        LogUtil.d("NotifyProvider", "delete");
        String sql = " delete from t_notify";
        sql += " where _id= " + id;
        executeSQL(sql, null);
    }

    /**
     * 查询没有查看的数量
     * @return number
     */
    public int findNewNum() {
        // Stays 0 when there is no cursor or the query throws, because the exception is swallowed
        // without logging.
        int size = 0;
        Cursor cursor = null;
        try {
            String sql = " select count(_id) from t_notify";
            sql += " where isnew=0" ;
            cursor = mHelpser.getReadableDatabase().rawQuery(sql, null);
            // A count query returns a single row, so moveToNext lands on it.
            if (cursor != null && cursor.moveToNext()) {
                size = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

    /**
     *  获得最新一条未读的Message通知
     * @return MessageBean
     */
    public MessageBean findMaxRecords() {
        Cursor cursor = null;
        MessageBean t = null;
        try {
            LogUtil.d("NotifyProvider", "findMaxRecordsByUin");
            SQLiteDatabase mSqlite = mHelpser.getReadableDatabase();
            String[] columns = { "_id", "uin", "title", "summary", "icon",
                    "detailurl", "actiontype", "isnew", "time", "optype" };
            // The where clause keeps only isnew=0 rows, so this sort reduces to time descending.
            // The stored time value is a string, and the first row is the one whose string sorts
            // highest. With no unread rows, null is returned.
            String orderby = " isnew asc ,time desc ";
            String where = " isnew=0 " ;
            cursor = mSqlite.query("t_notify", columns,
                   where , null, null, null, orderby);
            if (cursor != null && cursor.moveToFirst()) {
                t = createMsgBeanFromDB(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return t;
    }
    /**
     * 使用DB中数据创建Message对象
     * @param cursor 游标
     * @return MessageBean对象
     */
    private MessageBean createMsgBeanFromDB(Cursor cursor) {
        // Indexes 0 to 9 follow the columns array used by every query in this class. Reordering
        // that array requires changing these reads to match.
        MessageBean t = new MessageBean();
        t.mId = cursor.getInt(0);
        t.uin = cursor.getString(1);
        t.title = cursor.getString(2);
        t.summary = cursor.getString(3);
        t.iconUrl = cursor.getString(4);
        t.detailUrl = cursor.getString(5);
        t.actionType = cursor.getInt(6);
        t.isNew = cursor.getInt(7);
        t.time = cursor.getString(8);
        t.opType = cursor.getInt(9);
        return t;
    }

    /** 查询该表所有数据 
     *  @return MessageBean列表
     * */
    public List<MessageBean> findRecords() {
        Cursor cursor = null;
        List<MessageBean> alist = null;

        try {
            LogUtil.d("NotifyProvider", "findAllRecord");
            // The list is created before the query runs. An empty table gives an empty list, and
            // an exception mid-loop returns the rows read so far.
            alist = new ArrayList<MessageBean>();
            SQLiteDatabase mSqlite = mHelpser.getReadableDatabase();
            String[] columns = { "_id", "uin", "title", "summary", "icon",
                    "detailurl", "actiontype", "isnew", "time", "optype" };
            String orderby = " isnew asc ,time desc ";
            cursor = mSqlite.query("t_notify", columns,
                    null, null, null, null, orderby);
            if (cursor != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop does
                // not run.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MessageBean t = createMsgBeanFromDB(cursor);
                    alist.add(t);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return alist;
    }
    /**
     *  查询DB中的Message详细信息
     * @param id ID
     * @return MessageBean
     */
    public MessageBean findRecordById(int id) {
        Cursor cursor = null;
        List<MessageBean> alist = null;

        try {
            LogUtil.d("NotifyProvider", "findAllRecord");
            alist = new ArrayList<MessageBean>();
            SQLiteDatabase mSqlite = mHelpser.getReadableDatabase();
            String[] columns = { "_id", "uin", "title", "summary", "icon",
                    "detailurl", "actiontype", "isnew", "time", "optype" };
            String orderby = " isnew asc ,time desc ";
            // The id is compared as a quoted text literal built into the where clause.
            String where = "_id='" + (id + "") + "' ";
            cursor = mSqlite.query("t_notify", columns,
                    where, null, null, null, orderby);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MessageBean t = createMsgBeanFromDB(cursor);
                    alist.add(t);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns a bean only when exactly one row matched. Zero or several matches give null.
        return alist != null && alist.size() == 1 ? alist.get(0) : null;
    }

    /**
     * 执行该表相应操作，增删改查语句
     * 
     * @param ssql sql语句
     * @param args ?填充项
     */
    private void executeSQL(String ssql, Object[] args) {
        // With null args the statement runs as-is. Otherwise the args are bound to its
        // placeholders. Callers cannot tell whether the statement succeeded.
        LogUtil.d("NotifyProvider", ssql);
        try {
            SQLiteDatabase mSqlite = mHelpser.getWritableDatabase();
            if (args != null) {
                mSqlite.execSQL(ssql, args);
            } else {
                mSqlite.execSQL(ssql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
