/*
 * Shows a login chooser whose Google, Facebook and guest buttons appear according to a list of
 * enabled login methods. onCreateView builds the view tree once: initView inflates the layout and
 * resolves the list, then setData places the button panel from the bundle's x and y and wires each
 * button. Each button shows a loading dialog and starts its provider's login. On the result it
 * closes the loading dialog, dismisses the chooser on code 1, and forwards the code and data to
 * the login callback set on this dialog.
 */
package com.DalreRio.sdk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.DalreRio.sdk.commom.DensityUtil;
import com.DalreRio.sdk.commom.DeviceInfo;
import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.commom.MyCommon;
import com.DalreRio.sdk.login.manager.FlowLoginManager;
import com.DalreRio.sdk.login.model.FlowFacebookModel;
import com.DalreRio.sdk.login.model.GoogleLoginModel;
import com.DalreRio.sdk.statistics.FlowFirebaseRemoteConfig;
import com.DalreRio.sdk.statistics.interf.DalrerioLoginCallback;
import com.DalreRio.sdk.ui.UIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CustomLogin extends BaseDialog {

    private View loginLayout;
    private Button gpLogin, guestLogin,fbLogin;
    private static String TAG = "[CustomLogin]";
    private FrameLayout rootView;
    /**
     * Login method keys such as gp, fb and guest; initView fills it and setData reads it.
     */
    List<String> list = new ArrayList<>();

    private void initView() {
        View root = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "dalrerio_res_custom_login"), null);
        loginLayout = root.findViewById(UIManager.getID(getActivity(), "flow_custom_login_layout"));
        gpLogin = root.findViewById(UIManager.getID(getActivity(), "flow_custom_gp_login"));
        fbLogin = root.findViewById(UIManager.getID(getActivity(), "flow_custom_fb_login"));
        guestLogin = root.findViewById(UIManager.getID(getActivity(), "flow_custom_guest_login"));
        // Sources are tried in order: the remote config list, then the comma-separated login
        // param, then guest alone. For example, an empty remote list with param "gp,fb" gives [gp,
        // fb], and only the Google and Facebook buttons are shown.
        list = FlowFirebaseRemoteConfig.getInstance().getLoginList();
        if (list.isEmpty()) {
            String loginParam = FlowLoginManager.getInstance().getLoginParam();
            if (!TextUtils.isEmpty(loginParam)) {
                // Keys are not trimmed, so "gp, fb" yields "gp" and " fb", and setData matches
                // only exact keys.
                list = Arrays.asList(loginParam.split(","));
            } else {
                list.add("guest");
            }

        }
        // rootView must already exist; onCreateView creates it before calling this.
        rootView.addView(root);
    }

    private void setData() {
        // The bundle comes from setBundleInfo. If it is null, getInt throws and the catch in
        // onCreateView dismisses the dialog. A missing key reads as 0, not -1, so the panel is
        // placed at that edge instead of centered.
        Bundle bundle = getBundleInfo();
        int x = bundle.getInt("x");
        int y = bundle.getInt("y");
        //设置位置与宽度
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 208), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // When DensityUtil reports a window width above 1080, the buttons get fixed sizes with 8
        // dp margins. Google and Facebook are full width and 48 dp tall, and guest is 150 by 43 dp
        // and centered. The panel defaults to bottom center, 68 dp up.
        if (DensityUtil.getWindowWidth(getActivity()) > 1080) {
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            p.setMargins(0, 0, 0, DensityUtil.dip2px(getActivity(), 68));
            LinearLayout.LayoutParams gpParm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 48));
            int margin = DensityUtil.dip2px(getActivity(), 8);
            gpParm.setMargins(margin, margin, margin, margin);
            gpLogin.setLayoutParams(gpParm);
            fbLogin.setLayoutParams(gpParm);

            LinearLayout.LayoutParams guestParm = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 150), DensityUtil.dip2px(getActivity(), 43));
            guestParm.setMargins(margin, margin, margin, margin);
            guestParm.gravity = Gravity.CENTER;

            guestLogin.setLayoutParams(guestParm);

            loginLayout.setLayoutParams(p);



        }

        // An x or y of -1 centers the panel on that axis, and both -1 select the default spot. For
        // example, landscape with x=-1 and y=120 centers horizontally with a 120 px top margin.
        if (DeviceInfo.isLandscape(getActivity())) {
            if (x == -1 && y == -1) {
                p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                p.setMargins(0, 0, 0, DensityUtil.dip2px(getActivity(), 68));
            } else {
                if (x == -1) {
                    p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    x = 0;
                }
                if (y == -1) {
                    p.addRule(RelativeLayout.CENTER_VERTICAL);
                    y = 0;
                }

                //处理位置
                p.setMargins(x, y, 0, 0);
            }
            loginLayout.setLayoutParams(p);
        } else {
            // Portrait default: centered horizontally with a 580 dp top margin.
            if (x == -1 && y == -1) {
                p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                p.setMargins(0, DensityUtil.dip2px(getActivity(), 580), 0, 0);
            } else {
                if (x == -1) {
                    p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    x = 0;
                }
                if (y == -1) {
                    p.addRule(RelativeLayout.CENTER_VERTICAL);
                    y = 0;
                }
                p.setMargins(x, y, 0, 0);
            }

            loginLayout.setLayoutParams(p);

        }


        // Buttons are only switched to visible here; a key missing from the list leaves its button
        // at the visibility the layout gives it.
        if (list.contains("gp")) {
            gpLogin.setVisibility(View.VISIBLE);
        }
        if (list.contains("guest")) {
            guestLogin.setVisibility(View.VISIBLE);
        }
        if (list.contains("fb")) {
            fbLogin.setVisibility(View.VISIBLE);
        }
        // Read once here, so a login callback set after the view is built is not seen by these
        // listeners.
        DalrerioLoginCallback callback = getLoginCallBack();
        gpLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyCommon.showLoadingDialog(getActivity(), UIManager.getText("flow_os_loading"));

                GoogleLoginModel.getInstance().login(getActivity(), true, new DalrerioLoginCallback() {
                    @Override
                    public void onLoginFinished(int code, JSONObject object) {
                        MyCommon.closeLoadingDialog();

                        // Code 1 closes the chooser, any other code leaves it open, and either way
                        // the result is passed on.
                        if (code == 1) {
                            CustomLogin.this.dismiss();
                        }
                        callback.onLoginFinished(code, object);
                    }

                    @Override
                    public void onChargeFinished(int code, JSONObject object) {

                    }
                });
            }
        });
        fbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCommon.showLoadingDialog(getActivity(), UIManager.getText("flow_os_loading"));
                FlowFacebookModel.getInstance().fbLogin(getActivity(), new DalrerioLoginCallback() {
                    @Override
                    public void onLoginFinished(int code, JSONObject object) {
                        MyCommon.closeLoadingDialog();
                        if (code == 1) {
                            CustomLogin.this.dismiss();
                        }
                        callback.onLoginFinished(code, object);
                    }

                    @Override
                    public void onChargeFinished(int code, JSONObject object) {

                    }
                });
            }
        });

        guestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCommon.showLoadingDialog(getActivity(), UIManager.getText("flow_os_loading"));
                FlowLoginManager.getInstance().firebaseAnonymouslyLogin(getActivity(), "4", new DalrerioLoginCallback() {
                    @Override
                    public void onLoginFinished(int code, JSONObject object) {
                        MyCommon.closeLoadingDialog();
                        if (code == 1) {
                            CustomLogin.this.dismiss();
                        }
                        callback.onLoginFinished(code, object);
                    }

                    @Override
                    public void onChargeFinished(int code, JSONObject object) {

                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        // onCreateView is overridden to build the view from UIManager's named layout, so this id
        // is never inflated.
        return 0;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Built only once, so a recreated view reuses the same tree and listeners.
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                initView();
                setData();
            }
        } catch (Throwable e) {
            this.dismiss();
            LogUtil.e(TAG + "start_err", e);
        }


        return rootView;
    }

}
