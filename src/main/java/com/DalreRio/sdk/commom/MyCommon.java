/*
 * Gathers helpers the SDK shares: result JSON, manifest meta-data, one tracked loading dialog,
 * detaching views and starting outside activities. The loading dialog is static state shared by
 * every caller; showLoadingDialog replaces it and closeLoadingDialog clears it, with errors from
 * either only logged.
 */
package com.DalreRio.sdk.commom;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.DalreRio.sdk.DalrerioApplication;
import com.DalreRio.sdk.statistics.FlowFirebaseRemoteConfig;

import org.json.JSONObject;

/** Shared helpers: result JSON, manifest meta-data, the loading dialog, detaching a view and outgoing intents. */
public class MyCommon {
    private static final String TAG = "[MyCommon]";
    /**
     * The one dialog showLoadingDialog opened; null when none is tracked.
     */
    private static Dialog loadingDialog;

    public static String getClassTag(Class<?> c) {
        return "[" + c.getSimpleName() + "]";
    }

    /** {"ret":0,"msg":msg}; a null msg leaves "msg" out. */
    public static JSONObject failCallback(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            // The catch only covers put's checked exception; the object is returned even if a put
            // failed.
            json.put("msg", msg);
        } catch (Exception ignored) {
        }
        return json;
    }

    public static JSONObject jsonMsg(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (Exception ignored) {
        }
        return json;
    }

    /** Application meta-data by name as text, "" when absent. */
    public static String getChannelXml(Context context, String name) {
        try {
            // metaData is null when the manifest declares none, which gives "" like a missing key;
            // any value type comes back as its text.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG + "getChannelXml " + name, e);
            return "";
        }
    }

    public static String getAppID(Context context) {
        return getChannelXml(context, "FLOW_APP_ID");
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** id^appId^uid^sdkv^appv^skip; AnalyticsUtils.revenueEvent reads the 6th field as the skip-third-party flag. */
    public static String getMaxCustomData(String entityId) {
        Context app = DalrerioApplication.getApp();
        // Fields are joined with "^", e.g. "e1^app^u7^sdk^1.0^flag"; an empty uid or version still
        // keeps its place, so the skip flag stays the 6th field.
        return entityId + "^" + getAppID(app) + "^" + SpUtil.getInstance().getSpData(app, "login_uid", "login_uid")
                + "^" + DalrerioApplication.getSdkV() + "^" + ApkInfo.getApkVersion(app)
                + "^" + FlowFirebaseRemoteConfig.getInstance().getSkipThirdAdRevenue();
    }

    public static void showLoadingDialog(Activity activity, String text) {
        // The previous dialog is closed first, so at most one loading dialog is tracked.
        closeLoadingDialog();
        try {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(text);
            dialog.setCancelable(false);
            dialog.show();
            // Stored only after show succeeds; a failed show leaves no dialog tracked.
            loadingDialog = dialog;
        } catch (Throwable e) {
            LogUtil.e(TAG + "showLoadingDialog", e);
        }
    }

    /** Takes view off the parent that holds it, if any. */
    public static void removeFromParent(View view) {
        // The parent is cast to ViewGroup, which is the parent type that can remove a child.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void closeLoadingDialog() {
        Dialog dialog = loadingDialog;
        // The field is cleared before dismissing, so a dismiss that throws still leaves nothing
        // tracked.
        loadingDialog = null;
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
            LogUtil.e(TAG + "closeLoadingDialog", e);
        }
    }

    /** Opens url outside the app. */
    public static void fly(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens url in the Play Store app when it is there, otherwise in any viewer. */
    public static void goGooglePlayStore(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.android.vending");
        // When no installed Play Store handles the url, the package is dropped so any viewer can
        // open it.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        start(activity, intent);
    }

    private static void start(Activity activity, Intent intent) {
        try {
            // A missing handler or a failing start is only logged.
            activity.startActivity(intent);
        } catch (Throwable e) {
            LogUtil.e(TAG + "startActivity", e);
        }
    }

    public static void systemShare(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // Always shows the chooser; the result comes back to the activity under requestCode.
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    /**
     * True only for text that fits an int: "-5" and "+5" are true, "2147483648", "1.5", "" and
     * null are false.
     */
    public static boolean stringIsNumber(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
