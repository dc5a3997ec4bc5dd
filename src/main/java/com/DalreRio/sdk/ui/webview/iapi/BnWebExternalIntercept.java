package com.DalreRio.sdk.ui.webview.iapi;

/** Non-http links: intent is "weixin" or "unknown". */
public interface BnWebExternalIntercept {
    void externalInterceptResult(String intent, String url);
}
