/*
 * Creates and opens the SQLite file that holds two queue tables, queue_sdk and queue_app, with the
 * same columns: an autoincrement _id, a data text and a type text. onCreate runs only when the
 * file is first made. Each CREATE sits in its own try block, so a failure on one table is logged
 * and the other table is still attempted.
 */
package com.DalreRio.sdk.db.dbmodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.DalreRio.sdk.commom.LogUtil;

public class ReportDbHelper extends SQLiteOpenHelper {
    /**
     * File name under the app's database directory. It is public static and not final, so
     * reassigning it before construction changes which file is opened.
     */
    public static String DBNAME = "datareport.db";
    /**
     * Raising this value routes existing files to onUpgrade instead of onCreate.
     */
    private static int VERSION = 1;

    public ReportDbHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS queue_sdk( _id INTEGER PRIMARY KEY AUTOINCREMENT ,data VARCHAR(1000), type VARCHAR(100))");
        } catch (Throwable ex) {
            LogUtil.printErrMsg("-ReportDbHelper",ex);
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS queue_app( _id INTEGER PRIMARY KEY AUTOINCREMENT ,data VARCHAR(1000), type VARCHAR(100))");
        } catch (Throwable ex) {
            LogUtil.printErrMsg("-ReportDbHelper",ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
