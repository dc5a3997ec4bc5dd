/*
 * Shows a message dialog whose title, content and button text come from the bundle returned by
 * getBundleInfo. The bundle is read once, when the view is first built. Tapping the button
 * dismisses the dialog and, when the bundle's isCloseApp flag is true, also finishes the host
 * activity.
 */
package com.DalreRio.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DalreRio.sdk.ui.UIManager;

public class RetErrorFragment extends BaseDialog {

    private String title;
    private String content;
    private String btnContent;
    /**
     * Set from the bundle in onCreateView and read by the button listener.
     */
    private boolean isCloseApp;

    private FrameLayout rootView;

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnBack;

    private boolean isRefreshAliApi;
    private String type;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    private void initData(Bundle bundleInfo){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before finish, so the dialog is closed even when the activity is
                // also ended.
                dismiss();
                if (isCloseApp){
                    getActivity().finish();
                }
                if (isRefreshAliApi){

                }
            }
        });
    }

    private void initView(Bundle bundleInfo){
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "dalrerio_res_fragment_update"), null);
        tvTitle = view.findViewById(UIManager.getID(getActivity(), "tv_update_title"));
        tvContent = view.findViewById(UIManager.getID(getActivity(), "tv_update_content"));
        btnBack = view.findViewById(UIManager.getID(getActivity(), "btn_flow_update"));
        // A missing key gives null from Bundle.getString, which a TextView shows as empty text.
        tvTitle.setText(bundleInfo.getString("title"));
        tvContent.setText(bundleInfo.getString("content"));
        btnBack.setText(bundleInfo.getString("btnContent"));

        rootView.addView(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            rootView = new FrameLayout(getActivity());
            // getBundleInfo must return a non-null bundle here; getBoolean falls back to false for
            // an absent flag.
            Bundle bundleInfo = getBundleInfo();
            isCloseApp = bundleInfo.getBoolean("isCloseApp");
            title = bundleInfo.getString("title");
            content = bundleInfo.getString("content");
            btnContent = bundleInfo.getString("btnContent");
            isRefreshAliApi = bundleInfo.getBoolean("isRefreshAliApi");
            type = bundleInfo.getString("type");
            // initView must run before initData, because the listener is attached to btnBack,
            // which initView assigns.
            initView(bundleInfo);
            initData(bundleInfo);
        }
        return rootView;
    }
}
