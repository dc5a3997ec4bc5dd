/*
 * Wraps one writable database, opened through ReportDbHelper, behind a singleton that inserts,
 * deletes and reads rows of the queue tables. getReportDbUtils(context) must succeed before any
 * other method is called, because each of them uses db directly. closeDB clears the init flag, so
 * the next getReportDbUtils opens the database again. Every read goes through queryTheCursor,
 * which orders rows by _id. query and queryByKV turn each row into a ReportDbEntity. Table names
 * are concatenated into SQL, so callers pass SDK_TABLE_NAME or APP_TABLE_NAME.
 */
package com.DalreRio.sdk.db.dbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.entity.ReportDbEntity;

import java.util.ArrayList;
import java.util.List;

public class ReportDbUtils {
    public static final String SDK_TABLE_NAME = "queue_sdk";
    public static final String APP_TABLE_NAME = "queue_app";
    /**
     * Row cap that add checks before inserting into a table.
     */
    private static final int TABLE_TOTAL_COUNT = 40000;
    private static final String TAG = "";
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static ReportDbUtils instance = new ReportDbUtils();
    private SQLiteDatabase db;
    private ReportDbHelper reportDbHelper;
    /**
     * Set only after getWritableDatabase succeeds, and cleared by closeDB.
     */
    private boolean isInit = false;

    /**
     * Counts rows by running the full ordered select and reading the cursor's size. It returns 0
     * if the cursor is null. reverse changes only the order, not the count.
     */
    private int getCount(String tableName,boolean reverse){
        int count=0;
        Cursor cursor=queryTheCursor(tableName,reverse);
        if(cursor!=null){
            count=cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public static ReportDbUtils getInstance() {
        return instance;
    }

    /**
     * True only for text that Integer.parseInt accepts. For example, "12" gives true, while "1.5",
     * "", null or "99999999999" (outside the int range) make it throw, and the catch turns that
     * into false.
     */
    private boolean isNumber(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns the new row id, or 0 when the insert throws or the table is full. Example: a table
     * at 39999 rows accepts the insert and reaches 40000. The next call sees that 40000 is not
     * below 40000, deletes the oldest row and returns 0, which leaves 39999 rows.
     */
    public long add(String tableName,String data, String type) {
        if(getCount(tableName,false)<TABLE_TOTAL_COUNT) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("data", data);
                cv.put("type", type);
                return db.insertOrThrow(tableName, null, cv);
            } catch (Throwable e) {
            }
        }else{
            // table is full: drop the oldest row instead of inserting
            delFirst(tableName);
        }
        return 0;
    }

    /**
     * isInit is cleared even when db is null, so a later getReportDbUtils always reopens.
     */
    public void closeDB(){
        try {
            if (db != null) {
                db.close();
            }
            isInit = false;
        } catch (Throwable e) {

        }
    }

    /**
     * Returns how many rows were removed: 1 for an existing _id, 0 when no row has it.
     */
    public int del(String tableName, long id) {
        String whereClause = "_id=?";
        String[] whereArgs = {String.valueOf(id)};
        return db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Uses ascending order, so the first row has the smallest _id, which is the earliest insert
     * under AUTOINCREMENT. On an empty table moveToFirst is false and nothing is deleted.
     */
    public void delFirst(String tableName){
        Cursor c=queryTheCursor(tableName,false);
        if(c==null)return;
        if (c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            db.execSQL("DELETE FROM " + tableName + " WHERE " + "_id" + " = " + id);
        }
        c.close();
    }

    /**
     * Opens the database only once. If the helper or the open throws, it returns false and leaves
     * isInit false, so the next call tries again. Once the database is open, later calls ignore
     * their context.
     */
    public boolean getReportDbUtils(Context context) {
        if (!isInit) {
            try {
                reportDbHelper = new ReportDbHelper(context);
                db = reportDbHelper.getWritableDatabase();
                isInit=true;
            } catch (Throwable e) {
                LogUtil.e("ReportDbUtils init",e);
                return false;
            }
        }
        return true;
    }

    /**
     * With reverse true the newest rows come first. An empty table gives an empty list.
     */
    public List<ReportDbEntity> query(String tableName, boolean reverse) {
        ArrayList<ReportDbEntity> list = new ArrayList<ReportDbEntity>();
        Cursor c = queryTheCursor(tableName, reverse);
        while (c.moveToNext()) {
            ReportDbEntity entity = new ReportDbEntity();
            entity.id = c.getInt(c.getColumnIndex("_id"));
            entity.data = c.getString(c.getColumnIndex("data"));
            entity.type = c.getString(c.getColumnIndex("type"));
            list.add(entity);
        }
        c.close();
        return list;
    }

    /**
     * A null or empty k falls back to query(tableName, false), which returns every row oldest
     * first. If k is "_id" or "id" and v parses as an int, the query matches _id directly, so
     * k="id", v="7" selects _id = 7. Otherwise k is used as the column name and v is bound as the
     * argument. In both filtered cases the newest rows come first.
     */
    public List<ReportDbEntity> queryByKV(String tableName, String k, String v) {
        ArrayList<ReportDbEntity> list = new ArrayList<ReportDbEntity>();
        if(TextUtils.isEmpty(k)){
            return query(tableName,false);
        }
        Cursor c = null;
        if ((k.equals("_id")||k.equals("id"))&&isNumber(v)) {
            c = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + "_id" + " = " + v + " ORDER by _id desc", null);
        } else {
            c = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + k + " = ? ORDER by _id desc", new String[]{String.valueOf(v)});
        }
        while (c.moveToNext()) {
            ReportDbEntity entity = new ReportDbEntity();
            entity.id = c.getInt(c.getColumnIndex("_id"));
            entity.data = c.getString(c.getColumnIndex("data"));
            entity.type = c.getString(c.getColumnIndex("type"));
            list.add(entity);
        }
        c.close();
        return list;
    }

    /**
     * reverse=false gives "asc" and true gives "desc". The cursor is returned open, and the caller
     * must close it.
     */
    public Cursor queryTheCursor(String tableName, boolean reverse) {
        String order = "desc";
        if (!reverse) {
            order = "asc";
        }
        return db.rawQuery("SELECT * FROM " + tableName + " ORDER by _id " + order, null);
    }
}
