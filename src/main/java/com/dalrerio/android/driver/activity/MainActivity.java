/*
 * Runs the driver's main work screen: a three-tab pager over user info, order taking and more, an
 * order panel with start, cancel and pickup buttons, and background chores such as starting the
 * location service, GPS checks, log upload and offline map download. Socket callbacks inherited
 * from SocketBaseActivity (onOrderAssign, onOrderBidResult, onOrderCancel, onConnected, onError)
 * and button clicks move one shared orderState field among four int states and update the start
 * button label through setStatusText. An order assignment starts a 12-second countdown on the
 * shared handler; speech callbacks pause and shorten it, and reaching zero declines the order
 * through resetOrder. Server URLs and the socket reconnect flag survive recreation through
 * onSaveInstanceState and restoreState, and cleanup undoes the receiver, the service, the socket
 * binding and the pending handler tasks.
 */
package com.dalrerio.android.driver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.vellavex.utilslibrary.utils.AppManager;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.jalretor.dialog.MaterialDialog;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.umeng.analytics.MobclickAgent;
import com.dalrerio.android.driver.APP;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.voice.NaviVoiceBroadcaster.Callback;
import com.dalrerio.android.driver.fragment.MoreFragment;
import com.dalrerio.android.driver.fragment.StartOrderFragment;
import com.dalrerio.android.driver.fragment.UserInfoFragment;
import com.dalrerio.android.driver.protobuf.MessageProtocol;
import com.dalrerio.android.driver.service.GaoDeMapService;
import com.dalrerio.android.driver.utils.AppStateChecker;
import com.dalrerio.android.driver.utils.EventDispatcher;
import com.dalrerio.android.driver.utils.FileSizeUtils;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.LogFileWriter;
import com.dalrerio.android.driver.utils.MessageDispatcher;
import com.dalrerio.android.driver.utils.NetworkUtils;
import com.dalrerio.android.driver.utils.NotificationHelper;
import com.dalrerio.android.driver.utils.PassengerInfo;
import com.dalrerio.android.driver.utils.RouteInfo;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.OrderDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;
import rallevia.volley_library.request.FilePart;
import rallevia.volley_library.request.MultipartRequest;

/**
 * 接单的工作页面
 * 顶部为个人信息的导航栏
 * 具体的订单信息展示
 */

public class MainActivity extends SocketBaseActivity implements View.OnClickListener, OfflineMapManager.OfflineMapDownloadListener, Callback {
    TextView startButton, cancelButton, pickupButton;
    View mainBackground;
    SharedPreferencesUtil sharedPrefs;

    MyBroadcast broadcastReceiver;
    OrderDialog orderPanel;
    private IndicatorViewPager viewPagerIndicator;
    NotificationHelper notifier;
    /**
     * Status string of the first uncompleted order found by checkUncompletedOrder; it is forwarded
     * as the "type" extra when OrderReceivingActivity opens, either right away or later in
     * onConnected.
     */
    String orderStatus;
    /**
     * Set when checkUncompletedOrder finds an order; onConnected then opens OrderReceivingActivity
     * instead of showing a notice, and clears the flag.
     */
    boolean hasUncompletedOrder = false;
    /**
     * Filled by initFragments in tab order: index 0 UserInfoFragment, 1 StartOrderFragment, 2
     * MoreFragment. TabAdapter and the reload broadcast both index into it by position.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * True from an order assignment until the driver bids or cancels, the server cancels or an
     * error arrives; the countdown shows digits, and the speech callbacks touch the countdown,
     * only while it is true.
     */
    boolean orderAssigned;

