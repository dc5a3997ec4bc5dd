package com.DalreRio.sdk.commom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Facts about the installed app: version, icon and launcher activity. */
public class ApkInfo {
    private static final String TAG = "[ApkInfo]";

    /** versionName, or "" when it cannot be read. */
    public static String getApkVersion(Context context) {
        try {
            String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (Exception e) {
            LogUtil.e(TAG + "getApkVersion", e);
            return "";
        }
    }

    public static int getAppIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    public static Bitmap getAppIconBitmap(Context context) {
        Drawable d = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // Shape or adaptive icons are drawn into a bitmap.
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 96;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Class name of the package's launcher activity, "" if it has none. */
    public static String getLauncherActivityNameByPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent == null || intent.getComponent() == null ? "" : intent.getComponent().getClassName();
    }
}
