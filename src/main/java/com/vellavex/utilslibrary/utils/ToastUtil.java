/*
 * Shows long, centered toasts through one shared Toast, created on first use and reused afterwards
 * with its text replaced.
 */
package com.vellavex.utilslibrary.utils;

import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;

    public static void show(String msg){
        if (toast == null) {
            toast = Toast.makeText(ContextUtil.context, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }else {
            toast.setText(msg);
        }
        toast.show();
    }
}