    /**
     * Order states as the code uses them: STATE_ASSIGNED is the starting value, where start turns
     * the service on and reconnects the socket; STATE_BOOKED means an offer is on screen and start
     * sends a bid; STATE_IDLE is set after connecting or bidding and has no branch in
     * handleStartOrder, so start does nothing there; STATE_WAITING has an empty branch.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_ASSIGNED = 1;
    private final int STATE_BOOKED = 2;
    private final int STATE_WAITING = 3;
    private int orderState = STATE_ASSIGNED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restoreState runs before setContentView and initViews so saved server URLs are back in
        // ServerUrls before any request below builds its URL from getBaseUrl.
        restoreState(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initViews must come first, because initFragments attaches click listeners to the buttons
        // looked up there.
        initViews();
        initFragments();
        //广播初始化
        broadcastReceiver = new MyBroadcast();
        // The receiver handles these three actions in MyBroadcast and is unregistered in cleanup.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalrerio.android.driver.gaode_location");
        filter.addAction("start_order_action");
        filter.addAction("reload_info_action");
        registerReceiver(broadcastReceiver, filter);
        //启动定位服务
        startService(new Intent(this, GaoDeMapService.class));
        //通知栏
        notifier = new NotificationHelper(this);
        //版本更新
        checkAppVersion(false);
        //对服务进行链接
        bindSocketService();
        //gps位置
        checkGpsEnabled();//检查是否启用GPS，未启用则弹出提示框
        checkUploadLog();

        //处理启动前缓存的推送消息
        if (MessageDispatcher.lastAction != null && MessageDispatcher.lastId != null) {
            // A push that arrived before this screen existed is held in MessageDispatcher's static
            // fields; it is rebuilt as a JSON message with messageType and id, replayed against
            // this activity, and the fields are cleared only after dispatch so the same push is
            // not replayed on the next creation.
            LogUtil.YJJOut("" + MessageDispatcher.lastAction + ":::" + MessageDispatcher.lastId);
            JSONObject pushMessage = new JSONObject();
            try {
                pushMessage.put("messageType", MessageDispatcher.lastAction);
                pushMessage.put("id", MessageDispatcher.lastId);
                MessageDispatcher.dispatchMessage(this, pushMessage.toString(), this, false);
                MessageDispatcher.lastAction = null;
                MessageDispatcher.lastId = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // First offline map check 3 s after creation; offlineMapRunnable then keeps polling every
        // 2 s until a location is known.
        handler.postDelayed(offlineMapRunnable, 3000);
        logChannel();
    }

    @Override
    protected void initViews() {
        startButton = (TextView) findViewById(R.id.start);
        cancelButton = (TextView) findViewById(R.id.cancel);
        pickupButton = (TextView) findViewById(R.id.shouche);
        mainBackground = findViewById(R.id.main_bg);
        // Drawable alpha runs from 0 to 255, so 100 gives about 39% opacity (100/255) for the dim
        // layer shown behind the order panel.
        mainBackground.getBackground().setAlpha(100);
        //三个fragment的viewpage
        ViewPager viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        // With three pages, a limit of 2 on each side keeps every page's fragment alive from any
        // tab, so none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);
        com.shizhefei.view.indicator.a mainTab = (com.shizhefei.view.indicator.a) findViewById(R.id.moretab_indicator);
        mainTab.setScrollBar(new ColorBar(this, getResources().getColor(R.color.color_f9752b), 10));
        viewPagerIndicator = new IndicatorViewPager(mainTab, viewPager);
        viewPagerIndicator.setAdapter(new MainActivity.TabAdapter(getSupportFragmentManager()));
        // Opens on the middle tab, index 1, which is the StartOrderFragment.
        viewPager.setCurrentItem(1);
        //订单对话框
        orderPanel = (OrderDialog) findViewById(R.id.orderdialog);
        sharedPrefs = new SharedPreferencesUtil(this);
    }

    private void initFragments() {
        UserInfoFragment userInfoFragment = new UserInfoFragment();
        fragments.add(userInfoFragment);
        StartOrderFragment startOrderFragment = new StartOrderFragment();
        fragments.add(startOrderFragment);
        MoreFragment moreFragment = new MoreFragment();
        fragments.add(moreFragment);

        //开工按钮的点击事件
        startButton.setOnClickListener(this);
        //取消按钮的点击事件
        cancelButton.setOnClickListener(this);

        pickupButton.setOnClickListener(this);
        // A click listener makes the dim background clickable, so taps on it are consumed by its
        // empty case in onClick instead of reaching the views underneath.
        mainBackground.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.YJJOut("onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanup();
    }

    /**
     * Shared by onDestroy and the exit dialog. It clears the socket reconnect flag before
     * unbinding, and it removes the notify and offline map runnables so they do not fire on the
     * shared handler after this activity is gone.
     */
    private void cleanup() {
        unregisterReceiver(broadcastReceiver);
        stopService(new Intent(this, GaoDeMapService.class));
        setServiceFlag(false);
        unbindSocketService();
        orderPanel.onClose();
        notifier.cancelDefaultNotification();
        handler.removeCallbacks(notifyRunnable);
        handler.removeCallbacks(offlineMapRunnable);
        EventDispatcher.getInstance().register(null);
    }

