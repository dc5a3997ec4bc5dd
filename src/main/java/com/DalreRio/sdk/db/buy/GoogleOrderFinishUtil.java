/*
 * Records order_sn and type pairs in the order_finish table and checks whether a pair exists,
 * through one shared instance. init must succeed first, because it opens the database kept in db.
 * Every method swallows all exceptions without logging, so a failed write is silent and a failed
 * lookup looks like no match.
 */
package com.DalreRio.sdk.db.buy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.DalreRio.sdk.entity.GoogleOrderFinishEntity;

import java.util.ArrayList;
import java.util.List;

public class GoogleOrderFinishUtil {

    private SQLiteDatabase db;
    private GoogleOrderFinishOrderHelper helper;
    private static GoogleOrderFinishUtil instance = new GoogleOrderFinishUtil();
    private boolean isInit;
    private static final String tableName = "order_finish";
    private static final String TAG = "[GoogleOrderFinishUtil]";

    public static GoogleOrderFinishUtil getInstance() {
        return instance;
    }

    /**
     * Appends a row without checking for an existing pair, so repeated calls leave duplicates; a
     * null argument is stored as the text "null".
     */
    public void addGoogleOrderEntity(String orderSn, String type) {
        try {
            db.execSQL("insert into " + GoogleOrderFinishUtil.tableName + "(order_sn, type) values(?,?)", new Object[]{String.valueOf(orderSn), String.valueOf(type)});
        } catch (Throwable e) {
        }
    }

    /**
     * Returns true once the database is open. After a failure isInit stays false, and the next
     * call retries.
     */
    public boolean init(Context context) {
        if (!isInit) {
            try {
                helper = new GoogleOrderFinishOrderHelper(context);
                db = helper.getWritableDatabase();
                isInit = true;
            } catch (Throwable e) {
                isInit = false;
            }
        }
        return isInit;
    }

    /**
     * Returns every row whose order_sn and type both match. An empty list means no record, but any
     * error, such as a call before init, also returns an empty list.
     */
    public List<GoogleOrderFinishEntity> selectIsFinishOrder(String order_sn, String type) {
        List<GoogleOrderFinishEntity> finishEntity = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("select * from " + tableName + " WHERE " + "order_sn" + " = ? and type = ?", new String[]{String.valueOf(order_sn), String.valueOf(type)});
            while (cursor.moveToNext()) {
                String columnNames[] = cursor.getColumnNames();
                GoogleOrderFinishEntity entity = new GoogleOrderFinishEntity();
                entity.order_sn = cursor.getString(cursor.getColumnIndex("order_sn"));
                entity.type = cursor.getString(cursor.getColumnIndex("type"));
                finishEntity.add(entity);
            }
        } catch (Throwable e) {
        }
        return finishEntity;
    }

    /**
     * With an empty orderKey the WHERE clause is dropped and every row changes. key and orderKey
     * are joined into the SQL text and must be column names.
     */
    public void update(String key, String newValue, String orderKey, String orderValue) {
        try {
            if (!TextUtils.isEmpty(orderKey)) {
                db.execSQL("update " + tableName + " set " + key + "=? where " + orderKey + "=?", new Object[]{String.valueOf(newValue), String.valueOf(orderValue)});
            } else {
                db.execSQL("update " + tableName + " set " + key + "=?", new Object[]{String.valueOf(newValue)});
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Values stored in the type column of order_finish.
     */
    public static class Type {
        /**
         * Stored as strings because the type column is text and selectIsFinishOrder compares it as
         * text.
         */
        public static final String UPLOAD_SUCCESS = "1";
        public static final String UPLOAD_FAIL = "0";
    }
}
