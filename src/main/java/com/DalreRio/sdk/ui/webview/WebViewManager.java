package com.DalreRio.sdk.ui.webview;

import android.app.Activity;
import android.os.Bundle;

import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;

import org.json.JSONObject;

/**
 * Shows WebViewFragment as a dialog tagged "fsWebView". Failures such as a null activity are
 * swallowed, so nothing appears; a given callback gets onFinished(0, {}).
 */
public class WebViewManager {
    public final static WebViewManager instance = new WebViewManager();
    private static final String TYPE = "fsWebView";

    public static WebViewManager getInstance(){
        return instance;
    }

    public void showFullScreeWebView(Activity activity,String url){
        try{
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            webViewFragment.setBundleInfo(bundle);
            webViewFragment.setViewType(TYPE);
            webViewFragment.show(activity.getFragmentManager(), TYPE);
        }catch (Throwable th){}
    }

    public void showFullScreeWebView(Activity activity, String url, DalrerioSdkCallback dalrerioSdkCallback){
        try{
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            webViewFragment.setBundleInfo(bundle);
            webViewFragment.setViewType(TYPE);
            // The callback receives onFinished when the fragment is destroyed.
            webViewFragment.setCallBack(dalrerioSdkCallback);
            webViewFragment.show(activity.getFragmentManager(), TYPE);
        }catch (Throwable th){
            // Nothing was shown, so no onFinished(1) will come: tell the caller it failed.
            if(dalrerioSdkCallback != null){
                dalrerioSdkCallback.onFinished(0,new JSONObject());
            }
        }
    }
}
