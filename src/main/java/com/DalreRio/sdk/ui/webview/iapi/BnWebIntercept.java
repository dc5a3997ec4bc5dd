package com.DalreRio.sdk.ui.webview.iapi;

/** The SDK's own scheme, the URL split on "://" or "/". */
public interface BnWebIntercept {
    void interceptResult(String[] parameter);
}
