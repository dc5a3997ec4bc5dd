package com.DalreRio.sdk.ui;

import android.content.Context;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.commom.DensityUtil;

/** Looks up the SDK's resources by name, so that they need no compiled R class. */
public class UIManager {
    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getID(Context context, String name) {
        return id(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getString(Context context, String name) {
        return id(context, name, "string");
    }

    public static int getColor(Context context, String name) {
        return id(context, name, "color");
    }

    public static int getDrawable(Context context, String name) {
        return id(context, name, "drawable");
    }

    public static int dip2px(Context context, int dp) {
        return DensityUtil.dip2px(context, dp);
    }

    /** The string resource called name; a name that is no resource is returned as it is. */
    public static String getText(String name) {
        Context app = DalrerioApplication.getApp();
        int id = getString(app, name);
        return id == 0 ? name : app.getString(id);
    }
}
