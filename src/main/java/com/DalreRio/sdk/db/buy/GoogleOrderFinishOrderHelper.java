/*
 * Creates the order_finish table in a separate SQLite database, holding order_sn and type pairs
 * that GoogleOrderFinishUtil records and looks up.
 */
package com.DalreRio.sdk.db.buy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.DalreRio.sdk.commom.LogUtil;

public class GoogleOrderFinishOrderHelper extends SQLiteOpenHelper {

    public static String DBNAME = "g_order_finish.db";
    private static int VERSION = 1;

    public GoogleOrderFinishOrderHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sb = new StringBuilder();

            // Both columns are nullable text with no key, so the same pair can be stored more than
            // once.
            sb.append("CREATE TABLE order_finish( order_sn VARCHAR(100) NULL, type varchar(100) NULL ");

            sb.append("").append(")");
            db.execSQL(sb.toString());

        } catch (Throwable e) {
            LogUtil.printErrMsg("GoogleOrderFinishOrderHelper", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {


    }

}
