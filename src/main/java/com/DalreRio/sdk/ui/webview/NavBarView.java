/*
 * Builds a horizontal bar holding Back, a stretching title, Refresh and Close, and maps the
 * buttons onto the given WebView and close listener. Back steps through the WebView's history and
 * closes once none is left, except for the "buyView" type, where it closes at once. Closing is
 * handed to the listener with uiType, which nothing in this class assigns, so it stays 0.
 */
package com.DalreRio.sdk.ui.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalreRio.sdk.ui.webview.iapi.NavBarListener;

/**
 * 导航栏
 * */
public class NavBarView extends LinearLayout implements View.OnClickListener, NavBarListener {
    public static final String BUY_VIEW = "buyView"; //商店
    private Context context;
    private View view;
    private Button btn_back;
    private TextView tv_title;
    private Button btn_refresh;
    private Button btn_close;
    private WebView webView;
    private String type = "";
    private BaseWebView.OnBnInterceptListener onBnInterceptListener;
    private int uiType;
    public NavBarView(Context context, String type, WebView webView, BaseWebView.OnBnInterceptListener onBnInterceptListener) {
        super(context);
        this.context = context;
        this.webView = webView;
        this.type = type;
        this.onBnInterceptListener = onBnInterceptListener;
        // Any failure while building the views is swallowed, so the bar can come up with fewer
        // views than expected.
        try{
            initView();
        }catch (Throwable th){}
    }

    public void initView(){
        btn_back = addButton("Back");
        tv_title = new TextView(context);
        // A width of 0 with weight 1 makes the title take whatever width the three buttons leave.
        addView(tv_title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        btn_refresh = addButton("Refresh");
        btn_close = addButton("Close");
    }

    private Button addButton(String word){
        Button button = new Button(context);
        button.setText(word);
        // Each button gets a generated unique id, and onClick tells the buttons apart by it.
        button.setId(View.generateViewId());
        button.setOnClickListener(this);
        addView(button);
        return button;
    }

    @Override
    public void onBack() {
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            onClose();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == btn_back.getId()){
            // WebViewFragment passes "" as the type, so its Back walks the history rather than
            // closing straight away.
            if(type.equals(BUY_VIEW)){
                onClose();
            }else{
                onBack();
            }
        }
        if(id == btn_refresh.getId()){
            onRefresh();
        }
        if(id == btn_close.getId()){
            onClose();
        }
    }

    @Override
    public void onClose() {
       onBnInterceptListener.interceptClose(uiType);
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    public void setWebViewTitle(String title){
        tv_title.setText(title);
    }
}
