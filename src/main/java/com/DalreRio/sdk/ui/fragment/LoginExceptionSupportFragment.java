/*
 * Shows a login-failure support message. Tapping the text copies it to the clipboard; the exit
 * button copies it too, then finishes the activity and kills the process. onCreateView builds the
 * view once through initView and setData, and the message text comes from the layout, because
 * setData sets none.
 */
package com.DalreRio.sdk.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DalreRio.sdk.ui.UIManager;

public class LoginExceptionSupportFragment extends BaseDialog {
    private FrameLayout rootView;
    private TextView tvContent;
    private TextView tvExit;

    /**
     * Failures such as an unavailable clipboard service are swallowed, so callers still show their
     * toast whether or not the copy succeeded.
     */
    private void copyStr(String str) {
        try {
            // 得到剪贴板管理器
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // "Label" is the clip's description, not the copied text.
            ClipData c = ClipData.newPlainText("Label", str);
            cmb.setPrimaryClip(c);
        } catch (Throwable throwable) {
        }
    }

    private void initView() {
        View root = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "dalrerio_res_login_exception_support_fragment"), null);
        tvContent = root.findViewById(UIManager.getID(getActivity(), "tv_login_exception_support_content"));
        tvExit = root.findViewById(UIManager.getID(getActivity(), "tv_login_exception_support_exit"));
        rootView.addView(root);
    }

    private void setData() {

        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only content copies nothing and shows no toast.
                String str = tvContent.getText().toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    copyStr(str);
                    Toast.makeText(getActivity(), UIManager.getText("flow_copy_to_clipboard"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = tvContent.getText().toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    copyStr(str);
                    Toast.makeText(getActivity(), UIManager.getText("flow_copy_to_clipboard"), Toast.LENGTH_SHORT).show();
                }
                // Finishes the host activity and then kills the current process, so nothing queued
                // after this click runs; the pid check only guards the kill call.
                getActivity().finish();
                int pid = android.os.Process.myPid();
                if (pid != 0) {
                    android.os.Process.killProcess(pid);
                }

            }
        });
    }

    @Override
    protected int getLayoutResId() {
        // onCreateView is overridden and inflates its own layout, so this id is never used.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; any failure while inflating or wiring dismisses the dialog.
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
