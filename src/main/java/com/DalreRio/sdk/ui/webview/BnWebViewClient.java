/*
 * Routes WebView link navigation by URL scheme to optional intercept callbacks, passes page start,
 * finish and error events on to a progress listener, and cancels the load of any page with an SSL
 * error. The callbacks are plain fields set through the setters, and any of them may stay null.
 * shouldOverrideUrlLoading splits the URL on "://" or "/" and tests the first piece against the
 * custom scheme, "weixin", and http/https, in that order. A non-empty URL that no callback claims
 * goes to the external intercept as "unknown", or to the default handling when that intercept is
 * null.
 */
package com.DalreRio.sdk.ui.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DalreRio.sdk.ui.webview.iapi.BnOnProgressListener;
import com.DalreRio.sdk.ui.webview.iapi.BnWebExternalIntercept;
import com.DalreRio.sdk.ui.webview.iapi.BnWebHttpIntercept;
import com.DalreRio.sdk.ui.webview.iapi.BnWebIntercept;

public class BnWebViewClient extends WebViewClient {
    private Context context;
    private BnWebIntercept bnWebIntercept;
    private BnWebExternalIntercept bnWebExternalIntercept;
    private BnWebHttpIntercept bnWebHttpIntercept;
    private BnOnProgressListener bnOnProgressListener;

    public BnWebViewClient(Context context) {
        this.context = context;
    }

    public void setBnWebIntercept(BnWebIntercept bnWebIntercept){
            this.bnWebIntercept = bnWebIntercept;
    }

    public void setBnWebExternalIntercept(BnWebExternalIntercept bnWebExternalIntercept){
        this.bnWebExternalIntercept = bnWebExternalIntercept;
    }

    public void setBnWebHttpIntercept(BnWebHttpIntercept bnWebHttpIntercept){
        this.bnWebHttpIntercept = bnWebHttpIntercept;
    }

    public void setBnOnProgressListener(BnOnProgressListener bnOnProgressListener){
        this.bnOnProgressListener = bnOnProgressListener;
    }

    /***链接跳转都会走这个方法*/
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if(!TextUtils.isEmpty(url)){
            String[] urls =  url.split("://|/");
            if(urls != null && urls.length > 1){
                //自定义协议
                if(urls[0].equals("f23ed13e")){
                    if(bnWebIntercept != null){
                        bnWebIntercept.interceptResult(urls);
                        return true;
                    }
                }
                //weixin 自定义协议
                if(urls[0].equals("weixin")){
                    if(bnWebExternalIntercept != null){
                        bnWebExternalIntercept.externalInterceptResult("weixin",url);
                        return true;
                    }
                }
                // The http intercept's boolean is returned as it stands, so it alone decides
                // whether the WebView loads the page, and the "unknown" fallback is not reached.
                if(urls[0].equals("https") || urls[0].equals("http")){
                    if(bnWebHttpIntercept != null){
                        return bnWebHttpIntercept.httpInterceptResult(url);
                    }
                }
            }
            // Any non-empty URL not claimed above ends here, including http(s) links when no http
            // intercept is set. Those links are then handed out instead of loaded.
            if(bnWebExternalIntercept != null){
                bnWebExternalIntercept.externalInterceptResult("unknown",url);
                return true;
            }
        }
        // Only an empty or null URL, or an unclaimed one with no external intercept, gets the
        // default handling.
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view,request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return super.shouldInterceptRequest(webView, url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if(bnOnProgressListener != null){
            bnOnProgressListener.onPageStarted(view,url,favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(bnOnProgressListener != null){
            bnOnProgressListener.onPageFinished(view,url);
        }
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The platform calls this overload only on API 23 and later, so on older devices the
        // listener hears of no load errors.
        super.onReceivedError(view, request, error);
        if(bnOnProgressListener != null){
            bnOnProgressListener.onReceivedError(view,request,error);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling aborts the load, and the listener is not told about it.
        handler.cancel();
    }
}
