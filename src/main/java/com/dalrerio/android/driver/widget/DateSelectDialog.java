/*
 * Lets the user pick a day in a centered dialog and passes it to a subclass, which must implement
 * onDateSelected. The picker starts at today, and each change in the picker turns the chosen year,
 * month and day into a long through DateUtils.parseTime. That long is kept in selectedDate.
 * Pressing OK hands the value to onDateSelected and then dismisses the dialog. Tapping outside
 * cancels the dialog without the callback.
 */
package com.dalrerio.android.driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.DateUtils;
import com.vellavex.utilslibrary.utils.ScreenTools;

import java.util.Calendar;

public abstract class DateSelectDialog extends Dialog {
    Button okButton;
    DatePicker datePicker;
    /**
     * Holds the DateUtils.parseTime result for the date now shown in the picker; it is set in the
     * constructor, so OK gives today if the user never changes the date.
     */
    long selectedDate;
    Context context;

    /**
     * The context field is assigned before initWindow, which reads it to size the window from the
     * screen.
     */
    public DateSelectDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        initWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_date, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        //这里添加 datePicker
        datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        datePicker.setCalendarViewShown(false);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so it is raised by one to fit the MM part of the pattern;
        // January, month 0, becomes "1".
        selectedDate = DateUtils.parseTime(year + "年" + (month + 1) + "月" + day + "日", "yyyy年MM月dd日");
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                // monthOfYear from the picker is zero-based too, so the same +1 conversion keeps
                // this value matching the one built for today.
                selectedDate = DateUtils.parseTime(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日", "yyyy年MM月dd日");
            }
        });
        //下面是设置添加监听 确定的按钮
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs before dismiss, so the subclass receives the date
                        // while the dialog is still showing.
                        onDateSelected(selectedDate);
                        dismiss();
                    }
                }
        );

    }


    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams windowLp = window.getAttributes();
        //添加窗口弹出的动画
        window.setWindowAnimations(R.style.DialogAnimationPreview);
        windowLp.x = 0;
        //这里设置dialog的窗口大小，宽度占屏幕的4/5，高度占屏幕的1/2
        windowLp.width = ScreenTools.GetIntScreenWidth(context) * 4 / 5;
        windowLp.height = ScreenTools.GetIntScreenHeight(context) * 1 / 2;
        windowLp.alpha = 1.0f;
        windowLp.gravity = Gravity.CENTER;
        window.setAttributes(windowLp);
    }

    /**
     * 日期选择之后调用的方法
     */
    public abstract void onDateSelected(long date);
}
