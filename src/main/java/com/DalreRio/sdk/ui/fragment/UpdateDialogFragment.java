/*
 * Shows an update prompt whose button sends the user to the store through
 * MyCommon.goGooglePlayStore with the url from the bundle. The url is read when the button is
 * tapped, not when the view is built, and an empty or missing url only logs an error and leaves
 * the dialog open.
 */
package com.DalreRio.sdk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.ui.UIManager;

public class UpdateDialogFragment extends BaseDialog {

    private static final String TAG = "[UpdateDialogFragment]";
    private TextView btnButton;
    private FrameLayout rootView;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    private void initView(){
        // Inflates the same layout as RetErrorFragment but wires only the tv_flow_update view.
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "dalrerio_res_fragment_update"), null);
        btnButton = view.findViewById(UIManager.getID(getActivity(), "tv_flow_update"));

        btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                String url = getBundleInfo().getString("url");
                if (TextUtils.isEmpty(url)){
                    LogUtil.e(TAG + "url为空");
                    return;
                }
                MyCommon.goGooglePlayStore(getActivity(), url);
            }
        });

        rootView.addView(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per instance; later calls return the cached view.
        if (rootView == null){
            rootView = new FrameLayout(getActivity());
            initView();
        }

        return rootView;
    }
}
