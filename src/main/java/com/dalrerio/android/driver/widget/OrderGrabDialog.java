/*
 * Offers a new order to the driver in a full-width dialog at the top of the screen, showing the
 * passenger, time, route and fee. A subclass supplies onGrabbed and onTimeout, and setOrderInfo
 * fills the views before show. Once shown, a one-second Handler countdown runs and dismisses the
 * dialog when it reaches zero. Any dismiss without a press of the grab button reports onTimeout.
 * Voice broadcast callbacks pause the countdown while speech plays and then restart it from 3, so
 * the driver gets a few seconds after the announcement.
 */
package com.dalrerio.android.driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalrerio.android.driver.APP;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.voice.NaviVoiceBroadcaster;
import com.dalrerio.android.driver.utils.ImageUtils;
import com.dalrerio.android.driver.utils.PassengerInfo;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.vellavex.utilslibrary.utils.ScreenTools;

/**
 * 抢单提示框
 */
public abstract class OrderGrabDialog extends Dialog implements NaviVoiceBroadcaster.Callback {
    //用于显示头像的
    CircleImageView avatarView;
    //时间
    TextView timeText;
    ////出发地和目的地
    TextView departureText;   //出发地
    TextView destinationText;   //目的地

    //乘车费用
    TextView feeText;

    //抢单的按钮
    Button grabButton;

    Context context;
    PassengerInfo passengerInfo;

    /**
     * The context field is set before initWindow, which needs it to convert the window height to
     * pixels; initViews must run before the grab button's listener is attached.
     */
    public OrderGrabDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        initWindow();
        initViews(context);
        //允许用户取消
        setCanceledOnTouchOutside(true);
        grabButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The button runs onGrabbed. grabbed is set before dismiss so that dismiss
                        // skips onTimeout.
                        onGrabbed();
                        //结束动画的等待
                        grabbed = true;
                        dismiss();
                    }
                }
        );
    }

    @Override
    public void show() {
        super.show();
        // The label and the counter are reset on each show, because a countdown that timed out
        // leaves the counter at 20.
        grabButton.setText("抢");
        countdown = 12;
        // Registers this dialog so onSpeechStarted and onFinished can pause and resume the
        // countdown.
        APP.voiceBroadcaster.setListener(this);
        // The first tick comes one second after showing, and each tick posts the next.
        handler.postDelayed(countdownTask, 1000);
    }

    //一个标志位，程序中用来控制该对话框是否由于自动消失的
    boolean grabbed;
    //计数器,记录动画展示的时间
    int countdown = 12;
    //Handler ,用来作 计时器
    Handler handler = new Handler();
    ////抢单的任务（计时器）  如果12s内点击抢单，或者12s到了就结束
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The button shows a number only for the last three ticks. Before that it keeps its
            // "抢" label.
            if (countdown <= 3) {
                grabButton.setText(countdown + "");
            }
            // Starting from 12, the tick at 13 seconds sees 0, so an uninterrupted offer lasts
            // about 13 seconds and shows 3, 2, 1 on the button before it closes.
            if (countdown == 0) {
                //倒数到0的时候
                grabButton.setText("抢");
                countdown = 20;
                dismiss();
            } else {
                // The next run is only queued here, so the decrement below always takes effect
                // before that run reads the counter.
                handler.postDelayed(countdownTask, 1000);
                countdown--;
            }
        }
    };

    /**
     * 关闭当前对话框
     */
    @Override
    public void dismiss() {
        // Removing the pending tick stops the countdown from firing on a closed dialog.
        handler.removeCallbacks(countdownTask);
        // Timeout, a tap outside (cancel goes through dismiss) and any direct dismiss call all
        // report onTimeout unless the grab button set the flag.
        if (!grabbed) {
            //表示 没有点击抢单就关闭了对话框 ,回调该方法
            onTimeout();
        }
        grabbed = false;
        super.dismiss();
    }

    /**
     * 没有点击抢单就关闭对话框时回调
     */
    public abstract void onTimeout();

    /**
     * 点击抢单按钮时回调
     */
    public abstract void onGrabbed();

    /**
     * 初始化 view控件
     *
     * @param context
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.oeder_receiviing_dialog, null);
        setContentView(view);
        avatarView = (CircleImageView) view.findViewById(R.id.user_icon);
        timeText = (TextView) view.findViewById(R.id.time);
        feeText = (TextView) view.findViewById(R.id.xiaofei);
        departureText = (TextView) view.findViewById(R.id.shifadi);
        destinationText = (TextView) view.findViewById(R.id.mudidi);
        grabButton = (Button) view.findViewById(R.id.textView);
    }

    /**
     * 为 当前对话框设置 乘客信息
     *
     * @param passengerInfo 乘客信息
     */
    public void setOrderInfo(PassengerInfo passengerInfo, String money) {
        // passengerInfo must be non-null. The avatar URL is the passenger icon base URL, a slash
        // and the passenger id, and money is shown exactly as given.
        this.passengerInfo = passengerInfo;
        departureText.setText(passengerInfo.getStartAddress());
        destinationText.setText(passengerInfo.getEndAddress());
        timeText.setText(passengerInfo.getTime());
        //获取乘客头像并显示
        ImageUtils.loadAvatar(ServerUrls.getPassengerIconUrl() + "/" + passengerInfo.getPassengerId(), avatarView);
        //设置乘客费用
        feeText.setText(money);
    }

    /**
     * 初始化这个对话框的窗口属性 确定对话框窗口的弹出位置
     */
    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams windowLp = window.getAttributes();
        window.setWindowAnimations(R.style.DialogAnimationPreview);
        windowLp.x = 0;
        //窗口宽度占满屏幕
        windowLp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is a fixed 180 dp converted to pixels for the device, while the width spans
        // the screen.
        windowLp.height = (int) ScreenTools.dip2px(context, 180.0f);
        windowLp.alpha = 1.0f;
        //窗口显示在的最上面
        windowLp.gravity = Gravity.TOP;
        window.setAttributes(windowLp);
    }

    @Override
    public void onSpeechStarted() {
        // Dropping the pending tick freezes the counter at its current value while the speech
        // plays.
        handler.removeCallbacks(countdownTask);
    }

    @Override
    public void onFinished(String error) {
        // The error argument is not read. If the dialog is already closed, the counter is reset
        // and no tick is left queued. Otherwise the countdown restarts at 3, so the button shows
        // 3, 2, 1 and the dialog closes about four seconds after speech ends.
        if (!this.isShowing()) {
            countdown = 12;
            handler.removeCallbacks(countdownTask);
        } else {
            countdown = 3;
            handler.removeCallbacks(countdownTask);
            handler.postDelayed(countdownTask, 1000);
        }
    }


}
