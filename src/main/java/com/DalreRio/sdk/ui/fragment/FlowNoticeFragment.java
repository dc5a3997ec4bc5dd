/*
 * Shows a notice with HTML content from the bundle, clickable links, and an OK button that
 * dismisses it. onCreateView builds the view once through initView and setData, and the bundle's
 * is_force_notice decides whether OK is offered.
 */
package com.DalreRio.sdk.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DalreRio.sdk.ui.UIManager;

public class FlowNoticeFragment extends BaseDialog {
    private FrameLayout rootView;
    private TextView tvContent;
    private TextView tvOk;

    private void initView() {
        View root = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "dalrerio_res_notice_fragment"), null);
        tvContent = root.findViewById(UIManager.getID(getActivity(), "tv_flow_notice_content"));
        tvOk = root.findViewById(UIManager.getID(getActivity(), "tv_flow_notice_ok"));
        rootView.addView(root);
    }

    private void setData() {
        Bundle bundle = getBundleInfo();
        String content = bundle.getString("content");
        SpannableString spString = new SpannableString(content);
        int isForceNotice = bundle.getInt("is_force_notice");
        // API 24 and up uses the fromHtml overload that takes a mode, here compact mode; older
        // versions only have the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            tvContent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvContent.setText(Html.fromHtml(content));
        }
        // Needed so links in the HTML respond to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        // A value of 1 hides OK but keeps its space. A value of 0, which is also what a missing
        // key reads as, shows it, and other values leave the layout's visibility. With OK hidden,
        // back still dismisses unless disableBackPress(false) was called.
        if (isForceNotice == 1) {
            tvOk.setVisibility(View.INVISIBLE);
        } else if (isForceNotice == 0) {
            tvOk.setVisibility(View.VISIBLE);
        }

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built once; any failure while inflating or in setData dismisses the dialog.
        if (rootView == null) {
            try {
                rootView = new FrameLayout(getActivity());
                initView();
                setData();
            } catch (Throwable e) {
                this.dismiss();
            }
        }


        return rootView;
    }
}
