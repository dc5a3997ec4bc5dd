/*
 * Shows a first-launch consent prompt with fixed Chinese text and two inline links that open the
 * terms or privacy page in a UserProtocolDialogFragment. Agreeing stores IS_SHOW as true through
 * SpUtil and closes; declining waits 500 ms, then closes, finishes the activity and kills the
 * process. Any dismissal that reaches onDismiss reports code 0 to the callback when one is set,
 * whichever button caused it.
 */
package com.DalreRio.sdk.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.commom.SpUtil;
import com.DalreRio.sdk.ui.UIManager;

import org.json.JSONObject;

public class StartProtocolFragment extends BaseDialog {

    private FrameLayout rootView;

    /**
     * Public preference keys; ProtocolView1 writes the same NAME and IS_SHOW pair when the user
     * consents.
     */
    public static String NAME = "start_protocol";
    public static String IS_SHOW = "is_show_start_protocol";
    public static String IS_AGREE = "is_agree_start_protocol";

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    public void initView(){
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "bn_fragment_user_policy_prompt"), null);
        TextView tv_contact = view.findViewById(UIManager.getID(getActivity(), "bn_tv_contact"));
        Button btn_left = view.findViewById(UIManager.getID(getActivity(), "bn_btn_left"));
        Button btn_right = view.findViewById(UIManager.getID(getActivity(), "bn_btn_right"));
        btn_left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Failures while building the payload are ignored, so the close sequence below is
                // still scheduled.
                try{
                    JSONObject data = new JSONObject();
                    data.put("tab_a", "2");
                }catch (Throwable e){
                }

                // Close the app and kill the process shortly after declining
                Handler handler = new Handler(Looper.getMainLooper());
                // Runs on the main looper after 500 ms: dismiss, finish the activity, then kill
                // this process. If getActivity() is null by then, finish throws, the catch
                // swallows it and the kill is skipped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            LogUtil.d("[StartProtocolFragment] onClick cancel");
                            dismiss();
                            getActivity().finish();
                            int pid = android.os.Process.myPid();
                            if (pid != 0) {
                                android.os.Process.killProcess(pid);
                            }
                        }catch (Throwable e){}

                    }
                }, 500);

            }
        });

        btn_right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                LogUtil.d("[StartProtocolFragment] onClick agree");
                // Only IS_SHOW is written; dismiss then leads to onDismiss, so the callback sees
                // code 0 even after agreeing.
                SpUtil.getInstance().saveSp(getActivity(), NAME, IS_SHOW, true);
                dismiss();
            }
        });

        // The whole label, brackets included, is wrapped in one clickable span.
        SpannableString ssTerms =new SpannableString("《用户协议》");
        ssTerms.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LogUtil.d("[StartProtocolFragment] onClick agreement");
                showProtocol("agreement");
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EA8B47"));
            }

        }, 0, ssTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ssProtocol =new SpannableString("《隐私政策》");
        ssProtocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LogUtil.d("[StartProtocolFragment] onClick privacy");
                showProtocol("privacy");
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EA8B47"));
            }

        }, 0, ssProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText clears any earlier text and the appends follow, giving points 1 and 2, then
        // point 3 with the privacy link before the terms link.
        tv_contact.setText("1、我们会遵循隐私政策收集、使用信息、但不会仅因同意本隐私政策而采用强制捆绑的方式收集信息\n");
        tv_contact.append("2、为了识别您的设备信息、方便注册认证，我们会申请获取您的手机号码、IMEI权限；为了你游览咨询级缓存文件，我们会申请存储权限；只有经过明示授权才会在实现功能或服务时使用；\n");
        tv_contact.append("3、您可查看完整版 ");
        tv_contact.append(ssProtocol);
        tv_contact.append(" 与 ");
        tv_contact.append(ssTerms);
        // Needed for taps on the spans to reach their onClick.
        tv_contact.setMovementMethod(LinkMovementMethod.getInstance());


        rootView.addView(view);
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
    public void onDismiss(DialogInterface dialog) {
        // Reports code 0 with a fixed Chinese message only when a callback is set; nothing here
        // tells agree from decline.
        super.onDismiss(dialog);
        if (getCallBack() != null){
            getCallBack().onFinished(0, MyCommon.jsonMsg("关闭"));
        }
    }

    /**
     * Opens the page dialog on the activity's FragmentManager; the type is "agreement" or
     * "privacy", and the page dialog treats any value other than "agreement" as the privacy page.
     * Errors, such as a null activity, are swallowed.
     */
    private void showProtocol(String type){
        try{
            UserProtocolDialogFragment dialogFragment = new UserProtocolDialogFragment();
            dialogFragment.setType(type);
            dialogFragment.showAllowingStateLoss(getActivity().getFragmentManager(), "user_protocol");
        }catch (Throwable e){}
    }
}
