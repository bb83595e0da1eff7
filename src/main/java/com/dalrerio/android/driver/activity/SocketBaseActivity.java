/*
 * Base activity that binds the long-lived socket service, turns its messages and order events into
 * screens, speech and dialogs, and sends order protobuf messages back. The service reference is
 * static, so every subclass instance shares one connection, and each resumed activity installs its
 * own MessageHandler so that incoming messages reach the screen in front. An order assignment
 * flows through buildOrderInfo, which stores passengerInfo, then to the grab dialog, whose accept
 * or timeout becomes a bid; the bid result, payment and send helpers then read that same
 * passengerInfo. Several event callbacks fetch the order by id over HTTP and open a follow-up
 * screen. A reservation start that arrives while disconnected is held in reservationWaiting until
 * onConnected, and nothing can be sent before bindSocketService has connected.
 */
package com.dalrerio.android.driver.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.vellavex.utilslibrary.utils.ContextUtil;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.jalretor.dialog.MaterialDialog;
import com.dalrerio.android.driver.APP;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.protobuf.MessageHandler;
import com.dalrerio.android.driver.protobuf.MessageListener;
import com.dalrerio.android.driver.protobuf.MessageProtocol.AckMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.DriverServiceStatus;
import com.dalrerio.android.driver.protobuf.MessageProtocol.MessageCategory;
import com.dalrerio.android.driver.protobuf.MessageProtocol.MessageType;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderAssignMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderBidMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderBidResultMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderCancelMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderCompleteMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderPayMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderServiceMessage;
import com.dalrerio.android.driver.service.GaoDeMapService;
import com.dalrerio.android.driver.service.SocketService;
import com.dalrerio.android.driver.utils.DateUtils;
import com.dalrerio.android.driver.utils.DecimalUtils;
import com.dalrerio.android.driver.utils.EventDispatcher;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.LogFileWriter;
import com.dalrerio.android.driver.utils.NetworkUtils;
import com.dalrerio.android.driver.utils.PassengerInfo;
import com.dalrerio.android.driver.utils.RouteInfo;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.utils.SoundPlayer;
import com.dalrerio.android.driver.widget.OrderGrabDialog;
import com.dalrerio.android.driver.widget.UpdateDialog;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

/**
 * 父类进行长连接服务的管理
 */
