/*
 * Builds and configures a WebView for an Activity and acts as the callback target for its
 * BnWebViewClient, which reports page progress, external links, http navigations and in-page
 * command URLs back here. A command arrives as a string array: element 1 selects the action, and
 * later elements carry URL-encoded arguments. Each action goes either to one of the optional
 * listeners the host sets, or is carried out directly by a clipboard copy or a VIEW intent. The
 * tag given at construction decides whether a plain http navigation is loaded in place or handed
 * to the host.
 */
package com.DalreRio.sdk.ui.webview;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.DalreRio.sdk.commom.DeviceInfo;
import com.DalreRio.sdk.netword.SdkUrlApi;
import com.DalreRio.sdk.statistics.interf.DalrerioBuyInterface;
import com.DalreRio.sdk.ui.UIManager;
import com.DalreRio.sdk.ui.webview.iapi.BnOnProgressListener;
import com.DalreRio.sdk.ui.webview.iapi.BnWebExternalIntercept;
import com.DalreRio.sdk.ui.webview.iapi.BnWebHttpIntercept;
import com.DalreRio.sdk.ui.webview.iapi.BnWebIntercept;
import com.safedk.android.utils.Logger;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements all four client callback interfaces itself, so one instance can be registered as
 * every intercept and progress target in initSetting.
 */
