/*
 * Runs the driver's screen for one order, from heading to the pickup point through the trip to its
 * end. orderStatus moves BOOKED → ARRIVED → SERVING. Each tap on the passenger-state label asks
 * for confirmation, then sendServiceStatus sends an order-service message over the socket, using
 * an ack type as its sequence. onAck matches the returned message id against that type. It then
 * advances orderStatus, updates the labels, reports busy or free location, and on the end or
 * payment ack opens the next activity. Two fixed pages hold the order fragment (index 0) and the
 * navigation fragment (index 1), and both pages read the shared orderStatus, passengerInfo and
 * GaoDeMapService.lastLocation.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.fragment.NavigationFragment;
import com.dalrerio.android.driver.fragment.OrderRecevingFragment;
import com.dalrerio.android.driver.protobuf.MessageProtocol;
import com.dalrerio.android.driver.service.GaoDeMapService;
import com.dalrerio.android.driver.utils.ErrorMessages;
import com.dalrerio.android.driver.utils.LogFileWriter;
import com.dalrerio.android.driver.utils.PassengerInfo;
import com.dalrerio.android.driver.widget.ConfirmDialog;
import com.dalrerio.android.driver.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderReceivingActivity extends SocketBaseActivity {

    TextView titleText;
    TextView passengerStateText;
    CustomViewPager viewPager;
    ImageView backButton;

    List<Fragment> fragments = new ArrayList<Fragment>();
    OrderRecevingFragment orderFragment;
    NavigationFragment navigationFragment;

    /**
     * After onCreate this holds bookedStatus, arrivedStatus or servingStatus for the supported
     * flows, and onAck is the only place that advances it. Any other incoming value is kept as is,
     * and then no click or setup branch matches it.
     */
    String orderStatus;
    /**
     * True when the order's end address equals the not_end_point resource string. In that case
     * starting the trip shows only the current location instead of planning a route.
     */
    boolean noEndPoint;
    public final String bookedStatus = "BOOKED";
    public final String readyStatus = "READY";
    public final String servingStatus = "SERVING";
    public final String arrivedStatus = "ARRIVED";

    /**
     * Once true, an end-of-trip ack no longer opens CollectionActivity. onOrderPay, the payment
     * ack branch and the error ack branch all set it.
     */
    boolean paymentCompleted = false;
    /**
     * When true, both a label tap and the back key leave for MainActivity before any other check
     * runs.
     */
    boolean backToMainOnExit = false;

    /**
     * Each value is sent as the message sequence in sendServiceStatus, and onAck compares it with
     * the ack's message id, so the three values must stay distinct.
     */
    final int arrivedAckType = 1;
    final int startAckType = 2;
    final int endAckType = 3;

    String bookedStateText = "";
    String servingTitleText = "";
    String servingStateText= "";
    String waitingBoardingText = "等待乘客上车";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runing);
        Bundle bundle = getIntent().getExtras();
        // Stored in the inherited passengerInfo field, which every later message, route and
        // follow-up intent reads. The extras must carry it, because onCreate dereferences it right
        // away.
        passengerInfo = bundle.getParcelable("passengerInfo");
        orderStatus = bundle.getString("type");
        // A missing or READY type is treated as BOOKED, so such an order starts at the
        // heading-to-pickup step.
        if(TextUtils.isEmpty(orderStatus) || orderStatus.equals(readyStatus)) {
            orderStatus = bookedStatus;
        }
        LogUtil.YJJOut(""+orderStatus);
        initViews();
        if(passengerInfo.getEndAddress().equals(getResources().getString(R.string.not_end_point))) {
            noEndPoint = true;
        }
        else {
            noEndPoint = false;
        }

        // The order in which fragments are added fixes the page indices: 0 is the order page and 1
        // is navigation. showNavigationRoute, onKeyDown and onAck rely on index 1.
        orderFragment = new OrderRecevingFragment();
        navigationFragment = new NavigationFragment();
        fragments.add(orderFragment);
        fragments.add(navigationFragment);
        viewPager.setAdapter(pagerAdapter);

        // Reports the starting service status. BOOKED and ARRIVED both report HEADING, while
        // SERVING reports POSITION.
        if(orderStatus.equals(bookedStatus)) {
            uploadBusyStatus(MessageProtocol.DriverServiceStatus.DRIVER_SERVICE_HEADING);
            passengerStateText.setText(bookedStateText);
        }
        else if (orderStatus.equals(servingStatus)) {
            uploadBusyStatus(MessageProtocol.DriverServiceStatus.DRIVER_SERVICE_POSITION);
            titleText.setText(servingTitleText);
            passengerStateText.setText(servingStateText);
        }
        else if(orderStatus.equals(arrivedStatus)) {
            uploadBusyStatus(MessageProtocol.DriverServiceStatus.DRIVER_SERVICE_HEADING);
            titleText.setText(waitingBoardingText);
            passengerStateText.setText(getResources().getString(R.string.jiedao_passenger));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume. Nothing in this class sets it back to false.
        GaoDeMapService.navigating = true;
    }

    public String getOrderStatus(){
        return orderStatus;
    }

    public boolean isNoEndPoint() {
        return noEndPoint;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("");
        backButton = (ImageView) findViewById(R.id.title_back);
        backButton.setVisibility(View.INVISIBLE);
        passengerStateText = (TextView) findViewById(R.id.passenger_state);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // With swiping off, only code moves between the two pages. The offscreen limit of 1 keeps
        // the other page's fragment alive.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(1);

        passengerStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(backToMainOnExit) {
                    goToMain();
                }
                else if(GaoDeMapService.lastLocation == null) {
                    ToastUtil.show("正在定位中，请稍后再试");
                }
                else if(orderStatus.equals(bookedStatus)) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(OrderReceivingActivity.this) {

                        @Override
                        public void onConfirm() {
                            // When the send succeeds the label is disabled, which blocks a double
                            // tap until onAck re-enables it. When the send fails it stays enabled
                            // so the driver can retry.
                            passengerStateText.setEnabled(!sendServiceStatus(MessageProtocol.DriverServiceStatus.DRIVER_SERVICE_ARRIVED, arrivedAckType, true));
                        }
                    };

                    confirmDialog.setMessage("确认到达乘车点？");
                    confirmDialog.show();
                }
                else if(orderStatus.equals(servingStatus)) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(OrderReceivingActivity.this) {

                        @Override
                        public void onConfirm() {
                            passengerStateText.setEnabled(!sendServiceStatus(MessageProtocol.DriverServiceStatus.DRIVER_SERVICE_END, endAckType,true));
                        }
                    };

                    confirmDialog.setMessage("");
                    confirmDialog.show();
                }
                else if(orderStatus.equals(arrivedStatus)) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(OrderReceivingActivity.this) {

                        @Override
                        public void onConfirm() {
                            // Unlike the other two steps, this one leaves the label enabled while
                            // it waits for the ack.
                            sendServiceStatus(MessageProtocol.DriverServiceStatus.DRIVER_SERVICE_START, startAckType,true);
                        }
                    };

                    confirmDialog.setMessage("确认接到乘客？");
                    confirmDialog.show();
                }
            }
        });
    }

    /**
     * Sends the order id as a text frame, then uploads a busy location tagged with the given
     * service status.
     */
    private void uploadBusyStatus(MessageProtocol.DriverServiceStatus status) {
        sendText(passengerInfo.getOrderId());
        uploadLocation("uploadLocationType_Busy", status);
    }

    public void back(View view) {

    }

    /**
     * getItem and getCount read the fragments list, so the list must be filled before setAdapter
     * is called in onCreate.
     */
    FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    };

    public void showPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onOrderPay(MessageProtocol.OrderPayMessage message) {
        LogUtil.YJJOut("运送途中 乘客完成支付");
        paymentCompleted = true;
        uploadLocation("uploadLocationType_free", null);
        super.onOrderPay(message);
    }

    @Override
    public void onOrderAssign(MessageProtocol.OrderAssignMessage message) {

    }

    @Override
    public void onOrderCancel(MessageProtocol.OrderCancelMessage message) {
        LogUtil.YJJOut("Reason:" + message.getReason());
        uploadLocation("uploadLocationType_free", null);
        Intent intent = new Intent(this, OrderCancelActivity.class);
        intent.putExtra("passengerInfo", passengerInfo);
        intent.putExtra("Reason", message.getReason());
        intent.putExtra("postscript", message.getPostscript());
        startActivity(intent);
        showOrderNotice(message.getReason());
        closeActivity(false);
    }

    @Override
    public void onConnected() {
        ToastUtil.show("");
        passengerStateText.setEnabled(true);
        sendBroadcast(new Intent("start_order_action"));

        String msg = passengerStateText.getText().toString();
        if(msg.equals(getResources().getString(R.string.jiedao_passenger)) || msg.equals(bookedStateText)) {
            uploadBusyStatus(MessageProtocol.DriverServiceStatus.DRIVER_SERVICE_HEADING);
        }
        else {
            uploadBusyStatus(MessageProtocol.DriverServiceStatus.DRIVER_SERVICE_POSITION);
        }
    }

    /**
     * Switches to page 1 and routes from the last known location. While routeToPassenger is true
     * (BOOKED or ARRIVED) the target is the pickup point, otherwise it is the destination.
     */
    public void showNavigationRoute() {
        if(GaoDeMapService.lastLocation == null) {
            ToastUtil.show("请稍后，正在获取您的位置信息！");
        }
        else {
            viewPager.setCurrentItem(1);
            NaviLatLng startPoint = new NaviLatLng(GaoDeMapService.lastLocation.getLatitude(), GaoDeMapService.lastLocation.getLongitude());
            NaviLatLng endPoint;
            if(isRouteToPassenger()) {
                endPoint = new NaviLatLng(passengerInfo.getStartLatitude(), passengerInfo.getStartLongitude());
            }
            else  {
                endPoint = new NaviLatLng(passengerInfo.getEndLatitude(), passengerInfo.getEndLongitude());
            }
            navigationFragment.startRoute(startPoint, endPoint);
        }
    }

    public PassengerInfo getPassengerInfo() {
        return passengerInfo;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(backToMainOnExit) {
                goToMain();
            }
            else if(viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0);
                navigationFragment.stopNavigation();
            }
            else {
                ToastUtil.show("接单途中无法退出！");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onOrderCancelled(String orderId, boolean success) {
        uploadLocation("uploadLocationType_free", null);
        Intent intent = new Intent(this, OrderCancelActivity.class);
        intent.putExtra("passengerInfo", passengerInfo);
        intent.putExtra("Reason", "");
        intent.putExtra("postscript", "");
        startActivity(intent);
        closeActivity(false);
    }

    public void onSocketTimeout(String data, boolean show) {

    }

    public void onSocketError(String data, boolean show) {

    }

    public void onSocketClosed(String data, boolean show) {

    }

    /**
     * Builds an ORDER_SERVING message with the order id, status, current coordinates and driver
     * id. With needAck it asks for a server ack and uses type as the sequence, then schedules
     * ackTimeoutTask 2000 ms after a successful send. It returns false without sending when
     * passengerInfo or the location is missing, or when building or sending throws. Example:
     * confirming arrival sends status ARRIVED with sequence 1, and an ack with id 1 that arrives
     * within 2 s cancels the timeout.
     */
    protected boolean sendServiceStatus(MessageProtocol.DriverServiceStatus status, int type, boolean needAck) {
        boolean success = false;
        if(passengerInfo != null && GaoDeMapService.lastLocation != null) {
            try {
                MessageProtocol.OrderServiceMessage.Builder builder = MessageProtocol.OrderServiceMessage.newBuilder();
                builder.setCategory(MessageProtocol.MessageCategory.ORDER_MESSAGE);
                builder.setType(MessageProtocol.MessageType.ORDER_SERVING);
                builder.setOrderId(passengerInfo.getOrderId());
                builder.setStatus(status);
                builder.setLatitude(GaoDeMapService.lastLocation.getLatitude());
                builder.setDriverId(UserEntity.getInstance().getDriverId());
                if(needAck) {
                    builder.setQosLevel(MessageProtocol.QosLevel.SERVER_HANDLE_ACK);
                    builder.setSequence(type);
                }
                builder.setLongitude(GaoDeMapService.lastLocation.getLongitude());
                success = sendData(builder.build().toByteArray());
                if (success && needAck) {
                    handler.postDelayed(ackTimeoutTask, 2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogFileWriter.getInstance().writeLog("" + e.getMessage());
            }
        }
        return success;
    }

    /**
     * Runs only if no ack removed it within 2 s of a send that expected one. It shows a toast,
     * logs a disconnect event and reconnects the socket.
     */
    Runnable ackTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ToastUtil.show("连接服务器失败，正在为您重连");
            LogFileWriter.getInstance().recordEvent(OrderReceivingActivity.this, "Socket_Disconnect", "", "");
            reconnectSocket();
        }
    };

    @Override
    public void onAck(MessageProtocol.AckMessage message) {
        super.onAck(message);
        int code = message.getResultCode();
        LogUtil.YJJOut(message.getMessage() + "::" + code);
        // Any ack cancels the pending timeout, whatever its id or result code.
        handler.removeCallbacks(ackTimeoutTask);
        if(code == 0) {
            long type = message.getMessageId();
            // The arrival ack moves the order to ARRIVED, keeps reporting HEADING and re-enables
            // the label for the pickup confirmation.
            if(type == arrivedAckType) {
                uploadBusyStatus(MessageProtocol.DriverServiceStatus.DRIVER_SERVICE_HEADING);
                titleText.setText(waitingBoardingText);
                passengerStateText.setText(getResources().getString(R.string.jiedao_passenger));
                orderStatus = arrivedStatus;
                passengerStateText.setEnabled(true);
            }
            else if(type == startAckType) {
                uploadBusyStatus(MessageProtocol.DriverServiceStatus.DRIVER_SERVICE_POSITION);
                titleText.setText(servingTitleText);
                passengerStateText.setText(servingStateText);
                orderStatus = servingStatus;
                passengerStateText.setEnabled(true);
                orderFragment.showPassengerInfo();
                if(isNoEndPoint()) {
                    if(viewPager.getCurrentItem() == 1) {
                        viewPager.setCurrentItem(0);
                        navigationFragment.stopNavigation();
                    }
                    orderFragment.showCurrentLocationOnly();
                }
                else {
                    LatLonPoint endPoint = new LatLonPoint(passengerInfo.getEndLatitude(), passengerInfo.getEndLongitude());
                    LatLonPoint startPoint = new LatLonPoint(passengerInfo.getStartLatitude(), passengerInfo.getStartLongitude());
                    orderFragment.searchDriveRoute(startPoint, endPoint);
                    if(viewPager.getCurrentItem() == 1) {
                        showNavigationRoute();
                    }
                }
            }
            else if(type == endAckType) {
                // The collection screen opens only when payment has not already arrived. If the
                // trip is already paid, this branch does nothing.
                if(!paymentCompleted) {
                    uploadLocation("uploadLocationType_free", null);
                    passengerStateText.setEnabled(false);
                    Intent intent = new Intent(this, CollectionActivity.class);
                    intent.putExtra("passengerInfo", passengerInfo);
                    startActivity(intent);
                    closeActivity(false);
                }
            }
        }
        else if(code == 196624) {
            // the ack carries the payment details as JSON
            uploadLocation("uploadLocationType_free", null);
            paymentCompleted = true;
            // Any of orderAmount, payTime or payType that is missing from the data makes getString
            // throw. The catch then logs the event and returns to MainActivity instead of
            // OrderOverActivity.
            try {
                String data = message.getData();
                JSONObject object = new JSONObject(data);
                LogUtil.YJJOut(object.toString());
                Intent intent = new Intent(OrderReceivingActivity.this, OrderOverActivity.class);
                intent.putExtra("money", object.getString("orderAmount"));
                intent.putExtra("date", object.getString("payTime"));
                intent.putExtra("type", object.getString("payType"));
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                LogFileWriter.getInstance().recordEvent(OrderReceivingActivity.this, "AckMessage_Exception", "",e.getMessage());
                ToastUtil.show("");
                goToMain();
            }
        }
        else{
            // Any result code other than 0 and the payment code frees the driver, marks the trip
            // paid and returns to MainActivity.
            ErrorMessages.getMessage(code);
            uploadLocation("uploadLocationType_free", null);
            paymentCompleted = true;
            goToMain();
        }
    }

    /**
     * True while the driver is still going to or waiting at the pickup point, that is, in BOOKED
     * or ARRIVED.
     */
    public boolean isRouteToPassenger() {
        if (getOrderStatus().equals(bookedStatus) || getOrderStatus().equals(arrivedStatus)) {
            return true;
        }
        return false;
    }
}
