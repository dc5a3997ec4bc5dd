/*
 * Shows an exit confirmation that reuses the privacy dialog layout, makes its cancel view visible
 * and swaps in the exit texts. Confirming sends code 1 with a JSON of ret 1 and msg "exit success"
 * to the callback and closes; cancelling only closes, with no callback.
 */
package com.DalreRio.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.ui.UIManager;

import org.json.JSONObject;

public class QuitFragment extends BaseDialog {

    private static String TAG = "[QuitFragment]";
    private TextView tv_private_cancel;
    private TextView tv_private_ok;
    private TextView tv_private_content;
    private FrameLayout rootView;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    private void initView(){
        // Shares its layout with ProtocolView1; only this dialog makes the cancel view visible.
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "dalrerio_res_fragment_private_1"), null);
        tv_private_ok = view.findViewById(UIManager.getID(getActivity(), "tv_private_ok"));
        tv_private_cancel = view.findViewById(UIManager.getID(getActivity(), "tv_private_cancel"));
        tv_private_content = view.findViewById(UIManager.getID(getActivity(), "tv_private_content"));

        tv_private_cancel.setVisibility(View.VISIBLE);


        rootView.addView(view);
    }

    private void setData(){
        tv_private_ok.setText(UIManager.getText("flow_os_exit_view_yes"));
        tv_private_cancel.setText(UIManager.getText("flow_os_exit_view_no"));
        tv_private_content.setText(UIManager.getText("flow_os_exit_view"));

        // The callback is read once here and captured by the listener, so a callback set after the
        // view is built is not seen.
        DalrerioSdkCallback callback = getCallBack();
        tv_private_ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A null callback throws inside this try and is caught before dismiss runs, so the
                // dialog then stays open.
                try{
                    JSONObject obj = new JSONObject();
                    obj.put("ret", 1);
                    obj.put("msg", "exit success");
                    callback.onFinished(1, obj);
                    dismiss();
                }catch (Throwable e){}


            }
        });
        tv_private_cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Build errors close the dialog and are logged under the tag; rootView is built only once
        // per instance.
        try{
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                initView();
                setData();
            }
        }catch (Throwable e){
            dismiss();
            LogUtil.e(TAG + "err", e);
        }

        return rootView;
    }
}
