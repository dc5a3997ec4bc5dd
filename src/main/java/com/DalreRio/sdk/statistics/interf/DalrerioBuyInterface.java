/*
 * @JavascriptInterface lets a WebView page call sendCpData. Each call is forwarded to the listener
 * set by setQuitInterface, or dropped while no listener is set.
 */
package com.DalreRio.sdk.statistics.interf;

import android.webkit.JavascriptInterface;

public class DalrerioBuyInterface {
    public final static String INTERFACE_NAME = "android";
    private BuyApiInterface quitInterface;

    public interface BuyApiInterface {
        void sendCpData(String msg);
    }

    @JavascriptInterface
    public void sendCpData(String msg) {
        if (quitInterface != null) {
            quitInterface.sendCpData(msg);
        }
    }

    public void setQuitInterface(BuyApiInterface quitInterface) {
        this.quitInterface = quitInterface;
    }
}
