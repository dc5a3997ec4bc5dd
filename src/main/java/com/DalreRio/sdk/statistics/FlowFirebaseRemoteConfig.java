/*
 * Loads Firebase Remote Config once from an Activity and caches the values that other SDK code
 * reads later through one shared instance. init records a first-open time as a user property and
 * sets a 720-second minimum fetch interval. It then fetches and activates; on success the
 * completion listener parses the update rule (which may show an update dialog), the API URL, the
 * login types and a merged A/B JSON into fields. getAbConfig serves that merged JSON, fetching
 * again first if init's fetch had not succeeded. Until the listener has run, the getters return
 * the field defaults.
 */
package com.DalreRio.sdk.statistics;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;

import com.DalreRio.sdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.DalreRio.sdk.commom.ApkInfo;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.commom.TimeUtil;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.ui.fragment.UpdateDialogFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class FlowFirebaseRemoteConfig {
    /**
     * Created eagerly at class load, so every caller shares this one instance and its cached
     * fields.
     */
    private static FlowFirebaseRemoteConfig instance = new FlowFirebaseRemoteConfig();

    public static FlowFirebaseRemoteConfig getInstance() {
        return instance;
    }

    private static final String TAG = "[FlowFirebaseRemoteConfig]";

    /**
     * Assigned in init and dereferenced in getAbConfig, so init must have run before getAbConfig
     * is called.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    // app版本ab 测试json 参数
    private String ab_content = "";

    // app abtest id
    public String ab_id = "";


    private String initConfig = "";

    /**
     * 请求api地址
     */
    private String apiUrl = "";

    /**
     * 登录类型
     */
    private String loginTypes = "";
    /**
     * 是否firebase配置生效 默认为不生效
     */
    private boolean configIsSuccessful = false;
    /**
     * skip_third_adrevenue 配置 默认为 "0"
     */
    private String skipThirdAdRevenue = "0";
    /**
     * 是否配置文件中给出了就空
     */
    private boolean apiIsEmpty = false;

    /**
     * Only grows: setLoginTypesConfig appends to it and nothing here removes entries.
     */
    private ArrayList<String> loginList = new ArrayList<>();

    /**
     * The callback gets onFinished(1, empty JSON) when the fetch task completes, whether it
     * succeeded or failed, or at once if setup throws; with a null activity it returns without
     * calling back.
     */
    public void init(final Activity activity, final DalrerioSdkCallback callback) {
        if (activity == null) {
            LogUtil.e(TAG + "init err", new Throwable("FirebaseRemoteConfig init fail , activity is null"));
            return;
        }
        try {
            if (mFirebaseRemoteConfig == null) {
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            }

            // Runs before any fetch, so the first-open user property is set whatever the fetch
            // outcome.
            setUserType(activity);

            //设置
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(720)
                    .build();

            // 720 seconds is 12 minutes; within that window Firebase may serve cached values
            // instead of contacting the server.
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.fetch();
            mFirebaseRemoteConfig.activate();

            mFirebaseRemoteConfig.getAll();

            // The listener is scoped to the activity, so Firebase drops it if the activity stops
            // before the task completes.
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            try {
                                // Saved first so that getAbConfig can tell whether to answer from
                                // the cached ab_content or fetch again.
                                configIsSuccessful = task.isSuccessful();
                                if (configIsSuccessful) {
                                    //更新配置
                                    String updateConfig = mFirebaseRemoteConfig.getString("update");
                                    String apiUrlConfig = mFirebaseRemoteConfig.getString("api_url");
                                    String loginTypesConfig = mFirebaseRemoteConfig.getString("login_types");
                                    String jsContent = mFirebaseRemoteConfig.getString("js_content");
                                    // Replaces the "0" default with the remote value, which is an
                                    // empty string when the key is not defined remotely.
                                    skipThirdAdRevenue = mFirebaseRemoteConfig.getString("skip_third_adrevenue");
                                    LogUtil.d(TAG + "skip_third_adrevenue:" + skipThirdAdRevenue);
                                    LogUtil.d(TAG + "initConfig:" + updateConfig);
                                    LogUtil.d(TAG + "apiUrl:" + apiUrlConfig);
                                    LogUtil.d(TAG + "loginTypes:" + loginTypesConfig);
                                    LogUtil.d(TAG + "js_content:" + jsContent);

                                    // Each setter tolerates an empty value: an empty update rule
                                    // or empty login types are ignored, and an empty api_url sets
                                    // apiIsEmpty.
                                    setUpdateConfig(activity, updateConfig);
                                    setApiUrlConfig(apiUrlConfig);
                                    setLoginTypesConfig(loginTypesConfig);

                                    //AB json
                                    ab_id = mFirebaseRemoteConfig.getString("ab_id");
                                    String abcontent = mFirebaseRemoteConfig.getString("ab_content");

                                    // js_content supplies defaults for keys that the A/B JSON
                                    // lacks.
                                    setAbTestConfig(abcontent, jsContent);

                                    LogUtil.d(TAG + "ab_id:" + ab_id);
                                    LogUtil.d(TAG + "abcontent:" + abcontent);
                                } else {
                                    Exception exception = task.getException();
                                    if (exception == null) {
                                        LogUtil.e(TAG + "remoteConfigException", new Throwable("remoteConfig exception 並且exception為null"));
                                    } else {
                                        LogUtil.e(TAG + "remoteConfigException", exception);
                                    }
                                }
                            } catch (Throwable t) {
                                LogUtil.e(TAG + "init onComplete", "catch crash err", t);
                            }
                            // Called after success, failure or a parse exception alike; the empty
                            // object carries no config, so callers read the values through the
                            // getters.
                            callback.onFinished(1, new JSONObject());
                        }
                    });
        } catch (Throwable e) {
            callback.onFinished(1, new JSONObject());
            LogUtil.e(TAG + "init", "catch crash err", e);
        }
    }

    /**
     * Builds an integer with base 100 per dotted part, e.g. "1.2.3" -> 1*10000 + 2*100 + 3 = 10203
     * and "2.0" -> 200. A non-numeric part makes parseInt throw, and the sum so far is returned,
     * e.g. "1.x" -> 100; an empty string gives 0.
     */
    private int parseVer(String ver) {
        if (ver.isEmpty()) {
            return 0;
        }
        int ret = 0;
        try {
            String[] versionSplit = ver.split("\\.");
            for (int i = 0; i < versionSplit.length; i++) {
                ret = (int) (ret + Integer.parseInt(versionSplit[i]) * Math.pow(100, versionSplit.length - 1 - i));
            }
            LogUtil.d(TAG + "parseVer:" + ret);
        } catch (Throwable t) {
            LogUtil.e(TAG + "parseVer_err", t);
        }
        return ret;
    }


    /**
     * Merges the two configs, and keys in abconfig win over the same keys in jscontent. If
     * abconfig is empty, jscontent is stored alone. If jscontent does not parse, it is ignored. If
     * abconfig does not parse, ab_content becomes "".
     */
    private void setAbTestConfig(String abconfig, String jscontent) {
        try {
            if (TextUtils.isEmpty(abconfig)) {
                // With no A/B JSON, js_content is parsed and reserialized; if it is malformed,
                // this line throws and the catch leaves ab_content as "".
                ab_content = jscontent.isEmpty() ? "" : new JSONObject(jscontent).toString();
            } else {
                JSONObject ab_Json = new JSONObject(abconfig);
                JSONObject jsJson = null;
                if (!jscontent.isEmpty()) {
                    try {
                        jsJson = new JSONObject(jscontent);
                    } catch (Throwable ignored) {
                    }
                }

                if (jsJson != null) {
                    Iterator<String> jskeys = jsJson.keys();
                    while (jskeys.hasNext()) {
                        String key = jskeys.next();
                        // Only keys that are missing are copied, e.g. ab {"a":1} with js
                        // {"a":2,"b":3} gives {"a":1,"b":3}.
                        if (!ab_Json.has(key)) {
                            ab_Json.put(key, jsJson.get(key));
                        }
                    }
                }
                ab_content = ab_Json.toString();
            }
        } catch (Throwable e) {
            LogUtil.e("setAbTestConfig", "catch crash err", e);
            ab_content = "";
        }
    }

    /**
     * Reads "min,max,url" and drops the dots so versions compare as plain integers, e.g. "1.2.10"
     * -> 1210. With an empty min the dialog shows whenever max > current; otherwise current must
     * lie strictly between min and max.
     */
    private void setInitConfig(String initSplit, Activity activity) {
        if (!TextUtils.isEmpty(initSplit)) {
            String[] split = initSplit.split(",");
            if (!TextUtils.isEmpty(split[1])) {
                String version = ApkInfo.getApkVersion(activity);
                try {
                    int max = Integer.parseInt(split[1].replace(".", ""));
                    int nowVer = Integer.parseInt(version.replace(".", ""));

                    if (TextUtils.isEmpty(split[0])) {
                        if (max > nowVer) {
                            showUpdateFragment(activity, split[2]);
                        }
                    } else {
                        int min = Integer.parseInt(split[0].replace(".", ""));
                        if (min < nowVer && nowVer < max) {
                            showUpdateFragment(activity, split[2]);
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.e("setInitConfig", e);
                }
            }
        }
    }

    /**
     * Expects "min,max,url"; the split limit of 3 keeps any commas inside the URL in the third
     * part. The dialog shows only when min < current < max strictly, e.g. "1.0.0,2.0.0,url" with
     * current "1.5.0" gives 10000 < 10500 < 20000. An empty min parses to 0, so only the upper
     * bound then applies. Any failure is logged and no dialog is shown.
     */
    private void setUpdateConfig(Activity activity, String updateConfig) {
        if (updateConfig.isEmpty()) {
            return;
        }
        try {
            String[] split = updateConfig.split(",", 3);
            if (split.length != 3) {
                throw new Exception("updateConfig 不能分割成长度为3的数组 updateConfig:" + updateConfig);
            }
            if (split[1].isEmpty() || split[2].isEmpty()) {
                throw new Exception("updateConfig max 或 url 为空 updateConfig:" + updateConfig);
            }
            int min = parseVer(split[0]);
            int max = parseVer(split[1]);
            int now = parseVer(ApkInfo.getApkVersion(activity));
            // A max of 0 comes from "0" or from a first part that is not numeric, e.g. "x.1"; such
            // a rule is rejected.
            if (max == 0) {
                throw new Exception("updateConfig max 解析后为0 updateConfig:" + updateConfig);
            }
            if (min < now && now < max) {
                showUpdateFragment(activity, split[2]);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG + "updateConfig", "catch crash err", e);
        }
    }

    /**
     * Saves the first-open Unix time once in the "userdefaults" prefs and reuses it on later runs,
     * so the user property always keeps the first value.
     */
    private void setUserType(Activity activity) {
        //设置 fopen time
        String flow_fopen_time = SpUtil.getInstance().getSpData(activity, "userdefaults", "flow_fopen_time");
        if (TextUtils.isEmpty(flow_fopen_time)) {
            flow_fopen_time = TimeUtil.unixTimeString();
            //保存到 sp
            SpUtil.getInstance().saveSp(activity, "userdefaults", "flow_fopen_time", flow_fopen_time);
        }
        FlowFirebaseAnalytics.getInstance().setFirebaseUserProperty("flow_fopen_time", flow_fopen_time);
    }

    /**
     * Adds the dialog with no container view; commitAllowingStateLoss lets the commit proceed
     * after the activity has saved its state, where commit() would throw.
     */
    private void showUpdateFragment(Activity activity, String url) {
        try {
            UpdateDialogFragment fragment = new UpdateDialogFragment();
            fragment.disableBackPress(false);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            fragment.setBundleInfo(bundle);
            FragmentManager manager = activity.getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(fragment, "");
            ft.commitAllowingStateLoss();
        } catch (Throwable e) {
            LogUtil.e(TAG + "showUpdateFragment", "catch crash err", e);
        }
    }

    public ArrayList<String> getLoginList() {
        return loginList;
    }

    /**
     * Stays "0" until a successful fetch overwrites it.
     */
    public String getSkipThirdAdRevenue() {
        return skipThirdAdRevenue;
    }

    /**
     * Replies with {"ret":1,"msg":"success","content":...}, where content is the merged A/B JSON,
     * or {} when it is empty. If init's fetch succeeded it answers at once from the cache;
     * otherwise it fetches and activates again first.
     */
    public void getAbConfig(final Activity activity, final DalrerioSdkCallback callback) {

        if (configIsSuccessful) {
            try {
                JSONObject object = new JSONObject();
                object.put("ret", 1);
                object.put("msg", "success");

                if (TextUtils.isEmpty(ab_content)) {
                    object.put("content", new JSONObject());
                } else {
                    object.put("content", new JSONObject(ab_content));
                }

                callback.onFinished(1, object);
            } catch (Throwable ignored) {
            }
        } else {
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // Task success is not checked here, so after a failed fetch these
                            // reads return the previously activated values or the defaults.
                            ab_id = mFirebaseRemoteConfig.getString("ab_id");
                            String abcontent = mFirebaseRemoteConfig.getString("ab_content");
                            String jsContent = mFirebaseRemoteConfig.getString("js_content");
                            setAbTestConfig(abcontent, jsContent);

                            try {
                                JSONObject object = new JSONObject();
                                object.put("ret", 1);
                                object.put("msg", "success");

                                if (TextUtils.isEmpty(ab_content)) {
                                    object.put("content", new JSONObject());
                                } else {
                                    object.put("content", new JSONObject(ab_content));
                                }

                                callback.onFinished(1, object);
                            } catch (Throwable ignored) {
                            }
                        }
                    });
        }
    }

    /**
     * An empty value keeps any earlier apiUrl and only sets apiIsEmpty, which nothing here resets.
     */
    public void setApiUrlConfig(String apiUrlConfig) {
        try {
            if (!TextUtils.isEmpty(apiUrlConfig)) {
                LogUtil.d(TAG + "setApiUrlConfig start apiUrlConfig:" + apiUrlConfig);
                apiUrl = apiUrlConfig;
            } else {
                apiIsEmpty = true;
            }
        } catch (Throwable e) {
            LogUtil.e("setApiUrlConfig", "catch crash err", e);
        }
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public boolean getIsApiEmpty() {
        return apiIsEmpty;
    }

    public String getLoginTypes() {
        return loginTypes;
    }

    /**
     * The raw string is kept whole and also split on commas without trimming, e.g. "a, b" gives
     * "a" and " b".
     */
    public void setLoginTypesConfig(String loginTypes) {
        try {
            if (!TextUtils.isEmpty(loginTypes)) {
                this.loginTypes = loginTypes;
                String[] split = loginTypes.split(",");
                loginList.addAll(Arrays.asList(split));
            }
        } catch (Throwable e) {
            LogUtil.e("setLoginTypesConfig", "catch crash err", e);
        }
    }
}
