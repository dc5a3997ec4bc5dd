/*
 * Creates the order_info table in its own SQLite database, where each purchase order is one row of
 * nullable text columns; GoogleDbUtil opens it through this helper and runs all reads and writes.
 */
package com.DalreRio.sdk.db.buy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.DalreRio.sdk.commom.LogUtil;

public class GoogleDBOpenHelper extends SQLiteOpenHelper {
    public static String DBNAME = "os_game_order.db";
    private static int VERSION = 1;

    public GoogleDBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sb = new StringBuilder();

            // There is no key, so the same order can be inserted more than once; rows still carry
            // SQLite's implicit rowid, which checkInfo sorts by.
            sb.append(
                    "CREATE TABLE order_info( status VARCHAR(100) NULL, user_id varchar(100) NULL, order_id varchar(100) NULL, notify_url varchar(100) NULL,"
                            + " number VARCHAR(100) NULL, skuId VARCHAR(100) NULL, googleOrder VARCHAR(100) NULL,"
                            + " googleToken VARCHAR(100) NULL, packageName VARCHAR(100) NULL, money VARCHAR(100) NULL,"
                            + " currency VARCHAR(100) NULL, product_id VARCHAR(100) NULL, product_type VARCHAR(100) NULL,"
                            + " ext VARCHAR(200) NULL, time VARCHAR(100) NULL");

            // Appends the closing parenthesis of the column list.
            sb.append("").append(")");
            db.execSQL(sb.toString());

        } catch (Throwable e) {
            LogUtil.printErrMsg("GoogleDBOpenHelper", e);
        }
    }

    /**
     * With VERSION fixed at 1 this is not called; raising VERSION would call it, and it leaves the
     * existing schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {


    }
}
