/*
 * Base for the SDK's full-window dialog fragments. Subclasses supply their content through
 * onCreateView. onCreateDialog builds a MyDialog only once, and its theme, background, size and
 * navigation-bar hiding follow the flags set through the setters beforehand. Callers configure an
 * instance (callbacks, bundle, view type, full screen, edit text, touch cancel) before it is
 * shown, then show it with showAllowingStateLoss, which adds the fragment even after the host's
 * state is saved. The callback getters never return null and fall back to stubs that only log, and
 * back-key and touch handling go through the listeners set up in onCreateDialog.
 */
package com.DalreRio.sdk.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.DalreRio.sdk.commom.LogUtil;
import com.DalreRio.sdk.statistics.interf.DalrerioLoginCallback;
import com.DalreRio.sdk.statistics.interf.DalrerioSdkCallback;
import com.DalreRio.sdk.ui.UIManager;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseDialog extends DialogFragment {

    /**
     * The key listener in onCreateDialog reads this on each back press. When it is true, back
     * calls onBackPressed; when it is false, the key is swallowed. Either way the key listener
     * consumes the back press.
     */
    protected boolean mDisableBackPress = true;
    /**
     * Passed to setCanceledOnTouchOutside only when the dialog is first created, so setting it
     * afterwards has no effect.
     */
    private boolean mEnableTouchCancel = false;
    private FrameLayout root;
    /**
     * Cached by onCreateDialog. setDialogWidth and setGravity dereference it, so they can only be
     * called after the dialog exists.
     */
    private MyDialog dialog;
    private DalrerioSdkCallback callBack;
    private DalrerioLoginCallback loginCallBack;
    private Bundle bundleInfo;
    /**
     * Defaults to an empty string, so the equals call in onCreateDialog has a non-null receiver
     * when no type was set.
     */
    private String viewType = "";
    private boolean isFullScreen = false;
    private boolean isShowEditText = false;
    /**
     * A resource id, not a color value, because it is passed to setBackgroundDrawableResource.
     */
    private int dialogBackgroundColor = android.R.color.transparent;
    /**
     * Invoked by MyDialog's touch handling; while it is null, touches are not reported.
     */
    private DalrerioSdkCallback cancelCallBack;

    public void disableBackPress(boolean disableBackPress) {
        mDisableBackPress = disableBackPress;
    }

    @Override
    public void dismiss() {
        // Any failure from the framework dismiss is swallowed, such as an IllegalStateException
        // when the host's state is already saved, so callers can dismiss at any point without a
        // crash.
        try {
            super.dismiss();
        } catch (Throwable e) {
            // ignore
        }
    }

    public Bundle getBundleInfo() {
        return bundleInfo;
    }

    public DalrerioSdkCallback getCallBack() {
        // Returns a stub that only logs when no callback was set, so callers may invoke the result
        // without a null check.
        return callBack == null ? new DalrerioSdkCallback() {
            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                LogUtil.d("[BaseDialog] getCallBack == null");
            }
        } : callBack;
    }

    protected abstract int getLayoutResId();

    public class MyDialog extends Dialog {

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Fires with (0, null) once per gesture the dialog's views leave unhandled, when it
            // ends.
            if (cancelCallBack != null && event.getAction() == MotionEvent.ACTION_UP) cancelCallBack.onFinished(0, null);
            return super.onTouchEvent(event);
        }

        public MyDialog(Context context) {
            super(context);
        }

        public MyDialog(Context context, int themeId) {
            super(context, themeId);
        }

    }

    public DalrerioLoginCallback getLoginCallBack() {
        // Same fallback as getCallBack: both methods of the stub only log.
        return loginCallBack == null ? new DalrerioLoginCallback() {
            @Override
            public void onLoginFinished(int code, JSONObject object) {
                LogUtil.d("[BaseDialog] getLoginCallBack == null");
            }

            @Override
            public void onChargeFinished(int code, JSONObject object) {
                LogUtil.d("[BaseDialog] getLoginCallBack == null");
            }
        } : loginCallBack;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Called from the key listener only when mDisableBackPress is true; subclasses may override it
     * to do more than dismiss.
     */
    protected void onBackPressed() {
        LogUtil.d("按了返回键");
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Later calls return the first dialog, so the theme, flags and background chosen at first
        // creation stay, and setters called after that do not change them.
        if (dialog != null) {
            return dialog;
        }
        root = new FrameLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Theme order: an edit-text dialog wins and gets the Holo dialog theme even over a
        // full-screen host. Otherwise a full-screen host or isFullScreen gives the translucent
        // full-screen theme, and anything else gets the default theme. For example, isShowEditText
        // true with a full-screen activity yields Theme_Holo_Dialog.
        if (isShowEditText) {
            dialog = new MyDialog(getActivity(), android.R.style.Theme_Holo_Dialog);
        } else if ((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            dialog = new MyDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        } else if (isFullScreen) {
            dialog = new MyDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        } else {
            dialog = new MyDialog(getActivity());
        }

        dialog.setCanceledOnTouchOutside(mEnableTouchCancel);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //取消背景遮罩
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(root);

        LogUtil.d("BaseDialog viewType:" + viewType);
        // The start_protocol view type takes its background from a color resource looked up by
        // name. Every other type uses dialogBackgroundColor. In both cases, if the lookup or the
        // call throws, the window falls back to transparent.
        if (viewType.equals("start_protocol")) {
            try {
                int colorId = UIManager.getColor(getActivity(), "protocol_background");
                dialog.getWindow().setBackgroundDrawableResource(colorId);
            } catch (Throwable throwable) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        } else {
            try {
                dialog.getWindow().setBackgroundDrawableResource(dialogBackgroundColor);
            } catch (Throwable throwable) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }

        /**
         * 这个是设置悬浮窗的背景遮罩在任何地方都能覆盖全
         */
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Uses the same full-screen test as the theme choice, except that isShowEditText does not
        // stop navigation hiding here.
        if (((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
                || isFullScreen) {
            // API 12 to 18 hides navigation on the decor view. API 19 and up hides navigation and
            // adds IMMERSIVE through the window attributes. API 11 and below get neither.
            if (android.os.Build.VERSION.SDK_INT > 11 && android.os.Build.VERSION.SDK_INT < 19) {
                View v = this.dialog.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
                window.setAttributes(attributes);
            }
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the DOWN event of the back key is handled here; its UP event and all other
                // keys return false to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mDisableBackPress) {
                        onBackPressed();
                    } else {
                        // This branch runs only when mDisableBackPress is false, so it returns
                        // true and consumes the key without dismissing.
                        return !mDisableBackPress;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclasses in this package return 0 from getLayoutResId and override this method to
        // build their own view instead.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setBundleInfo(Bundle info) {
        this.bundleInfo = info;
    }

    public void setCallBack(DalrerioLoginCallback callBack) {
        this.loginCallBack = callBack;
    }

    public void setCallBack(DalrerioSdkCallback callBack) {
        this.callBack = callBack;
    }

    public void setDialogBackgroundColor(int color) {
        dialogBackgroundColor = color;
    }

    /**
     * Non-positive sizes become MATCH_PARENT. For example, (600, 0) gives 600 px wide and full
     * height. The dialog must already exist.
     */
    public void setDialogWidth(int width, int height) {
        if (width <= 0) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (height <= 0) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        dialog.getWindow().setLayout(width, height);
    }

    public void setEnableTouchCancel(boolean enable) {
        mEnableTouchCancel = enable;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    /**
     * Needs onCreateDialog to have run first; before that the dialog field is null.
     */
    public void setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
    }

    public void setInputText(String text) {

    }

    public void setShowEditText(boolean show) {
        this.isShowEditText = show;
    }

    public void setTouchCancelCallBack(DalrerioSdkCallback callBack) {
        this.cancelCallBack = callBack;
    }

    public void setViewType(String type) {
        this.viewType = type;
    }

    @Override
    public void showAllowingStateLoss(FragmentManager manager, String tag) {

        try {
            // Mirrors the framework's show() by clearing mDismissed and setting mShownByMe through
            // reflection, so the fragment's dismiss bookkeeping treats it as shown. If a field is
            // absent or inaccessible, that step is silently skipped.
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        try {
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where commit would throw.
        ft.commitAllowingStateLoss();
    }
}
