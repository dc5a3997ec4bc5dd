/*
 * Hosts a full-screen BaseWebView inside a dialog. onCreateView inflates the layout and calls
 * initView, which adds a spinner and calls initData. initData reads "url" from the bundle, places
 * the WebView under a 48dp NavBarView and loads the page with BaseWebView's headers. The spinner
 * stays until progress passes 60%. The class implements BaseWebView's listeners: a close dismisses
 * the dialog, an http link loads in place, and a "go" link loads in a separate BaseWebView. On
 * destroy it tears down the WebView and reports onFinished(1, {}) to the callback held by the base
 * dialog.
 */
package com.DalreRio.sdk.ui.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.DalreRio.sdk.statistics.interf.DalrerioBuyInterface;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.ui.UIManager;
import com.DalreRio.sdk.ui.fragment.BaseDialog;

import org.json.JSONObject;

public class WebViewFragment extends BaseDialog implements View.OnClickListener , BaseWebView.OnBnInterceptListener, BaseWebView.OnHttpInterceptListener, BaseWebView.OnProgressListener {
    private String url;
    private RelativeLayout layout_fragment;
    private FrameLayout frameLayout;
    private BaseWebView baseWebView;
    private WebView webView;
    private View rootView;
    private ProgressBar progressBar;
    private NavBarView navBarView;
    private long time;
    private String productName;
    private String amount;

    @Override
    protected int getLayoutResId() {
        // The layout is looked up by name at runtime and must contain the bn_os_layout_fragment
        // and bn_os_frameLayout ids that initView finds.
        return UIManager.getLayout(getActivity(),"bn_os_fragment_container");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if(baseWebView != null){
                // BaseWebView is given this fragment through setFragment and gets activity results
                // only through this forward.
                baseWebView.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Throwable th){}
    }

    public void initData() {
        // The spinner is shown before the URL check, so an empty url leaves it visible and creates
        // no WebView.
        showProgress(View.VISIBLE);
        url = getBundleInfo().getString("url");
        if(TextUtils.isEmpty(url)){
            return;
        }
        baseWebView = new BaseWebView(getActivity(), "full_screen");
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnBnInterceptListener(this);
        baseWebView.setFragment(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = UIManager.dip2px(getActivity(),48); // the page sits under the 48dp nav bar
        webView = baseWebView.getWebView();
        webView.setLayoutParams(layoutParams);
        // Index 0 places the WebView first among the layout's children, so the spinner added in
        // initView draws on top of it.
        layout_fragment.addView(webView,0);
        DalrerioBuyInterface dalrerioBuyInterface = new DalrerioBuyInterface();
        // Only a page on the SDK's own origin reaches DalrerioBuyInterface as "android"; a
        // navigation off that origin removes it for good.
        if(BaseWebView.isSdkPage(url)){
            webView.addJavascriptInterface(dalrerioBuyInterface,"android");
        }
        navBarView = new NavBarView(getActivity(),"",webView,this);
        // The nav bar's height is the same 48dp used for the WebView's top margin, so the two do
        // not overlap.
        frameLayout.addView(navBarView,FrameLayout.LayoutParams.MATCH_PARENT,layoutParams.topMargin);
        webView.loadUrl(url,baseWebView.getHeaders(""));
    }

    public void initView(){
        layout_fragment = rootView.findViewById(UIManager.getID(getActivity(),"bn_os_layout_fragment"));
        frameLayout = rootView.findViewById(UIManager.getID(getActivity(),"bn_os_frameLayout"));
        // A 50dp spinner is centred both ways in the RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UIManager.dip2px(getActivity(),50),UIManager.dip2px(getActivity(),50));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar = new ProgressBar(getActivity(),null, android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams_rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams_rl);
        layout_fragment.setLayoutParams(layoutParams_rl);
        layout_fragment.addView(progressBar);
        // initData needs layout_fragment, frameLayout and progressBar, so it must run after they
        // are set above.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // webView is null when the url was empty, so in that case only the callback runs.
            if(webView != null){
                webView.removeAllViews();
                webView.destroy();
            }
            DalrerioSdkCallback dalrerioSdkCallback = getCallBack();
            if(dalrerioSdkCallback != null){
                // Code 1 is sent after the WebView teardown. If the teardown throws, the callback
                // is skipped.
                dalrerioSdkCallback.onFinished(1,new JSONObject());
            }
        }catch (Throwable th){}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            // The view is built only once; any failure while building dismisses the dialog.
            if (rootView == null) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
                initView();
            }
        }catch (Throwable th){
            dismiss();
        }
        return rootView;
    }

    public void showProgress(int visibility){
        if(progressBar != null){
            progressBar.setVisibility(visibility);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String pageUrl, Bitmap bitmap) {

    }

    @Override
    public void onPageFinished(WebView webView, String pageUrl) {

    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Example: progress 45 keeps the spinner, and 61 sets the title and hides it. Every later
        // event above 60 sets the title again, so the bar follows the page's title.
        if(newProgress > 60){
            navBarView.setWebViewTitle(webView.getTitle());
            showProgress(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        String currentUrl = webView.getUrl();
        String targetUrl = url;
        if(targetUrl != null && targetUrl.contains("?")){
            targetUrl = targetUrl.substring(0,url.indexOf("?")) + "/" + targetUrl.substring(url.indexOf("?"));
        }
        if(TextUtils.isEmpty(currentUrl)){
            return;
        }
        if(currentUrl.equals(targetUrl)){

        }else if(currentUrl.equals(targetUrl + "/")){

        }
    }

    @Override
    public void interceptClose(int uiType) {
        dismiss();
    }

    @Override
    public void interceptHttp(String url) {
        if(webView != null && baseWebView != null){
            // The interface is removed before loadUrl is called, because the WebView applies added
            // or removed interfaces from the next page load onward.
            if(!BaseWebView.isSdkPage(url)){
                webView.removeJavascriptInterface("android");
            }
            webView.loadUrl(url,baseWebView.getHeaders(""));
        }
    }

    @Override
    public void interceptGo(String url, String ticket) {
        //打开纯web页
        BaseWebView pageWebView = new BaseWebView(getActivity(),"full_screen");
        // Only the close intercept is set on the new view, and a close from it dismisses this
        // dialog. The page loads with headers built for the given ticket.
        pageWebView.setOnBnInterceptListener(this);
        pageWebView.getWebView().loadUrl(url,pageWebView.getHeaders(ticket));
    }
}
