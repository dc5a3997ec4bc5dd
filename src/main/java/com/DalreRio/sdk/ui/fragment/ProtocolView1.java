/*
 * Shows a consent dialog with an intro line and two tappable links that open the terms page or the
 * privacy page through MyCommon.fly, using SdkUrlApi.SDK_PRIVACY plus a suffix. The view is built
 * once in onCreateView: initView inflates the layout into rootView, then setData wires the OK
 * button and the links, so initView must run first. Tapping OK stores the shown flag under
 * StartProtocolFragment's keys, sends an analytics event, reports code 1 to the callback and
 * closes.
 */
package com.DalreRio.sdk.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DalreRio.sdk.analytics.AnalyticsUtils;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.netword.SdkUrlApi;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.ui.UIManager;

import org.json.JSONObject;

public class ProtocolView1 extends BaseDialog {

    private static String TAG = "[ProtocolView1]";
    private TextView tv_private_ok;
    private TextView tv_private_content;
    private FrameLayout rootView;

    @Override
    protected int getLayoutResId() {
        // Returns 0; the content is built by hand in onCreateView instead.
        return 0;
    }

    private void initView(){
        // Inflated with a null parent and only attached to rootView at the end, so rootView must
        // already exist when this runs.
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "dalrerio_res_fragment_private_1"), null);
        tv_private_ok = view.findViewById(UIManager.getID(getActivity(), "tv_private_ok"));
        tv_private_content = view.findViewById(UIManager.getID(getActivity(), "tv_private_content"));
        rootView.addView(view);
    }

    private void setData(){
        tv_private_ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The flag is written before the callback check, so it is stored even when no
                // callback is set.
                SpUtil.getInstance().saveSp(getActivity(), StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW, true);
                DalrerioSdkCallback callBack = getCallBack();
                // Without a callback the dialog stays open, because the event, the result and
                // dismiss all sit inside this branch.
                if (callBack != null){
                    SpUtil.getInstance().saveSp(getActivity(), StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW, true);
                    try{
                        JSONObject data = new JSONObject();
                        data.put("tab_a", "1");
                        // Any JSON or analytics failure is swallowed, so the result still reaches
                        // the callback.
                        AnalyticsUtils.getInstance().customEvent("privacy", true, data.toString());
                    }catch (Throwable e){

                    }
                    // Result code 1 with the message JSON from MyCommon.jsonMsg.
                    callBack.onFinished(1, MyCommon.jsonMsg("success"));

                    dismiss();
                }
            }
        });

        // The span runs from 0 to the full length, so the whole label is one link;
        // EXCLUSIVE_EXCLUSIVE keeps the newlines appended after it out of the link.
        SpannableString ssTerms =new SpannableString(UIManager.getText("flow_sdk_terms_and_conditions"));
        ssTerms.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                LogUtil.d("[StartProtocolFragment] onClick agreement");
                MyCommon.fly(getActivity(), SdkUrlApi.SDK_PRIVACY + "user");
            }


            // Calling super keeps the default link drawing, such as the underline, and only the
            // colour is replaced.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#00B050"));
            }

        }, 0, ssTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ssProtocol =new SpannableString(UIManager.getText("flow_sdk_privacy_protocol"));
        ssProtocol.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                LogUtil.d("[StartProtocolFragment] onClick privacy");
                MyCommon.fly(getActivity(), SdkUrlApi.SDK_PRIVACY + "index");
            }


            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#00B050"));
            }

        }, 0, ssProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The append order fixes the text: intro first, then the terms link and the privacy link,
        // each on its own line.
        tv_private_content.append(UIManager.getText("flow_os_private1_content1"));
        tv_private_content.append("\n");
        tv_private_content.append(ssTerms);
        tv_private_content.append("\n");
        tv_private_content.append(ssProtocol);
        // Without LinkMovementMethod the spans would still draw, but taps would not reach their
        // onClick.
        tv_private_content.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while building closes the dialog and is logged; rootView is still returned
        // and may be null or only partly filled.
        try{
            // Built only once; a later onCreateView on the same instance returns the cached
            // rootView.
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                initView();
                setData();
            }
        }catch (Throwable e){
            dismiss();
            LogUtil.e(TAG + "start_err", e);
        }

        return rootView;
    }
}
