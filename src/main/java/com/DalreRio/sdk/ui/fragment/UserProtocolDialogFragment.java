/*
 * Shows the terms or privacy page in a WebView inside a panel built in code, with a close icon and
 * a bold title above it. setType must be called before the view is created, because initView reads
 * type to choose both the title and the URL: "agreement" picks the terms page and any other value
 * the privacy page. onStart and onConfigurationChanged call updateRootView, which centres the root
 * and sizes the WebView from the current display metrics.
 */
package com.DalreRio.sdk.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalreRio.sdk.netword.SdkUrlApi;
import com.DalreRio.sdk.ui.UIManager;

public class UserProtocolDialogFragment extends BaseDialog {

    private FrameLayout rootView;
    private WebView webView;
    /**
     * Defaults to empty, which is not "agreement" and so loads the privacy page; a null here would
     * make equals throw in initView.
     */
    private String type = "";

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    public void setType(String type){
        this.type = type;
    }

    private void initView(){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        layout.setBackgroundResource(UIManager.getDrawable(getActivity(), "dalrerio_res_activity_container"));


        // A 35 dp square tap target with 6 dp padding on each side, so the icon itself draws in
        // about 23 dp.
        LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(UIManager.dip2px(getActivity(), 35), UIManager.dip2px(getActivity(), 35));
        ImageView iconClose = new ImageView(getActivity());
        iconClose.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(getActivity(), "dalrerio_res_close")));
        int p = UIManager.dip2px(getActivity(), 6);
        iconClose.setPadding(p, p, p, p);
        paramsIcon.gravity = Gravity.RIGHT;
        iconClose.setLayoutParams(paramsIcon);

        LinearLayout.LayoutParams paramsT = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView title = new TextView(getActivity());
        title.setText(UIManager.getText(type.equals("agreement") ? "flow_sdk_terms_and_conditions" : "flow_sdk_privacy_protocol"));
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        paramsT.gravity = Gravity.CENTER;
        paramsT.bottomMargin = UIManager.dip2px(getActivity(), 10);
        title.setLayoutParams(paramsT);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        webView = new WebView(getActivity());
        // These params are only a placeholder; updateRootView replaces them once the dialog
        // starts.
        webView.setLayoutParams(params2);



        // The add order sets the vertical stack: close icon, then title, then the page.
        layout.addView(iconClose);
        layout.addView(title);
        layout.addView(webView);

        rootView.addView(layout);

        // Same SDK_PRIVACY base and suffixes that ProtocolView1 opens externally: "user" for
        // terms, "index" for privacy.
        String url = type.equals("agreement") ? SdkUrlApi.SDK_PRIVACY + "user" : SdkUrlApi.SDK_PRIVACY + "index";
        webView.loadUrl(url);

        iconClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            rootView = new FrameLayout(getActivity());

            initView();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateRootView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateRootView();
    }

    public void updateRootView(){
        // Called from onStart and on configuration changes; it returns early once the fragment is
        // detached.
        if (getActivity() == null){
            return;
        }
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Metrics are read again on each call, so the size follows the current orientation.
        display.getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;


        if (rootView != null){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // rootView wraps its content and is centred, so the panel size is set by the WebView
            // below.
            rootView.setLayoutParams(params);
        }
        if (webView != null){
            int w = width - UIManager.dip2px(getActivity(), 35);

            // For example, on a 1080x1920 px display where 35 dp is 105 px, the WebView is
            // 1080-105=975 px wide and (int)(1920*0.8)-105=1431 px tall, plus a 10 dp bottom
            // margin.
            int h = (int)(height * 0.8) - UIManager.dip2px(getActivity(), 35);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            params.bottomMargin = UIManager.dip2px(getActivity(), 10);
            webView.setLayoutParams(params);
        }
    }
}