public class BaseWebView implements BnOnProgressListener, BnWebExternalIntercept,
        BnWebHttpIntercept, BnWebIntercept {
    /**
     * Tag values for the constructor; httpInterceptResult only singles out UPDATE and BULLETIN,
     * and every other tag takes its default branch.
     */
    public static final String BUY = "buy";
    public static final String EXERCISE = "exercise";
    public static final String FULL_SCREEN = "full_screen";
    public static final String BULLETIN = "bulletin_board";
    public static final String PROTOCOL = "protocol";
    public static final String UPDATE = "update";
    public static final String FORUM = "forum";
    public static final String H5_GAME = "h5_game";
    public static final String PERSONAL_CENTER = "personal_center";
    public static final String TEL_SERVICE = "tel_service";
    public static final String GAME_SPIRIT = "game_spirit";
    public static final String GIFT = "gift";
    public static final String GAME_ACTIVITY = "game_activity";
    
    
    private Activity activity;
    private OnProgressListener onProgressListener;
    private WebSettings mWebSettings;
    private WebView mWebView;
    private String tag;
    private OnHttpInterceptListener onHttpInterceptListener;
    private OnExternalInterceptListener onExternalInterceptListener;
    private OnBnInterceptListener onBnInterceptListener;
    private BnWebViewClient bnWebViewClient;
    private BnWebChromeClient bnWebChromeClient;
    private OnBnShareActListener onBnShareActListener;
    private OnBnGameSpiritListener onBnGameSpiritListener;

    /**
     * The WebView is created at once; any failure inside init is swallowed, so if construction of
     * the view itself fails, getWebView returns null.
     */
    public BaseWebView(Activity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
        init();
    }

    /**
     * WebFileType is set up first because httpInterceptResult queries it for a URL's extension;
     * initView must come before initSetting, which reads mWebView's settings.
     */
    private void init() {
        try {
            WebFileType.getInstance().init();
            initView();
            initSetting();
        } catch (Throwable tr) {
        }
    }

    private void initSetting() {
        this.mWebSettings = this.mWebView.getSettings();
        this.mWebSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT < 33) {
            // Android 13 dropped the app cache setting; calling it there can throw and would leave
            // the clients below unset.
            this.mWebSettings.setAppCacheEnabled(true);
        }
        this.mWebSettings.setTextZoom(100);
        // Appends BnConstant.INTERCEPT to the default user agent, separated by a space, so every
        // request from this view carries that marker in its User-Agent.
        String ua = this.mWebSettings.getUserAgentString();
        ua = ua + " " + BnConstant.INTERCEPT;
        this.mWebSettings.setUserAgentString(ua);
        this.mWebSettings.setDomStorageEnabled(true);
        this.mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        CookieManager.getInstance().setAcceptCookie(true);
        // Remote debugging of page contents is enabled only when the host app is a debuggable
        // build, as shown by FLAG_DEBUGGABLE.
        if (Build.VERSION.SDK_INT >= 19) {
            if ((this.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // The same object is registered as the web intercept, external intercept, http intercept
        // and progress listener of the new client.
        this.bnWebViewClient = new BnWebViewClient(this.activity);
        this.bnWebViewClient.setBnWebIntercept(this);
        this.bnWebViewClient.setBnWebExternalIntercept(this);
        this.bnWebViewClient.setBnWebHttpIntercept(this);
        this.bnWebViewClient.setBnOnProgressListener(this);
        this.mWebView.setWebViewClient(this.bnWebViewClient);
        this.bnWebChromeClient = new BnWebChromeClient(this.activity);
        this.mWebView.setWebChromeClient(this.bnWebChromeClient);
    }

    private void initView() {
        mWebView = new WebView(this.activity.getApplicationContext());
    }

    /**
     * Logs the call, then starts the Activity; a null intent is ignored instead of being passed
     * on.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void externalInterceptResult(String intent, String url) {
        // Both known kinds end in a VIEW intent for the URL in this class; any other kind is
        // ignored.
        switch (intent) {
        	case BnConstant.WEIXIN:
        		interceptFromWx(url);
        		break;
	        case BnConstant.UNKNOWN:
	        	interceptFromApp(url);
	            break;
        }
    }

    /**
     * Builds extra headers for loadUrl: Accept-Language comes from DeviceInfo, and Referer is
     * added only when referer is non-empty, so getHeaders("") yields one entry.
     */
    public HashMap<String, String> getHeaders(String referer) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Language", DeviceInfo.getLanguage(this.activity));
        if (!TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }
        return headers;
    }

    public WebView getWebView() {
        return this.mWebView;
    }

    /** True when url is on the SDK's own origin (SdkUrlApi.HTTP + SdkUrlApi.SDK_DOMAIN). */
    static boolean isSdkPage(String url) {
        // Only scheme and authority are compared, case-insensitively; path and query are ignored,
        // but a port is part of the authority and must match too.
        Uri uri = Uri.parse(url);
        return (uri.getScheme() + "://" + uri.getAuthority()).equalsIgnoreCase(SdkUrlApi.HTTP + SdkUrlApi.SDK_DOMAIN);
    }

    @Override
    public boolean httpInterceptResult(String url) {
        String[] fileType = url.split("\\.");
        if (WebFileType.getInstance().isWebFileType(fileType[(fileType.length - 1)])) {
            // A matching URL is handed to another app through a VIEW intent and reported as
            // handled, so the WebView does not load it.
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
            } catch (Throwable tr) {
            }
            return true;
        }
        // For the UPDATE and BULLETIN tags the URL goes to the host's OnHttpInterceptListener;
        // every other tag loads it in this WebView with only the Accept-Language header.
        switch (this.tag) {
            case UPDATE:
                break;
            case BULLETIN:
                break;
            default:
                // Leaving the SDK's own origin drops the page bridge for the rest of this WebView.
                if (!isSdkPage(url)) {
                    this.mWebView.removeJavascriptInterface(DalrerioBuyInterface.INTERFACE_NAME);
                }
            	this.mWebView.loadUrl(url, getHeaders(""));
                return true;
        }
        interceptFromHttp(url);
        // Reports the URL as handled whether or not an http listener is set.
        return true;
    }

    protected void interceptFromApp(String url) {
    	try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
        } catch (Throwable tr) {
        }
    }

    protected void interceptFromChgpwd(String[] parameter) {
    }

    /**
     * parameter[2] selects the close type: if it is absent the listener gets 0, "1" gives 1, "2"
     * gives 2, and any other value calls nothing.
     */
    protected void interceptFromClose(String[] parameter) {
        if (this.onBnInterceptListener == null) {
            return;
        }
        if (parameter.length <= 2) {
            this.onBnInterceptListener.interceptClose(0);
            return;
        }
        if (parameter[2].equals("1")) {
            this.onBnInterceptListener.interceptClose(1);
            return;
        }
        if (parameter[2].equals("2")) {
            this.onBnInterceptListener.interceptClose(2);
            return;
        }
    }

    /**
     * parameter[2] is URL-decoded as UTF-8 (for example "a%20b" becomes "a b") and placed on the
     * clipboard as plain text; any failure in decoding or copying is dropped.
     */
    protected void interceptFromCopy(String[] parameter) {
        if (parameter.length > 2) {
            try {
                String copy = URLDecoder.decode(parameter[2], "utf-8");
                ClipboardManager cm = (ClipboardManager)this.activity.
                        getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("text", copy);
                cm.setPrimaryClip(mClipData);
            } catch (Throwable tr) {
            }
        }
    }

    /**
     * Opens the decoded parameter[2] outside the WebView with a VIEW intent; with fewer than three
     * elements nothing happens.
     */
    protected void interceptFromFly(String[] parameter) {
        try {
            if (parameter.length > 2) {
                String url = URLDecoder.decode(parameter[2], "utf-8");
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
            }
        } catch (Throwable tr) {
        }
    }

    /**
     * parameter[2] is the decoded target URL and parameter[3] the decoded extra; three elements
     * pass an empty extra, four pass the decoded one, and any other length calls nothing.
     */
    protected void interceptFromGo(String[] parameter) {
        if (this.onBnInterceptListener == null) {
            return;
        }
        try {
            String url = URLDecoder.decode(parameter[2], "utf-8");
            String extra;
            if (parameter.length == 3) {
                this.onBnInterceptListener.interceptGo(url, "");
            } else {
                if(parameter.length == 4){
                    extra = URLDecoder.decode(parameter[3], "utf-8");
                    this.onBnInterceptListener.interceptGo(url, extra);
                }
            }
        } catch (Throwable tr) {
        }
    }

    /**
     * In this class it is reached only from httpInterceptResult for the UPDATE and BULLETIN tags;
     * without a listener the URL is dropped.
     */
    protected void interceptFromHttp(String url) {
        if (this.onHttpInterceptListener != null) {
            this.onHttpInterceptListener.interceptHttp(url);
        }
    }

    protected void interceptFromWx(String wxurl) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(wxurl));
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
        } catch (Throwable tr) {
        }
    }

    /**
     * Sends {"msg": decoded parameter[2]} as JSON text, or an empty msg when there is no third
     * element.
     */
    protected void interceptInviteFb(String[] parameter) {
        if (this.onBnShareActListener == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            if (parameter.length >= 3) {
                json.put("msg", URLDecoder.decode(parameter[2], "UTF-8"));
            } else {
                json.put("msg", "");
            }
            this.onBnShareActListener.interceptInviteFb(json.toString());
        } catch (Throwable tr) {
        }
    }

    @Override
    public void interceptResult(String[] parameter) {
        // parameter[1] names the command, and element 0 is not read here; an unknown command is
        // ignored.
        switch (parameter[1]) {
            case BnConstant.INPUT_TEXT:
                interceptSetInputText(parameter);
                break;
            case BnConstant.CHGPWD_WEB:
                interceptFromChgpwd(parameter);
                break;
            case BnConstant.CLOSE_WEB:
                interceptFromClose(parameter);
                break;
            case BnConstant.COPY_WEB:
                interceptFromCopy(parameter);
                break;
            case BnConstant.FLY_WEB:
                interceptFromFly(parameter);
                break;
            case BnConstant.GO_WEB:
                interceptFromGo(parameter);
                break;
            case BnConstant.INVITE_FB:
                interceptInviteFb(parameter);
                break;
            case BnConstant.SHARE_FB:
                interceptShareFb(parameter);
                break;
            case BnConstant.SHARE_KAKAO:
            	interceptShareKakao(parameter);
                break;
        }
    }

    /**
     * Passes the decoded parameter[2] to the listener. If there is no third element or that
     * attempt throws, it falls through to sending an empty string, and only this fallback checks
     * for a null listener.
     */
    protected void interceptSetInputText(String[] parameter) {
        if (parameter.length > 2) {
            try {
                String status = URLDecoder.decode(parameter[2], "utf-8");
                this.onBnGameSpiritListener.setWebInputText(status);
                return;
            } catch (Throwable tr) {

            }
        }
        if(this.onBnGameSpiritListener!=null){
            this.onBnGameSpiritListener.setWebInputText("");
        }
    }

    /**
     * Sends {"imgUrl": decoded parameter[2]}, or an empty imgUrl when there is no third element.
     */
    protected void interceptShareFb(String[] parameter) {
        if (this.onBnShareActListener == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            if (parameter.length >= 3) {
                String imgurl = URLDecoder.decode(parameter[2], "UTF-8");
                json.put("imgUrl", imgurl);
            } else {
                json.put("imgUrl", "");
            }
            this.onBnShareActListener.interceptShareFb(json.toString());
        } catch (Throwable tr) {
        }
    }
    
    /**
     * Three elements set only imgUrl, and a fourth adds storeUrl; fewer than three give both keys
     * as empty strings.
     */
    protected void interceptShareKakao(String[] parameter) {
    	if (this.onBnShareActListener == null) return;
    	
    	JSONObject json = new JSONObject();
    	try {
    		if (parameter.length >= 3) {
    			String urlImg = URLDecoder.decode(parameter[2], "UTF-8");
    			json.put("imgUrl", urlImg);
    			
    			if (parameter.length >= 4) {
    				String urlStore = URLDecoder.decode(parameter[3], "UTF-8");
    				json.put("storeUrl", urlStore);
    			}
    		} else {
    			json.put("storeUrl", "");
                json.put("imgUrl", "");
    		}
    		
    		this.onBnShareActListener.interceptShareKakao(json.toString());
    	}catch (Throwable tr) {
        }
    }

    /**
     * The host must forward its own onActivityResult here so the chrome client can answer a
     * pending file-chooser request.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.bnWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Page start, finish and error go to the optional progress listener from here, while
     * onProgressChanged reaches it through the chrome client.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.onProgressListener != null) {
            this.onProgressListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (this.onProgressListener != null) {
            this.onProgressListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (this.onProgressListener != null) {
            this.onProgressListener.onReceivedError(view, request, error);
        }
    }

    /**
     * The chrome client starts the file picker from this fragment; without a fragment, no picker
     * is started.
     */
    public void setFragment(Fragment fragment) {
        this.bnWebChromeClient.setFragment(fragment);
    }

    public void setOnBnGameSpiritListener(OnBnGameSpiritListener onBnGameSpiritListener) {
        this.onBnGameSpiritListener = onBnGameSpiritListener;
    }

    public void setOnBnInterceptListener(OnBnInterceptListener bnInterceptListener) {
        this.onBnInterceptListener = bnInterceptListener;
    }

    public void setOnBnShareActListener(OnBnShareActListener bnShareActListener) {
        this.onBnShareActListener = bnShareActListener;
    }

    public void setOnExternalInterceptListener(OnExternalInterceptListener externalInterceptListener) {
        this.onExternalInterceptListener = externalInterceptListener;
    }

    public void setOnHttpInterceptListener(OnHttpInterceptListener httpInterceptListener) {
        this.onHttpInterceptListener = httpInterceptListener;
    }

    /**
     * Kept here for page start, finish and error, and also passed to the chrome client, which
     * alone reports onProgressChanged.
     */
    public void setOnProgressListener(OnProgressListener progressListener) {
        this.onProgressListener = progressListener;
        this.bnWebChromeClient.setOnProgressListener(progressListener);
    }

    /**
     * Positive sizes are treated as dp and converted to pixels; zero and negative values pass
     * through unchanged, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their meaning.
     */
    public void setWebViewInfo(int width, int height) {
        if (width > 0) {
            width = UIManager.dip2px(this.activity, width);
        }
        if (height > 0) {
            height = UIManager.dip2px(this.activity, height);
        }
        RelativeLayout.LayoutParams mRelativeLayoutParams = new RelativeLayout.LayoutParams(width, height);
        this.mWebView.setLayoutParams(mRelativeLayoutParams);
    }

    public interface OnHttpInterceptListener {
        void interceptHttp(String url);
    }

    public interface OnExternalInterceptListener {
    }

    /**
     * interceptClose receives 0, 1 or 2 from interceptFromClose; interceptGo receives the decoded
     * URL and extra, with an empty extra when none was sent.
     */
    public interface OnBnInterceptListener {
        void interceptClose(int uiType);

        void interceptGo(String url, String extra);
    }

    /**
     * Each method receives a JSON object as text, built by the matching intercept method from the
     * command's decoded arguments.
     */
    public interface OnBnShareActListener {
        void interceptInviteFb(String json);

        void interceptShareFb(String json);
        
        void interceptShareKakao(String json);
    }

    public interface OnBnGameSpiritListener {
        void setWebInputText(String text);
    }

    /**
     * onProgressChanged is called from BnWebChromeClient, and the other three from BaseWebView's
     * page callbacks.
     */
    public interface OnProgressListener {
        void onPageFinished(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onProgressChanged(WebView view, int newProgress);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
    }
}