public abstract class SocketBaseActivity extends BaseActivity implements MessageListener, EventDispatcher.OrderCallback{
    /**
     * Set by buildOrderInfo or by the order loads in onOrderCancelled and loadOrderForStatus; each
     * send helper and the bid result handler skip their work while it is null.
     */
    protected PassengerInfo passengerInfo;
    /**
     * Static, so it outlives this activity and is shared by all subclasses; null until
     * onServiceConnected and again after a disconnect.
     */
    private static SocketService socketService;
    /**
     * Handed to the service so socket messages reach this activity; also used to post the delayed
     * spoken order summary.
     */
    public MessageHandler handler;
    OrderGrabDialog orderDialog;
    /**
     * True only between a reservation start that arrived without a connection and the next
     * onConnected.
     */
    boolean reservationWaiting;
    /**
     * Kept across version checks so the dialog is built once; set back to null when the server
     * reports no newer build.
     */
    UpdateDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A timeout stops any speech and sends a declining bid, and a grab sends an accepting bid;
        // both rely on passengerInfo, which buildOrderInfo fills before the dialog is shown.
        orderDialog = new OrderGrabDialog(this) {
            @Override
            public void onTimeout() {
                clearNotification();
                sendOrderBid(false);
            }

            @Override
            public void onGrabbed() {
                sendOrderBid(true);
            }
        };
        // Created here, before any binding, because onServiceConnected passes this handler to the
        // service.
        handler = new MessageHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GaoDeMapService.isBackground = false;
        // With several activities alive, the last one resumed takes over the shared service's
        // handler; if the service is not bound yet, onServiceConnected installs the handler later.
        if (socketService != null) {
            socketService.setMessageHandler(handler);
        }
        //注册订单监听
        EventDispatcher.getInstance().register(this);
    }

    protected void setServiceFlag(boolean tag){
        // The flag is static on the service, so every activity sees the same value; onError clears
        // it when the server refuses or ends the driver's session.
        SocketService.serviceFlag = tag;
    }

    protected boolean getServiceFlag(){
        return SocketService.serviceFlag;
    }

    /**
     * 绑定长连接服务
     */
    public void bindSocketService() {
        Intent intent = new Intent(this, SocketService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the returned flag is only
        // logged, and the service itself arrives later through serviceConnection.
        boolean bindStatus = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        LogUtil.YJJOut("绑定状态" + bindStatus);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.YJJOut("长连接服务 Connected");
            // The binder is cast to SocketBinder to reach the service, and the handler of the
            // activity that bound is installed at once.
            socketService = ((SocketService.SocketBinder) service).getService();
            socketService.setMessageHandler(handler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.YJJOut("长连接服务 Disconnected");
            // Clearing the reference first makes isServiceConnected false, so sends fail fast
            // until the rebind below completes.
            socketService = null;
            bindSocketService();//断开后重新绑定
        }
    };

    public boolean isServiceConnected() {
        // Needs both a bound service and a live socket; a bound service whose socket is down
        // returns false.
        return socketService != null ? socketService.isConnected() : false;
    }

    public void sendText(String text) {
        // When not connected the text is dropped without a toast or reconnect, unlike sendData.
        if (isServiceConnected()) {
            socketService.sendMessage(text);
        }
    }

    public void uploadLocation(String type,DriverServiceStatus status){
        if (isServiceConnected()) {
            socketService.sendServiceStatus(type,status);
        }
    }

    /**
     * Returns true only when the bytes were handed to the service without throwing; when
     * disconnected it shows a toast and starts a reconnect, but the bytes are not kept, so the
     * caller has to send again after reconnecting.
     */
    public boolean sendData(byte[] protoBytes) {
        boolean success = false;
        try {
            if (isServiceConnected()) {
                socketService.sendData(protoBytes);
                success = true;
            } else {
                ToastUtil.show("服务未连接！正在尝试重连,请稍后再试");
                reconnectSocket();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    /**
     * 断开长连接
     */
    public boolean stopSocketTask() {
        boolean success = false;
        // Returns false when no service is bound, since there is no task to stop.
        if (socketService != null) {
            socketService.stopTask();
            success = true;
        }
        return success;
    }

    public void reconnectSocket() {
        // A bound service reconnects its own socket; with no service the recovery starts with a
        // fresh bind instead.
        if (socketService != null) {
            socketService.reconnect();
        } else {
            bindSocketService();
        }
    }

    public void unbindSocketService() {
        // The exception is caught so that unbinding without an earlier bind does not end the
        // activity.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void clearNotification() {
        // Only cuts off the current speech.
        if (APP.voiceBroadcaster.isSpeaking()) {
            APP.voiceBroadcaster.stop();
        }
    }

    /**
     * 发出状态栏通知
     */
    public void showOrderNotice(String content) {
        // Stopping first makes a newer notice interrupt an older one rather than wait behind it.
        clearNotification();
        APP.voiceBroadcaster.speak(content);
    }


    // message call back

    @Override
    public void onOrderCancel(OrderCancelMessage message) {
        LogUtil.YJJOut("乘客取消了订单" + message.getReason());
        // The grab dialog is closed so the driver cannot bid on the cancelled order, then the
        // reason is spoken.
        if (orderDialog.isShowing()) orderDialog.dismiss();
        showOrderNotice(message.getReason());
    }

    @Override
    public void onOrderAssign(OrderAssignMessage message) {
        LogUtil.YJJOut("父类：收到订单");
        // buildOrderInfo also replaces passengerInfo, so the dialog and any later bid refer to
        // this new order.
        RouteInfo info = buildOrderInfo(message);
        orderDialog.setOrderInfo(passengerInfo, info.getRemark());
        orderDialog.show();
    }

    @Override
    public void onOrderBidResult(OrderBidResultMessage message) {
        LogUtil.YJJOut("父类：抢单结果");
        // A result that arrives with no passengerInfo is dropped, since the steps below need its
        // order id.
        if(null == message || null == passengerInfo ){
            return;
        }
        if(message.getSuccess()){
            showOrderNotice("抢单成功");
            // Type 1 is a reservation: success is only announced here, and its pickup screen opens
            // later through onReservationStart. Any other type is reported as serving and the
            // pickup screen opens at once.
            if(passengerInfo.getOrderType() != 1){
                sendOrderServing();
                Intent intent = new Intent(SocketBaseActivity.this, OrderReceivingActivity.class);
                intent.putExtra("passengerInfo", passengerInfo);
                intent.putExtra("type","BOOKED");
                startActivity(intent);
            }
        }else {
            showOrderNotice(message.getResultMessage());
        }
    }

    @Override
    public void onOrderPay(OrderPayMessage message) {
        // Speech is stopped before the completion message so the completion announcement is heard
        // in full.
        if (APP.voiceBroadcaster.isSpeaking()) {
            APP.voiceBroadcaster.stop();
        }
        //确认收到付款
        sendOrderComplete();
        APP.voiceBroadcaster.speak("订单完成");
        Intent intent = new Intent(this, OrderOverActivity.class);
        intent.putExtra("money", "" + message.getAmount());
        intent.putExtra("date", message.getPayTime());
        intent.putExtra("type", message.getPayType());
        startActivity(intent);
        // Finishing this screen after starting the summary keeps the back button from returning to
        // the ended trip.
        finish();
    }

    @Override
    public void onAck(AckMessage message) {

    }

    @Override
    public void onError(Exception e, int cause) {
        // The same broadcast goes out for each refusal case below so the home screen can reset its
        // start control.
        Intent stopIntent = new Intent("start_order_action");
        stopIntent.putExtra("isStart",true);
        MaterialDialog errorDialog = null;
        // A cause of -1 is not written to the event log; every other cause is.
        if(cause != -1){
            LogFileWriter.getInstance().recordEvent(this, "Socket_Disconnect", "长连接断开", "code:" + cause);
        }
        // Causes not listed here produce no dialog; only the log above and the network check below
        // run for them.
        switch (cause) {
            // 401 opens login in a new task from the application context and returns, so neither
            // the dialog nor the network toast appears; 3410 opens the same screen but breaks and
            // still reaches the network check.
            case 401:
                Intent intent = new Intent(ContextUtil.context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("tokenInvalid", true);
                ContextUtil.context.startActivity(intent);
                return;
            case 409:
                APP.voiceBroadcaster.speak("另一个司机正在服务,无法出车");
                errorDialog = new MaterialDialog(SocketBaseActivity.this, "提示", "司机正在服务,无法出车");
                errorDialog.setPositiveButton("确定");
                setServiceFlag(false);
                //发送广播更新home界面的开始接单
                sendBroadcast(stopIntent);
                break;
            case 412:
                APP.voiceBroadcaster.speak("司机车辆和公司信息不全，无法出车");
                errorDialog = new MaterialDialog(SocketBaseActivity.this,"提示","司机车辆和公司信息不全，无法出车");
                errorDialog.setPositiveButton("确定");
                setServiceFlag(false);
                sendBroadcast(stopIntent);
                break;
            case 500:
                APP.voiceBroadcaster.speak("服务器异常");
                errorDialog = new MaterialDialog(SocketBaseActivity.this,"提示","服务器异常");
                errorDialog.setPositiveButton("确定");
                //发送广播更新home界面的开始接单
                setServiceFlag(false);
                sendBroadcast(stopIntent);
                break;
            // 3409 means the session was taken over; the service flag is cleared before the spoken
            // notice and dialog.
            case 3409:
                setServiceFlag(false);
                APP.voiceBroadcaster.speak("另一个司机上线，您已被迫下线");
                errorDialog = new MaterialDialog(SocketBaseActivity.this,"提示","另一个司机上线，您已被迫下线");
                errorDialog.setPositiveButton("确定");
                sendBroadcast(stopIntent);
                break;
            case 3410:
                Intent loginIntent = new Intent(ContextUtil.context, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginIntent.putExtra("tokenInvalid", true);
                ContextUtil.context.startActivity(loginIntent);
                break;
        }

        if(errorDialog != null)
            errorDialog.show();

        LogUtil.YJJOut("父类：长连接关闭");

        // Runs for every cause except 401, so a lost network is reported apart from a server
        // refusal.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.show("网络不可用，请检查网络状态!");
        }
    }

    @Override
    public void onConnecting() {
        ToastUtil.show("正在连接中...");
    }

    @Override
    public void onConnected() {
        LogUtil.YJJOut("父类：长连接建立");
        // openReservedTrip clears reservationWaiting, so the hand-off runs once.
        if (reservationWaiting) {
            LogUtil.YJJOut("预约时间到了：长连接建立");
            LogFileWriter.getInstance(). writeLog("预约时间到了：长连接建立:进入去接乘客页面");
            openReservedTrip();
        }
    }

    /**
     * Reports the reservation as being served and opens its pickup screen.
     */
    private void openReservedTrip() {
        // Cleared before anything else so a later onConnected cannot open the pickup screen a
        // second time.
        reservationWaiting = false;
        // sendOrderServing only sends when connected, with passengerInfo and a location fix;
        // without them the screen still opens but no serving status goes out.
        sendOrderServing();
        Intent intent = new Intent(SocketBaseActivity.this, OrderReceivingActivity.class);
        intent.putExtra("passengerInfo", passengerInfo);
        intent.putExtra("type", "BOOKED");
        startActivity(intent);
    }

    protected void sendOrderBid(boolean accept) {
        // With no connection or no order nothing is sent and no toast appears, because sendData is
        // never reached.
        if (isServiceConnected() && passengerInfo != null) {
            LogUtil.YJJOut("抢单请求" + accept);
            OrderBidMessage.Builder bidMessage = OrderBidMessage.newBuilder();
            bidMessage.setCategory(MessageCategory.ORDER_MESSAGE);
            bidMessage.setType(MessageType.ORDER_BID_REQUEST);
            bidMessage.setAccept(accept).setOrderId(passengerInfo.getOrderId());
            bidMessage.setDriverId(UserEntity.getInstance().getDriverId());
            // The result of sendData is not checked, so a bid that fails to send is not retried
            // here.
            sendData(bidMessage.build().toByteArray());
        }
    }

    protected void sendOrderServing() {
        // A location fix is required because the message carries the driver's latitude and
        // longitude; without one nothing is sent.
        if (isServiceConnected() && passengerInfo != null && GaoDeMapService.lastLocation != null) {
            OrderServiceMessage.Builder stateMessage = OrderServiceMessage.newBuilder();
            stateMessage.setCategory(MessageCategory.ORDER_MESSAGE);
            stateMessage.setType(MessageType.ORDER_SERVING);
            stateMessage.setOrderId(passengerInfo.getOrderId());
            stateMessage.setStatus(DriverServiceStatus.DRIVER_SERVICE_LAUNCH);
            stateMessage.setLatitude(GaoDeMapService.lastLocation.getLatitude());
            stateMessage.setDriverId(UserEntity.getInstance().getDriverId());
            stateMessage.setLongitude(GaoDeMapService.lastLocation.getLongitude());
            sendData(stateMessage.build().toByteArray());
        }
    }

    protected void sendOrderComplete() {
        // Called from onOrderPay to confirm the payment for the order in passengerInfo.
        if (isServiceConnected() && passengerInfo != null) {
            LogUtil.YJJOut("已确认收到付款");
            OrderCompleteMessage.Builder stateMessage = OrderCompleteMessage.newBuilder();
            stateMessage.setCategory(MessageCategory.ORDER_MESSAGE);
            stateMessage.setType(MessageType.ORDER_COMPLETED);
            stateMessage.setDriverId(UserEntity.getInstance().getDriverId());
            stateMessage.setOrderId(passengerInfo.getOrderId());
            sendData(stateMessage.build().toByteArray());
        }
    }

    public int roundDistance(int distance) {
        // Only 101 to 999 are rounded; those have three digits, so dropping the first character
        // leaves the part below the hundreds.
        if (distance <= 100 || distance >= 1000) return distance;
        String digits = distance + "";
        // Example: 347 gives "47", hundreds 3; 47 lies in 26..75, so it becomes 50 and the result
        // is 350.
        digits = digits.substring(1, digits.length());
        int hundreds = distance / 100;
        int last = Integer.parseInt(digits);
        // Edges: 25 rounds down to 0, 75 to 50 and 76 up to 100; for example 976 becomes 900 + 100
        // = 1000.
        if (last <= 25) {
            last = 0;
        } else if (last > 25 && last <= 75) {
            last = 50;
        } else {
            last = 100;
        }
        distance = hundreds * 100 + last;
        return distance;
    }

    protected RouteInfo buildOrderInfo(OrderAssignMessage assignMessage) {

        // The alert sound plays at once; the spoken summary follows later through the handler.
        SoundPlayer.getInstance().playSound(R.raw.di);

        // Straight-line distance in metres from the driver's current fix to the pickup point. It
        // reads GaoDeMapService.lastLocation directly, and is 0 before the first fix.
        double distance = GaoDeMapService.lastLocation == null ? 0 : AMapUtils.calculateLineDistance(new LatLng(GaoDeMapService.lastLocation.getLatitude(), GaoDeMapService.lastLocation.getLongitude()), new LatLng(assignMessage.getOriginLatitude(), assignMessage.getOriginLongitude()));
        //显示乘客上车点信息、乘客上车点和终点信息、车费等数据给司机看
        String startAddress = assignMessage.getOriginAddress();
        String endAddress = assignMessage.getDestinationAddress();//目的地地址
        // isEmpty also covers null, and a missing destination is shown as a fixed placeholder
        // string.
        if (endAddress == null || TextUtils.isEmpty(endAddress)) {
            endAddress = getResources().getString(R.string.not_end_point);
        }
        String distanceStr = "";
        String timeType = "";
        if (assignMessage.getOrderType() == 1) { //订单类型 1为预约
            // The booking time is parsed in this pattern; any booking date that is not today gets
            // the tomorrow prefix.
            long reservationTime = DateUtils.parseTime(assignMessage.getBookingTime(), "yyyy-MM-dd HH:mm:ss");
            if (DateUtils.isToday(assignMessage.getBookingTime())) {
                distanceStr = "今天" + DateUtils.formatTime(reservationTime, "HH时mm分");
            } else {
                distanceStr = "明天" + DateUtils.formatTime(reservationTime, "HH时mm分");
            }
            timeType = "预约";

        } else {
            // Rounding happens before the thresholds: a raw 120 m rounds to 100 and is shown as
            // nearby, while 980 m rounds to 1000 and takes the kilometre branch, which formats the
            // unrounded distance divided by 1000.
            int distanceMeter = roundDistance((int) Math.floor(distance));
            if (distanceMeter >= 1000) {
                distanceStr = String.format(getResources().getString(R.string.distance), DecimalUtils.roundToOneDecimal(distance / 1000.0));
                timeType = "实时";
            } else if(distanceMeter <= 100){
                timeType = "实时";
                distanceStr = "乘客就在您附近";
            } else {
                distanceStr = String.format(getResources().getString(R.string.distance_mi), distanceMeter);
                timeType = "实时";
            }
        }
        String remark = "";
        // The tip is cut to whole yuan. Example: tip 5.8 with 2 passengers gives "5元  2人"; with no
        // tip the remark is "  2人" with leading spaces.
        int tip = (int) assignMessage.getTipFee();
        if (tip > 0) {
            remark = tip + "元";
        }
        int carryNum = assignMessage.getPassengerCount();
        if (carryNum > 0) {
            remark = remark + "  " + carryNum + "人";
        }
        // Replaces any earlier order, so the dialog, the bid and the serving and complete messages
        // all use this order's id.
        passengerInfo = new PassengerInfo(assignMessage.getPassengerName(), assignMessage.getPassengerId(), assignMessage.getPassengerMobile(), startAddress, endAddress, assignMessage.getOriginLongitude(), assignMessage.getOriginLatitude(), assignMessage.getDestinationLongitude(), assignMessage.getDestinationLatitude(), assignMessage.getOrderType(), assignMessage.getOrderId(), assignMessage.getBookingTime(),tip);
        RouteInfo routeInfo = new RouteInfo(startAddress, endAddress, remark, distanceStr, timeType);
        // The summary is posted as a status-bar notice 1.5 s after the sound, on this activity's
        // handler.
        handler.postDelayed(createShowOrderTask(routeInfo.toString()), 1500);
        return routeInfo;
    }

    /**
     * The parameter is final so the posted task can read the text after this method has returned.
     */
    protected Runnable createShowOrderTask(final String message) {
        return new Runnable() {
            @Override
            public void run() {
                showOrderNotice(message);
            }
        };
    }

    // event back

    public void onTripStarted(String orderId, boolean success) {

    }

    public void onTripEnded(String orderId, boolean success) {

    }

    public void onWaitingForDriver(String orderId, boolean success) {

    }

    @Override
    public void onReservationReady(String orderId, boolean success) {
        LogUtil.YJJOut("预约提醒");
        // The status text must match a literal tested in loadOrderForStatus, otherwise the loaded
        // order is not acted on.
        loadOrderForStatus(orderId,"ORDER_RESERVATION_READY");
    }

    public void onArrivedAtOrigin(String orderId, boolean success) {

    }

    public void onDispatchNotice(String orderId, boolean success) {

    }

    public void onServiceEventNotice(String noticeId, boolean success) {

    }

    @Override
    public void onPaymentResult(String orderId, boolean success) {

        LogUtil.YJJOut("支付结果");
        // Fetches the order by id; the summary date is the phone's current time rather than a
        // value from the response, and the amount is parsed as a float and turned back to text, so
        // "25" becomes "25.0". Non-zero result codes open nothing.
        JSONObject jsonObjectData = new JSONObject();
        try {
            jsonObjectData.put("orderId", orderId);
            new JsonRequest(ServerUrls.getBaseUrl() + "/api/order/load", jsonObjectData, new JsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response.getInt("resultCode") == 0) {
                            JSONObject data = response.getJSONObject("data");
                            String orderTotalAmount = data.getString("orderTotalAmount");
                            String payType = data.getString("payType");
                            String format = DateUtils.getCurrentTime("yyyy-MM-dd HH:mm");
                            Intent intent = new Intent(SocketBaseActivity.this, OrderOverActivity.class);
                            intent.putExtra("money", "" + Float.parseFloat(orderTotalAmount));
                            intent.putExtra("date", format);
                            intent.putExtra("type", payType);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    ToastUtil.show("获取订单失败");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onOrderCancelled(String orderId, boolean success) {
        JSONObject jsonObjectData = new JSONObject();
        try {
            jsonObjectData.put("orderId", orderId);
            new JsonRequest(ServerUrls.getBaseUrl() + "/api/order/load", jsonObjectData, new JsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response.getInt("resultCode") == 0) {
                            JSONObject data = response.getJSONObject("data");
                            JSONObject originLocation = data.getJSONObject("originLocation");
                            JSONObject destinationLocation = data.getJSONObject("destinationLocation");
                            // The loaded order is stored as type 1 with a fixed text where
                            // buildOrderInfo puts the booking time.
                            passengerInfo = new PassengerInfo(data.getString("passengerName"), data.getString("passengerId"), data.getString("passengerMobile"), data.getString("originAddress"), data.getString("destinationAddress"), originLocation.getDouble("longitude"), originLocation.getDouble("latitude"), destinationLocation.getDouble("longitude"), destinationLocation.getDouble("latitude"), 1, data.getString("orderId"), "无距离信息", data.getInt("tipFee"));

                            // A missing cancelReason is spoken and passed on as an empty text.
                            APP.voiceBroadcaster.speak(data.optString("cancelReason"));

                            Intent intent = new Intent(SocketBaseActivity.this, OrderCancelActivity.class);
                            intent.putExtra("passengerInfo", passengerInfo);
                            intent.putExtra("Reason", data.optString("cancelReason"));
                            intent.putExtra("postscript", data.optString("cancelPostscript"));
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    ToastUtil.show("获取订单失败");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWithdrawNotice(String noticeId, boolean success) {
        //跳转到我的收益界面，供司机提现
        LogUtil.YJJOut("提现通知");
        final Intent intent = new Intent(this, MyMoneyActivity.class);
        startActivity(intent);
    }

    // handle push notice

    protected void handlePush(String message,boolean success){
        // The default ignores pushes flagged as successful; subclasses override this to act on
        // them.
        LogUtil.YJJOut("推送消息,程序运行中 不做操作");
    }

    @Override
    public void onMessagePush(final String message, final boolean success) {
        // A false flag means the text is a notify message id, which is fetched and shown on the
        // notice screen.
        if(success){
            handlePush(message,success);
        }else{
            JSONObject jsonObjectData = new JSONObject();
            try {
                jsonObjectData.put("notifyMessageId", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new JsonRequest(ServerUrls.getBaseUrl() + "/api/message/load", jsonObjectData, new JsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response.getInt("resultCode") == 0) {
                            Intent intent = new Intent(SocketBaseActivity.this, WithdrawNoticeActivity.class);
                            intent.putExtra("data",response.getJSONObject("data").toString());
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    ToastUtil.show("获取消息详情失败");
                }
            });
        }
    }

    @Override
    public void onReservationStart(String orderId, boolean success) {
        loadOrderForStatus(orderId,"ORDER_RESERVATION_START");
    }

    /**
     * One order fetch serves two events: status picks the branch, and any other status does
     * nothing after a successful load.
     */
    protected void loadOrderForStatus(String orderId,final String status){
        JSONObject jsonObjectData = new JSONObject();
        try {
            jsonObjectData.put("orderId", orderId);
            new JsonRequest(ServerUrls.getBaseUrl() + "/api/order/load", jsonObjectData, new JsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response.getInt("resultCode") == 0) {
                            JSONObject data = response.getJSONObject("data");
                            if(status.equals("ORDER_RESERVATION_READY")){
                                // READY opens the order detail screen with the raw order JSON
                                // passed as text.
                                Intent intent = new Intent(SocketBaseActivity.this, OrderListdetailActivity.class);
                                intent.putExtra("data",data.toString());
                                intent.putExtra("content","接单成功");
                                startActivity(intent);
                            }else if(status.equals("ORDER_RESERVATION_START")){
                                JSONObject originLocation = data.getJSONObject("originLocation");
                                JSONObject destinationLocation = data.getJSONObject("destinationLocation");
                                passengerInfo = new PassengerInfo(data.getString("passengerName"), data.getString("passengerId"), data.getString("passengerMobile"), data.getString("originAddress"), data.getString("destinationAddress"), originLocation.getDouble("longitude"), originLocation.getDouble("latitude"), destinationLocation.getDouble("longitude"), destinationLocation.getDouble("latitude"), 1, data.getString("orderId"), "无距离信息", data.getInt("tipFee"));
                                // When not connected, the pickup screen is deferred: the flag is
                                // set and a reconnect started, and onConnected opens the
                                // screen.
                                if (isServiceConnected()) {
                                    openReservedTrip();
                                }else {
                                    reservationWaiting = true;
                                    reconnectSocket();
                                }


                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    ToastUtil.show("获取订单失败");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * requested is true when the driver asked for the check, so an up-to-date result is announced;
     * automatic checks stay silent.
     */
    protected void checkAppVersion(final boolean requested){
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceType","Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonRequest(ServerUrls.getBaseUrl() + "/public/api/app/getLatestVersion",jsonObject,new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if(response.getInt("resultCode") == 0){
                        JSONObject data = response.getJSONObject("data");
                        // The server build is read as a double and compared with versionCode,
                        // which loadVersionInfo refreshes just before the comparison.
                        double build = data.getDouble("build");
                        loadVersionInfo();
                        String version = data.getString("version");
                        String path = data.getString("path");
                        if(versionCode < build){
                            LogFileWriter.getInstance(). recordEvent(SocketBaseActivity.this,"Version_Update","版本更新","本地版本：" + versionCode + "  更新版本：" + build);
                        	// The dialog is built once from the first newer-version response;
                        	// later checks reuse it and only call show.
                        	if(updateDialog == null){
	                            String specification = data.getString("specification");
	                            updateDialog = new UpdateDialog(SocketBaseActivity.this);
	                            String versionInfo = versionName + "更新至" + version;
	                            updateDialog.setUpdateInfo(specification,versionInfo, path);
	                            String isMust = data.getString("mandatory");
	                            if(isMust.equals("YES")){
	                                updateDialog.setCancelButtonVisible(true);
	                            }
                            }
                            updateDialog.show();
                        }else{
                            updateDialog = null;
                            if(requested)
                                ToastUtil.show("版本已是最新");
                        }
                    }else if(response.getInt("resultCode") == 65600){
                        if(requested)
                            ToastUtil.show("版本已是最新");
                    }
                } catch (JSONException e) {
                    // A missing or malformed field ends up here and shows the same failure toast
                    // as a network error.
                    e.printStackTrace();
                    ToastUtil.show("检测更新失败");
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show("检测更新失败");
            }
        },false);
    }
}
