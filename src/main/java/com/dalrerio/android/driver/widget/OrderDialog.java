/*
 * Shows an order popup from the order_popup layout with departure, pickup, remark, distance and an
 * order-type badge, fading it in and out. show and hide share the visible flag and a Handler. hide
 * posts hideRunnable with a 50 ms delay, and show removes that post, so a show within the delay
 * cancels the pending hide. The view also acts as a map LocationSource: it keeps the listener
 * passed to activate until deactivate clears it.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.LocationSource;
import com.dalrerio.android.driver.R;

/**
 * 订单弹出页面，可显示和隐藏
 *
 */
public class OrderDialog extends RelativeLayout implements LocationSource {

    public OrderDialog(Context context) {
        this(context, null);
    }

    public OrderDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.order_popup, this);
        bindViews(root);
    }

    /**
     * Used to load the fade animations in show and hideRunnable.
     */
    Context context;

    LinearLayout scrollLayout;

    TextView departureText;
    TextView pickupText;
    TextView remark;
    TextView distance;
    ImageView stateIcon;
    RelativeLayout typeLayout;
    TextView viewMapButton;

    RelativeLayout map;
    /**
     * 绑定控件
     * @param root
     */
    private void bindViews(View root) {
        scrollLayout = (LinearLayout)root.findViewById(R.id.scroll_layout);
        departureText = (TextView) root.findViewById(R.id.shifa);
        pickupText = (TextView) root.findViewById(R.id.daoda);
        remark = (TextView) root.findViewById(R.id.remark);
        distance = (TextView) root.findViewById(R.id.juli);
        stateIcon = (ImageView) root.findViewById(R.id.state_icon);
        typeLayout = (RelativeLayout) root.findViewById(R.id.type_layout);
        viewMapButton = (TextView) root.findViewById(R.id.view_map);
        map = (RelativeLayout)root.findViewById(R.id.map);
    }

    /**
     * 设置当前显示的内容
     * @param departure
     * @param pickup
     * @param remark
     * @param distance
     * @param type
     */
    public void setData(String departure, String pickup, String remark, String distance, int type) {
        this.departureText.setText(departure);
        this.pickupText.setText(pickup);
        this.remark.setText(remark);
        this.distance.setText(distance);
        // 0 selects the real-time icon and background; every other value gets the appointment
        // style.
        if (type == 0) {
            this.stateIcon.setImageResource(R.drawable.real_time);
            this.typeLayout.setBackgroundResource(R.drawable.f77125_bg);
        } else {
            this.stateIcon.setImageResource(R.drawable.appointment);
            this.typeLayout.setBackgroundResource(R.drawable.bg_33a0de);
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        this.locationListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        this.locationListener = null;
    }

    private OnLocationChangedListener locationListener;

    /**
     * 显示当前页面
     */
    public void show() {
        visible = true;
        // Removing a pending hide stops an earlier hide() from making the view GONE right after
        // this show.
        handler.removeCallbacks(hideRunnable);
        setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        startAnimation(fadeIn);
    }

    /**
     * 隐藏当前页面
     */
    public void hide() {
        // visible turns false at once, so isShowing reports hidden during the 50 ms before the
        // view actually goes away.
        visible = false;
        if (mapClickPending) {
            // performClick runs the map button's click listener synchronously, before the hide is
            // scheduled.
            viewMapButton.performClick();
        }
        // The fade-out and GONE happen 50 ms later, unless show() comes first and removes this
        // post.
        handler.postDelayed(hideRunnable, 50);
    }

    boolean visible;

    /**
     * Created with the view, so it posts to the looper of the thread that built it.
     */
    Handler handler = new Handler();

    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            startAnimation(fadeOut);
            // GONE is set right after the fade-out starts, and from then on the view takes no
            // space in its parent.
            setVisibility(View.GONE);
        }
    };

    /**
     * 返回当前页面是否显示
     *
     * @return
     */
    public boolean isShowing() {
        return visible;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onClose() {
    }

    public void restoreState(Bundle savedData) {
    }

    boolean mapClickPending;

}
