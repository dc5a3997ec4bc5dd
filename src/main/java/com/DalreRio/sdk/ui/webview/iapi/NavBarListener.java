/*
 * Receives the three button actions of the web navigation bar.
 */
package com.DalreRio.sdk.ui.webview.iapi;

/** Navigation bar actions. */
public interface NavBarListener {
    void onBack();

    void onClose();

    void onRefresh();
}