    /**
     * 服务器加载车辆状态
     */
    private void loadCarStatus() {
        startButton.setText("");
        // On resultCode 0 the fresh carStatus replaces the cached one and handleStartOrder checks
        // it again; a non-zero code changes nothing, while a parse error or request failure falls
        // back to the stopped label with orderState STATE_ASSIGNED, so the next start press
        // retries the connection.
        new JsonRequest(ServerUrls.getBaseUrl() + "/api/user/load", null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    int resultCode = jsonObject.getInt("resultCode");
                    if (resultCode == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String carStatus = data.getString("carStatus");
                        UserEntity.getInstance().setCarStatus(carStatus);
                        handleStartOrder();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setStatusText(STATE_WAITING);
                    orderState = STATE_ASSIGNED;
                }
            }

            @Override
            public void onFailure(String s) {
                setStatusText(STATE_WAITING);
                orderState = STATE_ASSIGNED;
            }
        });
    }

    private void handleStartOrder() {
        /**
         * 判断车子的状态
         */
        boolean started = checkCarStatus();
        // checkCarStatus shows its own dialog when the car cannot start, so only the label is
        // updated here.
        if (!started) {
            setStatusText(STATE_WAITING);
        } else {
            switch (orderState) {
                case STATE_ASSIGNED: //空闲状态
                    // From STATE_ASSIGNED, start turns the reconnect flag on and opens the socket;
                    // the idle state is set later, by onConnected.
                    setServiceFlag(true);
                    startButton.setText("");
                    reconnectSocket();
                    break;
                case STATE_BOOKED: //收到订单后点击开工
                {
                    // When an offer is showing but the socket has dropped, the driver gets a toast
                    // and a reconnect instead of a bid.
                    boolean serviceConnected = isServiceConnected();
                    if (!serviceConnected) {
                        ToastUtil.show("");
                        reconnectSocket();
                    } else {
                        // 点击开工
                        sendOrderBid(true);
                        // orderState leaves STATE_BOOKED at once so a second press cannot send a
                        // second bid; noResponseRunnable only writes a log line if
                        // onOrderBidResult has not removed it within 3 s.
                        orderState = STATE_IDLE;
                        // 3秒内没有收到服务器回应则记录日志
                        orderAssigned = false;
                        handler.postDelayed(noResponseRunnable, 3000);
                        //停止倒计时
                        stopCountdown();
                    }
                }
                break;
                case STATE_WAITING:   //服务中状态
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
                LogUtil.YJJOut("ORDER_STATE:" + orderState);
                // Status "2" goes through loadCarStatus so a status change made on the server
                // since login is picked up before checkCarStatus runs; every other status goes
                // straight to handleStartOrder.
                if (UserEntity.getInstance().getCarStatus().equals("2")) {
                    //重新向服务器加载车辆信息
                    loadCarStatus();
                } else
                    handleStartOrder();

                break;
            case R.id.cancel:
                // resetOrder declines only while the panel is showing; the countdown is stopped
                // either way.
                resetOrder();
                // 取消倒计时
                orderAssigned = false;
                stopCountdown();
                break;
            case R.id.shouche:
                //收车并不等于服务器断开连接
                setServiceFlag(false);
                //如果收到了订单，就先取消订单
                if (orderState == STATE_BOOKED) {
                    // With an offer pending, the decline is sent first and stopSocketTask runs 100
                    // ms later on the handler, so the decline sent by resetOrder goes out before
                    // the socket task is stopped.
                    resetOrder();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopSocketTask();
                        }
                    }, 100);
                } else {
                    boolean isStop = stopSocketTask();
                    // When stopSocketTask returns false, the screen is put back to the stopped
                    // state here: pickup hidden, stopped label and orderState STATE_ASSIGNED.
                    if (!isStop) {
                        orderAssigned = false;
                        pickupButton.setVisibility(View.GONE);
                        setStatusText(STATE_WAITING);
                        orderState = STATE_ASSIGNED;
                    }
                }
                break;
            case R.id.main_bg:

                break;
            default:

                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the one checkGpsEnabled uses for the location settings screen;
        // checking again re-shows the dialog if GPS is still off.
        if (requestCode == 1) {
            checkGpsEnabled();
        }
    }


    // 收到订单消息
    @Override
    public void onOrderAssign(MessageProtocol.OrderAssignMessage orderAssignMessage) {
        LogUtil.YJJOut("");
        if (orderAssignMessage != null) {
            // A null message is ignored; when the app is in the background this brings
            // MainActivity forward so the offer is seen.
            if (inBackground) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            // Starts the countdown immediately from its current value of 12; setting the voice
            // listener lets onSpeechStarted and onFinished pause and restart it while the order is
            // read out.
            handler.post(countdownRunnable);
            orderAssigned = true;
            APP.voiceBroadcaster.setListener(this);
            RouteInfo routeInfo = buildOrderInfo(orderAssignMessage);
            orderState = STATE_BOOKED;
            setStatusText(STATE_BOOKED);
            orderPanel.setData(routeInfo.getDepartureAddress(), routeInfo.getPickupAddress(), routeInfo.getRemark(), routeInfo.getDistance(), orderAssignMessage.getOrderType());
            showOrderPanel();
        }
    }

    /**
     * Pauses the countdown while speech plays; stopCountdown also resets it to 12.
     */
    @Override
    public void onSpeechStarted() {
        if (orderAssigned)
            stopCountdown();
    }

    /**
     * After speech ends the countdown restarts at 3, first run 1 s later: the runs show 3, 2, 1
     * and 0 a second apart, and at 0 the offer is declined, so the driver has about 4 s to press
     * start.
     */
    @Override
    public void onFinished(String error) {
        if (orderAssigned) {
            countdown = 3;
            handler.postDelayed(countdownRunnable, 1000);
        }
    }

    private void showOrderPanel() {
        mainBackground.setVisibility(View.VISIBLE);
        orderPanel.show();
        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * The panel is hidden only when showing, so calling this with no offer up just hides the
     * background and the cancel button.
     */
    private void hideOrderPanel() {
        mainBackground.setVisibility(View.GONE);
        if (orderPanel.isShowing())
            orderPanel.hide();
        cancelButton.setVisibility(View.GONE);
    }

    // 收到抢单结果
    @Override
    public void onOrderBidResult(MessageProtocol.OrderBidResultMessage orderBidResultMessage) {
        // Results are handled only while passengerInfo is set; otherwise the message is dropped
        // and noResponseRunnable is not removed.
        if (passengerInfo != null) {
            // 服务器已回应，去掉超时消息
            handler.removeCallbacks(noResponseRunnable);
            hideOrderPanel();
            setStatusText(STATE_ASSIGNED);
            orderState = STATE_IDLE;
            if (orderBidResultMessage.getSuccess()) {
                //文本提示
                showOrderNotice("");
                // After a successful bid, order type 1 stays on this screen after the notice; any
                // other type reports serving and opens OrderReceivingActivity with type BOOKED.
                if (passengerInfo.getOrderType() != 1) {
                    //抢到订单时顺势上报一下，状态
                    sendOrderServing();
                    Intent intent = new Intent(this, OrderReceivingActivity.class);
                    intent.putExtra("passengerInfo", passengerInfo);
                    intent.putExtra("type", "BOOKED");
                    startActivity(intent);
                }
            } else {
                // On a failed bid the server's result message is shown as the notice.
                showOrderNotice(orderBidResultMessage.getResultMessage());
            }
        }
    }

    // 服务器取消订单
    @Override
    public void onOrderCancel(MessageProtocol.OrderCancelMessage orderCancelMessage) {
        super.onOrderCancel(orderCancelMessage);
        // The assignment flag and countdown are cleared before the panel is hidden, so
        // countdownRunnable cannot later reach resetOrder and send a decline for an order the
        // server already cancelled.
        orderAssigned = false;
        stopCountdown();
        showOrderNotice(orderCancelMessage.getReason());
        hideOrderPanel();
        setStatusText(STATE_ASSIGNED);
        orderState = STATE_IDLE;
    }

    // 收到乘客付款通知
    @Override
    public void onOrderPay(MessageProtocol.OrderPayMessage orderPayMessage) {
        showOrderNotice("收到乘客付款");
        ToastUtil.show("收到乘客付款,详细请到行程查看");
    }

    // 发生错误
    @Override
    public void onError(Exception e, int errorCode) {
        super.onError(e, errorCode);
        // Any socket error ends the offer and returns the screen to the stopped state; orderState
        // goes back to STATE_ASSIGNED so the next start press reconnects.
        pickupButton.setVisibility(View.GONE);
        if (errorCode != 412 && errorCode != 409 && errorCode != 3410 && errorCode != 3409 && errorCode == -1) {
            showOrderNotice("");
        }
        orderAssigned = false;
        stopCountdown();
        hideOrderPanel();
        setStatusText(STATE_WAITING);
        orderState = STATE_ASSIGNED;
    }

    // 断线
    @Override
    public void onConnected() {
        // Pairs with checkUncompletedOrder: when that found an order while the socket was down, it
        // reconnected, and this callback opens OrderReceivingActivity with the saved passengerInfo
        // and orderStatus once the link is up. Otherwise the start button's current label picks
        // between a notice and a toast.
        super.onConnected();
        pickupButton.setVisibility(View.VISIBLE);
        if (!hasUncompletedOrder) {
            if (!startButton.getText().toString().equals(""))
                showOrderNotice("");
            else
                ToastUtil.show("");
        } else {
            hasUncompletedOrder = false;
            Intent intent = new Intent(this, OrderReceivingActivity.class);
            intent.putExtra("passengerInfo", passengerInfo);
            intent.putExtra("type", orderStatus);
            startActivity(intent);
        }
        // Either way the screen ends in STATE_IDLE, where start has no effect until an order
        // arrives.
        setStatusText(STATE_ASSIGNED);
        orderState = STATE_IDLE;
    }

    /**
     * 主界面下方的文本显示
     *
     * @param state
     */
    private void setStatusText(int state) {
        // Maps a state to the start button label; STATE_IDLE and any other value leave the label
        // unchanged.
        switch (state) {
            case STATE_ASSIGNED://空闲(STATE_ASSIGNED)
                startButton.setText("");
                break;
            case STATE_BOOKED: //收单
                startButton.setText("");
                break;
            case STATE_WAITING://服务单
                startButton.setText("");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        orderPanel.onShow();
        // Checked on every resume, so coming back to this screen with an unfinished order on the
        // server sends the driver back to OrderReceivingActivity when the socket is connected.
        checkUncompletedOrder();
        // inBackground is cleared here and set only by notifyRunnable.
        inBackground = false;
        notifier.cancelDefaultNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();
        orderPanel.onHide();
        // onResume does not remove this runnable; if the app is back in front within 2 s, its
        // foreground check keeps it from showing the notification.
        handler.postDelayed(notifyRunnable, 2000);
    }

    private void checkUncompletedOrder() {
        // Only the first element of data is used; an empty array clears hasUncompletedOrder, and
        // failures or non-zero codes change nothing.
        new JsonRequest(ServerUrls.getBaseUrl() + "/api/order/retrieveUncompletedOrder", null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtil.YJJOut("未完成的订单" + jsonObject.toString());
                try {
                    int resultCode = jsonObject.getInt("resultCode");
                    if (resultCode == 0) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array.length() > 0) {
                            JSONObject obj = array.getJSONObject(0);
                            LogFileWriter.getInstance().writeLog("未完成的订单:"+obj.toString());
                            JSONObject originLocation = obj.getJSONObject("originLocation");
                            JSONObject destLocation = obj.getJSONObject("destinationLocation");
                            orderStatus = obj.getString("status");
                            String destinationAddress = obj.getString("destinationAddress");
                            // An empty destination is replaced by the not_end_point string so the
                            // next screen has text to show.
                            if (destinationAddress == null || TextUtils.isEmpty(destinationAddress)) {
                                destinationAddress = getResources().getString(R.string.not_end_point);
                            }
                            passengerInfo = new PassengerInfo(obj.getString("passengerName"),
                                    obj.getString("passengerId"), obj.getString("passengerMobile"),
                                    obj.getString("originAddress"), destinationAddress,
                                    originLocation.getDouble("longitude"), originLocation.getDouble("latitude"),
                                    destLocation.getDouble("longitude"), destLocation.getDouble("latitude"),
                                    0, obj.getString("orderId"), "", obj.getInt("tipFee"));
                            // The reconnect flag is turned on; if the socket is down, the
                            // reconnect's onConnected opens OrderReceivingActivity, otherwise it
                            // opens here directly.
                            hasUncompletedOrder = true;
                            setServiceFlag(true);
                            boolean isConnected = isServiceConnected();
                            if (!isConnected)
                                reconnectSocket();
                            else {
                                Intent intent = new Intent(MainActivity.this, OrderReceivingActivity.class);
                                intent.putExtra("passengerInfo", passengerInfo);
                                intent.putExtra("type", orderStatus);
                                startActivity(intent);
                            }
                        } else {
                            hasUncompletedOrder = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    //    返回键弹出退出确认框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and shows an exit dialog instead of finishing the
        // activity; other keys get the default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final MaterialDialog dialog = new MaterialDialog(this, "", "");
            dialog.setPositiveButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit runs cleanup, reports the process kill to the analytics agent, closes
                    // the app's activities through AppManager and then ends the process.
                    cleanup();
                    dialog.dismiss();
                    MobclickAgent.onKillProcess(MainActivity.this);
                    AppManager.getAppManager().AppExit(MainActivity.this, false);
                    System.exit(0);
                }
            });
            dialog.setNegativeButton("");
            dialog.show();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Returns true only when carStatus is neither "0" nor "2"; "0" offers a jump to
     * CarRegisterAndLogoutActivity and "2" shows an awaiting-approval notice, and both return
     * false.
     */
    public boolean checkCarStatus() {
        boolean canStart = false;
        MaterialDialog dialog = null;
        if (UserEntity.getInstance().getCarStatus().equals("0")) {
            dialog = new MaterialDialog(this, "", "");
            dialog.setPositiveButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转车辆注册
                    Intent intent = new Intent(MainActivity.this, CarRegisterAndLogoutActivity.class);
                    intent.putExtra("type", getResources().getString(R.string.car_change));
                    startActivity(intent);
                }
            });
            dialog.setNegativeButton("");
        } else if (UserEntity.getInstance().getCarStatus().equals("2")) {
            dialog = new MaterialDialog(this, "", "车辆注册中，请耐心等待审批");
            dialog.setPositiveButton("");
        } else {
            canStart = true;
        }
        if (dialog != null) {
            dialog.show();
        }
        return canStart;
    }

    /**
     * 抢单环形界面的取消操作
     */
    private void resetOrder() {
        // The decline (sendOrderBid(false)) and the state change happen only when the panel is
        // showing, so a second call sends nothing; the notification is cleared in every case.
        clearNotification();
        if (orderPanel.isShowing()) {
            //取消
            hideOrderPanel();
            sendOrderBid(false);
            setStatusText(STATE_ASSIGNED);
            orderState = STATE_IDLE;
        }
    }

    /**
     * Seconds left on the current offer; 12 is both the start value and the value stopCountdown
     * and the zero branch restore.
     */
    int countdown = 12;

    /**
     * 进订单的倒数计时
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Digits appear only on the last four runs, 3 down to 0, and only while an order is
            // assigned. Starting from 12, runs happen at 0 s, 1 s and so on, and the 13th run, 12
            // s after the offer, finds 0 and declines it.
            if (countdown <= 3 && orderAssigned) {
                startButton.setText("" + countdown);
            }
            if (countdown == 0) {
                // 倒计时为0，自动隐藏订单，并进入空闲状态
                countdown = 12;
                resetOrder();
                setStatusText(STATE_ASSIGNED);
                orderState = STATE_IDLE;
            } else {
                countdown--;
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    private void stopCountdown() {
        // Removing pending posts and resetting to 12 leaves the countdown ready for the next
        // offer, whatever value it had reached.
        handler.removeCallbacks(countdownRunnable);
        this.countdown = 12;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.YJJOut("保存页面实例");
        // These keys are read back by restoreState under the same names, so both places must
        // change together.
        orderPanel.restoreState(outState);
        outState.putString("driver-app-server", ServerUrls.getBaseUrl());
        outState.putString("driver-websocket-server", ServerUrls.getWsUrl());
        outState.putString("driver-image-server", ServerUrls.getDriverIconUrl());
        outState.putString("passenger-image-server", ServerUrls.getPassengerIconUrl());
        outState.putString("static-resource-server", ServerUrls.getResourceServer());
        outState.putBoolean("SocketService_is_reConnect",getServiceFlag());
        LogUtil.YJJOut("getIsReconnect："+(getServiceFlag()));
    }

    protected void restoreState(Bundle savedInstanceState) {
        // Absent or empty URLs leave ServerUrls untouched; the reconnect flag defaults to false
        // when it was not saved.
        if (savedInstanceState != null) {
            LogUtil.YJJOut("savedInstanceState:" + savedInstanceState);
            String appServer = savedInstanceState.getString("driver-app-server");
            if (!TextUtils.isEmpty(appServer)) {
                ServerUrls.setBaseUrl(savedInstanceState.getString("driver-app-server"));
            }
            String websocketServer = savedInstanceState.getString("driver-websocket-server");
            if (!TextUtils.isEmpty(websocketServer)) {
                ServerUrls.setWsUrl(websocketServer);
            }
            String imageServer = savedInstanceState.getString("driver-image-server");
            if (!TextUtils.isEmpty(imageServer)) {
                ServerUrls.setDriverIconUrl(imageServer);
            }
            String passengerImageServer = savedInstanceState.getString("passenger-image-server");
            if (!TextUtils.isEmpty(passengerImageServer)) {
                ServerUrls.setPassengerIconUrl(passengerImageServer);
            }
            String staticResourceServer = savedInstanceState.getString("static-resource-server");
            if (!TextUtils.isEmpty(staticResourceServer)) {
                ServerUrls.setResourceServer(staticResourceServer);
            }
            setServiceFlag(savedInstanceState.getBoolean("SocketService_is_reConnect",false));
        }
    }

    /**
     * 检查GPS是否打开
     * 若没有打开跳转到gps的界面
     */
    private void checkGpsEnabled() {
        // 需要GPS
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // When GPS is off, the dialog offers location settings, which return through
        // onActivityResult with code 1 for a recheck, or exiting the app.
        if (!isEnabled) {
            final MaterialDialog dialog = new MaterialDialog(this, "", "");
            dialog.setDismissible(false);
            dialog.setPositiveButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 设置完成后返回到原来的界面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 1);
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.getAppManager().AppExit(MainActivity.this, false);
                }
            });
            dialog.show();
        }
    }

    //离线地图模块

    Runnable offlineMapRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls every 2 s until the location service has a fix, then makes one download
            // attempt for that city and stops reposting.
            if (GaoDeMapService.lastLocation != null) {
                downloadCityMap(GaoDeMapService.lastLocation.getCity());
            } else {
                handler.postDelayed(offlineMapRunnable, 2000);
            }
        }
    };

    /**
     * An already downloaded city only gets an update check; a city name that getItemByCityName
     * does not know does nothing. Otherwise network type 1 starts the download at once with a size
     * toast, and any other type asks first in a dialog.
     */
    private void downloadCityMap(final String cityName) {
        final OfflineMapManager manager = new OfflineMapManager(this, this);
        List<OfflineMapCity> list = manager.getDownloadOfflineMapCityList();
        Iterator<OfflineMapCity> iterator = list.iterator();
        while (iterator.hasNext()) {
            OfflineMapCity item = iterator.next();
            if (item.getCity().equals(cityName)) {
                // 已下载过的城市只检查更新
                LogUtil.YJJOut("" + item.getCity() + "");
                try {
                    manager.updateOfflineCityByName(cityName);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        OfflineMapCity city = manager.getItemByCityName(cityName);
        if (city != null) {
            final String size = FileSizeUtils.formatSize(city.getSize());
            int type = NetworkUtils.getNetworkType(MainActivity.this);
            if (type == 1) {
                try {
                    manager.downloadByCityName(cityName);
                    ToastUtil.show("" + cityName + "(" + size + "" + "");
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            } else {
                final MaterialDialog dialog = new MaterialDialog(MainActivity.this, "", "" + cityName + "，检测到有离线地图(" + size + ")可供下载，是否需要下载？");
                dialog.setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            manager.downloadByCityName(cityName);
                            dialog.dismiss();
                        } catch (AMapException e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.setNegativeButton("");
                dialog.show();
            }
        }
    }

    @Override
    public void onDownload(int status, int completePercent, String s) {
        // Status 4 posts a completion notification with id 100; -1, 101 and 102 toast a network
        // failure and 103 a storage error, and only -1, 102 and 103 also write to the log file.
        // Statuses 0 to 3 only log progress.
        switch (status) {
            case 4: // 下载完成
                notifier.showNotification(getResources().getString(R.string.app_name), s + "离线地图下载完成", null);
                notifier.notifyById(100);
                break;
            case 0:
                LogUtil.YJJOut("download: " + completePercent + "%," + s);
                break;
            case 1:
                LogUtil.YJJOut("" + completePercent + "%," + s);
                break;
            case 2:
                LogUtil.YJJOut("WAITING: " + completePercent + "%," + s);
                break;
            case 3:
                LogUtil.YJJOut("pause: " + completePercent + "%," + s);
                break;
            case -1:
                ToastUtil.show("离线地图：下载失败，请检查网络");
                LogFileWriter.getInstance().writeLog("" + s);
                break;
            case 102:
                ToastUtil.show("离线地图：下载失败，请检查网络");
                LogFileWriter.getInstance().writeLog("" + s);
                break;
            case 101:
                ToastUtil.show("离线地图：下载失败，请检查网络");
                break;
            case 103:
                ToastUtil.show("离线地图：SD卡异常");
                LogFileWriter.getInstance().writeLog("离线地图：SD卡异常");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String cityName) {
        // Updates are only logged here; no download is started from this callback.
        if (hasNew) {
            LogFileWriter.getInstance().writeLog("离线地图有更新:" + cityName);
        } else {
            LogUtil.YJJOut(cityName + "");
        }
    }

    @Override
    public void onRemove(boolean success, String name, String describe) {

    }

    /**
     * 接收定位、开工状态和刷新信息的广播
     */
    public class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // While the app is in the background, every location broadcast refreshes the
            // notification.
            if (action.equals("com.dalrerio.android.driver.gaode_location")) {
                if (inBackground) {
                    notifier.showNotification(getResources().getString(R.string.app_name), "", null);
                    notifier.showDefaultNotification();
                }
            } else if (action.equals("start_order_action")) {
                Bundle bundle = intent.getExtras();
                // An isStart of true sets the stopped label, STATE_ASSIGNED and a hidden pickup
                // button; false or no extras sets STATE_IDLE and shows the pickup button.
                if (bundle != null && bundle.getBoolean("isStart")) {
                    setStatusText(STATE_WAITING);
                    orderState = STATE_ASSIGNED;
                    pickupButton.setVisibility(View.GONE);
                } else {
                    LogUtil.YJJOut("");
                    setStatusText(STATE_ASSIGNED);
                    pickupButton.setVisibility(View.VISIBLE);
                    orderState = STATE_IDLE;
                }
            } else if (action.equals("reload_info_action")) {
                // Index 0 is the UserInfoFragment added first in initFragments; reordering that
                // list would break this cast.
                LogUtil.YJJOut("收到重新load的广播");
                ((UserInfoFragment) fragments.get(0)).loadUserInfo();
            }
        }
    }


    /**
     * 应用退到后台时显示通知栏
     */
    Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 2 s after onPause; setting inBackground makes onOrderAssign bring this screen
            // forward and the location broadcast refresh the notification.
            if (!AppStateChecker.isAppInForeground(MainActivity.this)) {
                inBackground = true;
                notifier.showNotification(getResources().getString(R.string.app_name), "", null);
                notifier.showDefaultNotification();
            }
        }
    };

    /**
     * Only logs; onOrderBidResult removes it when the server answers within 3 s.
     */
    Runnable noResponseRunnable = new Runnable() {
        @Override
        public void run() {
            LogFileWriter.getInstance().writeLog("发送抢单信息，服务器无回应");
        }
    };

    /**
     * Set true by notifyRunnable and false by onResume.
     */
    boolean inBackground = false;


    /**
     * adapter适配器
     * 增加自定义的view
     */
    private class TabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter { //导航条适配器
        /**
         * Three titles for the three fragments; getCount uses this length, so titles and fragments
         * must stay the same size or getFragmentForPage reads past the list.
         */
        private String[] tabTitles = {"", "", ""};
        private LayoutInflater inflater;


        public TabAdapter(FragmentManager fm) {
            super(fm);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses convertView when one is given and inflates tab_main otherwise, then applies
            // 20 px padding on the left and right.
            TextView textView = (TextView) convertView;
            if (convertView == null) {
                textView = (TextView) inflater.inflate(R.layout.tab_main, container, false);
            }
            textView.setText(tabTitles[position]);
            textView.setPadding(20, 0, 20, 0);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {

            return fragments.get(position);
        }

    }

    /**
     * 检查服务器是否需要上传错误日志，需要则上传日志文件
     */
    private void checkUploadLog(){
        // When the server answers data true, the local log file is sent as one multipart part with
        // the user's token in the Authorization header; false, non-zero codes and request failures
        // do nothing, and an upload failure shows a toast.
        new JsonRequest(ServerUrls.getBaseUrl()+"/api/uploadLog/check", null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if(jsonObject.getInt("resultCode")==0){
                        boolean data = jsonObject.getBoolean("data");
                        if(data){
                            FilePart uploadFile = new FilePart("",LogFileWriter.getInstance().getLogFilePath(),"","");
                            List<FilePart> files = new ArrayList<>();
                            files.add(uploadFile);
                            MultipartRequest request = new MultipartRequest(ServerUrls.getBaseUrl()+"/api/uploadLog/uploadLogFile", files, new JsonCallback() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                     LogUtil.YJJOut("" + jsonObject.toString());
                                }
                                @Override
                                public void onFailure(String s) {
                                    ToastUtil.show("文件上传失败");
                                }
                            });
                            request.addHeader("Authorization",UserEntity.getInstance().getToken());
                            request.send();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String s) {
            }
        });
    }

    /**
     * 查看渠道号
     */
    private void logChannel(){
        ApplicationInfo appInfo;
        try {
            // Reads the UMENG_CHANNEL meta-data value from the manifest and logs it; a
            // NameNotFoundException only prints its stack trace.
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String msg=appInfo.metaData.getString("UMENG_CHANNEL");
            LogUtil.YJJOut("MetaInfo-------------:"+msg);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handlePush(String action, boolean respond) {
        // After the base handling, every push also sends an account_withdraw_action broadcast.
        super.handlePush(action, respond);
        Intent intent = new Intent("account_withdraw_action");
        sendBroadcast(intent);
    }
}
