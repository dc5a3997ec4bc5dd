/*
 * Stores, queries, updates and deletes purchase orders in the order_info table through one shared
 * instance. init must run first: it opens the writable database through GoogleDBOpenHelper and
 * keeps it in db for every later call. save writes all fields as text. checkInfo and
 * checkUnfinishedList turn matching rows into maps keyed by column name, and update, delete and
 * deleteToken change rows in place. Each method catches and logs every Throwable, so callers get
 * an empty list or no effect rather than an exception.
 */
package com.DalreRio.sdk.db.buy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.DalreRio.sdk.commom.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleDbUtil {
    private String TAG = "[GoogleDbUtil]";
    public static final String ORDER_NAME = "order_info";
    /**
     * Null until init succeeds; every other method reads it directly.
     */
    private SQLiteDatabase db;


    private GoogleDBOpenHelper googleDbHelper;
    private static GoogleDbUtil instance = new GoogleDbUtil();
    /**
     * Set only after the database opens, so a failed init can be retried.
     */
    private boolean isInit;

    public static GoogleDbUtil getInstance() {
        return instance;
    }

    /**
     * With an empty key, returns every row with the most recently inserted first, by rowid.
     * Otherwise it returns the rows whose key column equals value, in no stated order. key is
     * joined into the SQL text, so it must be a column name.
     */
    public List<Map<String, Object>> checkInfo(String tableName, String key, String value) {
        List<Map<String, Object>> maps = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("select * from " + tableName + " ORDER by rowid desc", null);
            if (!TextUtils.isEmpty(key)) {
                // Replaces the cursor from the line above. String.valueOf turns a null value into
                // the text "null", which matches only rows that were saved with a null field.
                cursor = db.rawQuery("select * from " + tableName + " WHERE " + key + " = ?", new String[]{String.valueOf(value)});

            }
            while (cursor.moveToNext()) {
                String columnNames[] = cursor.getColumnNames();
                Map<String, Object> map = new HashMap<String, Object>();

                // status and number are stored as text; getInt and getLong let SQLite convert
                // them, so a stored "1" reads back as 1.
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String userid = cursor.getString(cursor.getColumnIndex("user_id"));
                String order_id = cursor.getString(cursor.getColumnIndex("order_id"));
                String notify_url = cursor.getString(cursor.getColumnIndex("notify_url"));
                int number = cursor.getInt(cursor.getColumnIndex("number"));
                String skuId = cursor.getString(cursor.getColumnIndex("skuId"));
                String googleOrder = cursor.getString(cursor.getColumnIndex("googleOrder"));
                String googleToken = cursor.getString(cursor.getColumnIndex("googleToken"));
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String money = cursor.getString(cursor.getColumnIndex("money"));
                String currency = cursor.getString(cursor.getColumnIndex("currency"));
                String product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                String product_type = cursor.getString(cursor.getColumnIndex("product_type"));
                String ext = cursor.getString(cursor.getColumnIndex("ext"));
                long time = cursor.getLong(cursor.getColumnIndex("time"));

                // Map keys are the column names. status and number are Integer, time is Long, and
                // all other values are String or null.
                map.put("status", status);
                map.put("user_id", userid);
                map.put("order_id", order_id);
                map.put("notify_url", notify_url);
                map.put("number", number);
                map.put("skuId", skuId);
                map.put("googleOrder", googleOrder);
                map.put("googleToken", googleToken);
                map.put("packageName", packageName);
                map.put("money", money);
                map.put("currency", currency);
                map.put("product_id", product_id);
                map.put("product_type", product_type);
                map.put("ext", ext);
                map.put("time", time);

                maps.add(map);
            }
        } catch (Throwable e) {
            LogUtil.printErrMsg(TAG + "-checkInfo", e);
        }
        return maps;
    }

    /**
     * Returns rows with an empty notify_url and the given status, latest time first. save stores a
     * null notify_url as the text "null", so only rows saved with an empty string match.
     */
    public List<Map<String, Object>> checkUnfinishedList(String tableName, int result) {
        List<Map<String, Object>> maps = new ArrayList<>();
        try {
            // The columns have text affinity, so SQLite compares status with the number as text:
            // result 1 matches a stored "1". time is also text, so rows are ordered by text.
            // Values of equal length order as numbers, but "999" comes before "1000" in descending
            // text order.
            Cursor cursor = db.rawQuery("select * from " + tableName + " WHERE notify_url = '' and status = " + result + " ORDER by time desc", null);
            while (cursor.moveToNext()) {
                String columnNames[] = cursor.getColumnNames();
                Map<String, Object> map = new HashMap<String, Object>();

                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String userid = cursor.getString(cursor.getColumnIndex("user_id"));
                String order_id = cursor.getString(cursor.getColumnIndex("order_id"));
                String notify_url = cursor.getString(cursor.getColumnIndex("notify_url"));
                int number = cursor.getInt(cursor.getColumnIndex("number"));
                String skuId = cursor.getString(cursor.getColumnIndex("skuId"));
                String googleOrder = cursor.getString(cursor.getColumnIndex("googleOrder"));
                String googleToken = cursor.getString(cursor.getColumnIndex("googleToken"));
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String money = cursor.getString(cursor.getColumnIndex("money"));
                String currency = cursor.getString(cursor.getColumnIndex("currency"));
                String product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                String product_type = cursor.getString(cursor.getColumnIndex("product_type"));
                String ext = cursor.getString(cursor.getColumnIndex("ext"));
                long time = cursor.getLong(cursor.getColumnIndex("time"));

                map.put("status", status);
                map.put("user_id", userid);
                map.put("order_id", order_id);
                map.put("notify_url", notify_url);
                map.put("number", number);
                map.put("skuId", skuId);
                map.put("googleOrder", googleOrder);
                map.put("googleToken", googleToken);
                map.put("packageName", packageName);
                map.put("money", money);
                map.put("currency", currency);
                map.put("product_id", product_id);
                map.put("product_type", product_type);
                map.put("ext", ext);
                map.put("time", time);

                maps.add(map);
            }
        } catch (Throwable e) {
            LogUtil.printErrMsg(TAG + "-checkUnfinishedList", e);
        }
        return maps;
    }

    /**
     * Removes every row with this order_id, since order_id is not unique. A null argument matches
     * only rows holding the text "null".
     */
    public void delete(String order_id) {
        try {
            db.execSQL("delete from order_info where order_id = ?", new Object[]{String.valueOf(order_id)});
        } catch (Throwable e) {
            LogUtil.printErrMsg(TAG + "-delete", e);
        }
    }

    /**
     * Removes every row holding this token, with the same null-to-"null" conversion as delete.
     */
    public void deleteToken(String googleToken) {
        try {
            db.execSQL("delete from order_info where googleToken = ?", new Object[]{String.valueOf(googleToken)});
        } catch (Throwable e) {
            LogUtil.printErrMsg(TAG + "-deleteToken", e);
        }
    }

    /**
     * Once isInit is set, later calls return true without using context. The first open of the
     * writable database triggers GoogleDBOpenHelper.onCreate. On failure it logs and returns
     * false, and isInit stays false so a later call tries again.
     */
    public boolean init(Context context) {
        if (!isInit) {
            try {
                googleDbHelper = new GoogleDBOpenHelper(context);
                db = googleDbHelper.getWritableDatabase();
                isInit = true;
            } catch (Throwable e) {
                LogUtil.e(TAG + "ReportDbUtils init", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Inserts a new row without checking for an existing order_id, so repeated calls leave
     * duplicates; null arguments become the text "null".
     */
    public void save(int status, String user_id, String order_id, String notify_url, int number, String skuId, String googleorder, String googleToken, String packageName, String money, String currency, String product_id, String product_type, String ext, long time) {
        try {
            // Every value is stored as text, as the column types declare
            db.execSQL("insert into order_info(status,user_id,order_id,notify_url,number,skuId,googleOrder,googleToken,packageName,money,currency,product_id,product_type,ext,time) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{String.valueOf(status), String.valueOf(user_id), String.valueOf(order_id), String.valueOf(notify_url), String.valueOf(number), String.valueOf(skuId), String.valueOf(googleorder), String.valueOf(googleToken), String.valueOf(packageName), String.valueOf(money), String.valueOf(currency), String.valueOf(product_id), String.valueOf(product_type), String.valueOf(ext), String.valueOf(time)});
        } catch (Throwable e) {
            LogUtil.printErrMsg(TAG + "-save", e);
        }
    }


    /**
     * Sets column key to newValue in the rows where orderKey equals orderValue. key and orderKey
     * are joined into the SQL text and must be column names.
     */
    public void update(String key, String newValue, String orderKey, String orderValue) {
        try {
            // An empty orderKey drops the WHERE clause, so every row in order_info gets the new
            // value.
            if (TextUtils.isEmpty(orderKey)) {
                db.execSQL("update " + ORDER_NAME + " set " + key + "=?", new Object[]{String.valueOf(newValue)});
            } else {
                db.execSQL("update " + ORDER_NAME + " set " + key + "=? where " + orderKey + "=?", new Object[]{String.valueOf(newValue), String.valueOf(orderValue)});
            }
        } catch (Throwable e) {
            LogUtil.printErrMsg(TAG + "-update", e);
        }
    }
}
