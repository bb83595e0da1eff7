/*
 * Shows a fixed-size message dialog with an icon or a spinner, a line of text and one button, and
 * the back key does not close it. The constructor sizes the window first and then inflates the
 * layout and finds the views. After that, the public setters change the icon, text, loading state
 * and button at any time. A button click dismisses the dialog and then calls the submit listener,
 * if one is set.
 */
package com.dalrerio.android.driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.vellavex.utilslibrary.utils.ScreenTools;

/**
 *
 * 提示框
 *
 */

public class ConfirmProgressDialog extends Dialog {
    Button submitButton;
    TextView contentText;
    ProgressBar progressBar;
    ImageView iconView;
    OnSubmitListener submitListener;
    Context context;

    /**
     * The context field is assigned before initWindow because initWindow reads it to measure the
     * screen; initViews must run before any setter, since all setters use the views it looks up.
     */
    public ConfirmProgressDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        initWindow();
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.alioaya_dialog, null);
        setContentView(view);
        iconView = (ImageView) view.findViewById(R.id.icon);
        contentText = (TextView) view.findViewById(R.id.content);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        submitButton = (Button) view.findViewById(R.id.submit);
        // The click dismisses the dialog before it calls onSubmit, so the listener runs after the
        // dialog has closed. With no listener set, a click only closes the dialog.
        submitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (submitListener != null) {
                            submitListener.onSubmit();
                        }
                    }
                }
        );
    }

    /**
     * 设置对话框的等待状态
     * @param isLoading    是否处于等待状态
     */
    public void setLoading(boolean isLoading){
        // While loading, the icon is made INVISIBLE so it keeps its space, and the spinner is
        // shown. When loading ends, the spinner is made GONE and takes no space.
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.INVISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 设置要显示的内容文字
     * @param text
     */
    public void setContent(String text){
        contentText.setText(text);
    }

    /**
     * 设置按钮的 文字
     * @param text
     */
    public void setSubmitText(String text){
        // A null listener is passed here, so calling this after setSubmitAction drops the listener
        // set there, and the button then only dismisses.
        setSubmitAction(text,null);
    }

    /**
     * 设置按钮的文字和点击事件
     * @param text
     * @param submitListener
     */
    public void setSubmitAction(String text, OnSubmitListener submitListener){
        this.submitButton.setText(text);
        this.submitListener = submitListener;
    }
    /**
     * GONE removes the button from the layout instead of leaving an empty gap.
     */
    public void setSubmitVisible(boolean isVisible){
        if (isVisible) {
            submitButton.setVisibility(View.VISIBLE);
        }else{
            submitButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置提示框的提示图标
     * @param iconRes
     */
    public void setIconRes(int iconRes){
        iconView.setImageResource(iconRes);
    }

    /**
     * 初始化对话框的位置大小
     */
    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams windowLp = window.getAttributes();
        windowLp.x = 0;
        // The multiplication runs before the integer division, so a 1080 px wide screen gives 1080
        // * 4 / 5 = 864 px. The height follows the content.
        windowLp.width = ScreenTools.GetIntScreenWidth(context) * 4 / 5;
        windowLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowLp.alpha = 1.0f;
        windowLp.gravity = Gravity.CENTER;
        window.setAttributes(windowLp);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so it never reaches the default handling
        // that would cancel the dialog. Every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Callback for the submit button; it is invoked after the dialog has been dismissed.
     */
    public interface OnSubmitListener {

        public void onSubmit();
    }
}
