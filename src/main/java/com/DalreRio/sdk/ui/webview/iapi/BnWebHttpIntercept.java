package com.DalreRio.sdk.ui.webview.iapi;

/** http(s) links; true means handled, so the WebView does not load it. */
public interface BnWebHttpIntercept {
    boolean httpInterceptResult(String url);
}
