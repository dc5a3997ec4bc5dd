/*
 * Shows a bottom-anchored dialog with a single-line text field and a button, built entirely in
 * code, and raises the soft keyboard half a second after the views exist. onCreateView builds the
 * root once, and initView then creates the widgets and calls initData, which needs the button to
 * exist. setGameSpiritFragment must be called before the view is built, or the field starts empty
 * and no dialog receives the content.
 */
package com.DalreRio.sdk.ui.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.DalreRio.sdk.ui.UIManager;
import com.DalreRio.sdk.ui.fragment.BaseDialog;

/**
 * Single-line input bar anchored at the bottom. When destroyed, it hands the typed text back to
 * the dialog given in setGameSpiritFragment.
 */
public class WebInputFragmentManager extends BaseDialog {
    private FrameLayout frameLayout;
    private View rootView;
    private EditText edtSoftInput;
    private Button button;
    private InputMethodManager imm; //输入法管理者
    private BaseDialog gameSpiritFragment;
    private String text = "";
    public WebInputFragmentManager() {
    }

    @Override
    protected int getLayoutResId() {
        // No layout resource is needed because onCreateView creates its own FrameLayout root and
        // does not call the base implementation.
        return 0;
    }

    public void initData() {
        // input runs 500 ms later through a Handler on the thread that built the views. Any
        // failure there is dropped.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try{
                    input();
                }catch (Throwable th){}
            }

        }, 500);
        // Dismissing leads to onDestroy, where the typed text is passed back.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * 初始化布局
     * */
    public void initView() {
        setDialogWidth(0,UIManager.dip2px(getActivity(),40));
        setGravity(Gravity.BOTTOM);
        frameLayout = (FrameLayout)rootView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setFitsSystemWindows(true);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams.gravity = Gravity.BOTTOM;
        linearLayout.setGravity(Gravity.BOTTOM);
        linearLayout.setBackgroundColor(Color.parseColor("#FF0000"));
        linearLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams_et = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
        edtSoftInput = new EditText(getActivity());
        edtSoftInput.setTextColor(Color.BLACK);
        // The text is the one given to setGameSpiritFragment, or "" if that was never called.
        // Placing the selection at its length puts the cursor after the seeded text.
        edtSoftInput.setText(text);
        edtSoftInput.setMaxLines(1);
        edtSoftInput.setLines(1);
        edtSoftInput.setInputType(InputType.TYPE_CLASS_TEXT);
        edtSoftInput.setSelection(edtSoftInput.getText().length());
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to its full-screen extract
        // mode, so the field itself stays in view while typing.
        edtSoftInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        edtSoftInput.setBackgroundColor(Color.WHITE);
        edtSoftInput.setPadding(UIManager.dip2px(getActivity(),10),0,UIManager.dip2px(getActivity(),10),0);
        edtSoftInput.setLayoutParams(layoutParams_et);
        LinearLayout.LayoutParams layoutParams_button = new LinearLayout.LayoutParams(UIManager.dip2px(getActivity(),150),LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
        button = new Button(getActivity());
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#3091C2"));
        button.setLayoutParams(layoutParams_button);
        linearLayout.addView(edtSoftInput);
        linearLayout.addView(button);
        frameLayout.addView(linearLayout);
        // The resize mode is set on the host activity's window, not on the dialog's, and this
        // class never restores the previous mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initData();
    }

    //强制显示软键盘
    public void  input(){
        try{
            imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null){
                // The field takes focus first, because the input method is shown for the view that
                // has focus.
                edtSoftInput.requestFocus();
                edtSoftInput.requestFocusFromTouch();
                imm.showSoftInput(edtSoftInput, 0);
            }
        }catch (Throwable th){}
    }

    public String getContent(){
        // Returns "" when the views were never built, for example when onCreateView failed before
        // creating the field.
        String text = "";
        if(edtSoftInput != null){
            text = edtSoftInput.getText().toString();
        }
        return text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            // Caching rootView means a repeated onCreateView returns the existing layout instead
            // of building a second bar. Any failure while building dismisses the dialog.
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                initView();
            }
        }catch (Throwable th){
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if(gameSpiritFragment != null){
                // The text is read after super.onDestroy, while edtSoftInput still holds what was
                // typed.
                gameSpiritFragment.setInputText(getContent());
            }
        }catch (Throwable th){}
    }

    public void setGameSpiritFragment(BaseDialog baseDialog,String text){
        gameSpiritFragment = baseDialog;
        this.text = text;
    }
}
