/*
 * Displays one trip order, passed in as JSON text together with a status label, and offers the
 * actions that fit that status. showOrderDetail parses the order into orderJson and chooses
 * layouts and texts by status first, then by order type; the click handlers read orderJson
 * afterwards. Actions that need the socket service first build passengerInfo. They then either
 * open the next page at once, or store nextAction and reconnect so that onConnected completes the
 * jump. Opening the receiving or collection page also finishes OrderListActivity and closes this
 * screen.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.AppManager;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.DateUtils;
import com.dalrerio.android.driver.utils.ImageUtils;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.NetworkUtils;
import com.dalrerio.android.driver.utils.PassengerInfo;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.CircleImageView;
import com.dalrerio.android.driver.widget.RatingBar;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class OrderListdetailActivity extends SocketBaseActivity {
    /**
     * Status label from the intent. It is compared by exact string equality throughout, so a label
     * not matched in showOrderDetail or the accept handler gets no status-specific view or action.
     */
    String orderStatus;

    TextView originText;
    TextView passengerNameText;
    TextView payTypeText;
    TextView vipLevelText;

    TextView payTimeText;
    TextView acceptTimeText;

    TextView contentText;
    TextView yuanText;

    TextView destinationText;
    CircleImageView userIcon;

    TextView acceptHintText;

    TextView noIncomeText;

    TextView amountText;
    RatingBar ratingBar;

    Button acceptButton;
    ImageView statusIcon;
    ImageView callButton;
    LinearLayout statusLayout;

    LinearLayout payLayout;

    LinearLayout unpaidLayout;
    LinearLayout orderStatusLayout;

    LinearLayout reservationLayout;

    Button onlinePayButton;
    Button cashPayButton;

    // JSON format order details
    JSONObject orderJson;

    //value determine which page was called after connection build.
    int nextAction;

    // one hour in milliseconds
    long reservationWindowMillis = 3600000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_listdetail);
        // initViews has to run first because showOrderDetail writes into the view fields that
        // initViews looks up.
        initViews();
        // show order detail
        Bundle extras = getIntent().getExtras();
        // The extra "data" carries the order as JSON text, and "content" carries the status label
        // that all later branching compares against.
        String order = extras.getString("data");
        orderStatus = extras.getString("content");
        showOrderDetail(order);
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("行程详情");
        userIcon = (CircleImageView) findViewById(R.id.user_icon);
        acceptHintText = (TextView) findViewById(R.id.jiedan_textview);
        acceptTimeText = (TextView) findViewById(R.id.jiedan_time);
        payTimeText = (TextView) findViewById(R.id.pay_time);
        noIncomeText = (TextView) findViewById(R.id.wushouyi_text);
        originText = (TextView) findViewById(R.id.shifadi);
        passengerNameText = (TextView) findViewById(R.id.name);
        payTypeText = (TextView) findViewById(R.id.pay_type);
        vipLevelText = (TextView) findViewById(R.id.vip_level);
        contentText = (TextView) findViewById(R.id.con);
        yuanText = (TextView) findViewById(R.id.yuan);
        destinationText = (TextView) findViewById(R.id.mudidi);
        reservationLayout = (LinearLayout) findViewById(R.id.yuyue_layout);
        amountText = (TextView) findViewById(R.id.monry);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // The rating bar is display only on this screen.
        ratingBar.setmClickable(false);
        callButton = (ImageView) findViewById(R.id.call_user);
        statusIcon = (ImageView) findViewById(R.id.statu_icon);
        statusLayout = (LinearLayout) findViewById(R.id.status);
        payLayout = (LinearLayout) findViewById(R.id.pay_layout);
        unpaidLayout = (LinearLayout) findViewById(R.id.daizhifu_layout);
        orderStatusLayout = (LinearLayout) findViewById(R.id.order_status);
        acceptButton = (Button) findViewById(R.id.jiechengke);
        onlinePayButton = (Button) findViewById(R.id.net_fukuan);
        cashPayButton = (Button) findViewById(R.id.money_fukuan);

        onlinePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // passengerInfo is built before the connection check, so it is ready when
                // onConnected opens the page later.
                buildPassengerInfo();
                if (isServiceConnected()) {
                    openCollectionPage();
                } else {
                    // The choice is remembered as 2, and onConnected opens the collection page
                    // once the callback arrives.
                    nextAction = 2;
                    reconnectSocket();
                }
            }
        });
        cashPayButton.setOnClickListener(new View.OnClickListener() {//点击现金付款
            @Override
            public void onClick(View view) {
                // Cash payment needs only the network, not the socket. It posts the orderId to
                // completePayment and closes the screen when resultCode is 0.
                if (!NetworkUtils.isNetworkAvailable(OrderListdetailActivity.this)) {
                    ToastUtil.show("网络不可用，请检查网络状态!");
                } else {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("orderId", orderJson.getString("orderId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new JsonRequest(ServerUrls.getBaseUrl() + "/api/order/completePayment", params, new JsonCallback() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // A non-zero resultCode tells the failure and leaves this screen
                                // open.
                                if (jsonObject.getInt("resultCode") == 0) {
                                    ToastUtil.show("支付成功");
                                    finish();
                                } else {
                                    ToastUtil.show("支付失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.show("支付失败");
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            ToastUtil.show("支付失败");
                        }
                    });
                }
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {//点击接成客按钮
            @Override
            public void onClick(View view) {
                // passengerInfo is rebuilt on every tap so the next page gets data from the
                // current orderJson. For statuses other than the two checked below, the tap does
                // nothing further.
                buildPassengerInfo();
                // 订单即将开始 goes straight to the receiving page. 接单成功 first posts the order to
                // antedateOrder and only continues when resultCode is 0. A non-zero code or a
                // failed request leaves the screen as it is.
                if (orderStatus.equals("订单即将开始")) {
                    if (isServiceConnected()) {
                        openReceivingPage();
                    } else {
                        nextAction = 1;
                        reconnectSocket();
                    }
                } else if (orderStatus.equals("接单成功")) {
                    JSONObject params = new JSONObject();
                    try {
                        // The order id is read from the passengerInfo built at the top of this
                        // handler.
                        params.put("orderId", passengerInfo.getOrderId());
                        new JsonRequest(ServerUrls.getBaseUrl() + "/api/order/antedateOrder", params, new JsonCallback() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                try {
                                    if (jsonObject.getInt("resultCode") == 0) {
                                        if (isServiceConnected()) {
                                            openReceivingPage();
                                        } else {
                                            nextAction = 1;
                                            reconnectSocket();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(String error) {

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // Android allows only when the app holds the call-phone permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + orderJson.getString("passengerMobile")));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies names, ids, addresses, coordinates and tip fee from orderJson into a new
     * PassengerInfo, using the not_end_point string when destinationAddress is empty. On any
     * missing or mistyped key the exception is logged and passengerInfo keeps whatever it held
     * before.
     */
    private void buildPassengerInfo() {
        try {
            JSONObject origin = orderJson.getJSONObject("originLocation");
            JSONObject destination = orderJson.getJSONObject("destinationLocation");
            String destinationAddress = orderJson.getString("destinationAddress");
            if (destinationAddress == null || TextUtils.isEmpty(destinationAddress)) {
                destinationAddress = getResources().getString(R.string.not_end_point);
            }
            passengerInfo = new PassengerInfo(orderJson.getString("passengerName"), orderJson.getString("passengerId"), orderJson.getString("passengerMobile"), orderJson.getString("originAddress"), destinationAddress,
                    origin.getDouble("longitude"), origin.getDouble("latitude"), destination.getDouble("longitude"), destination.getDouble("latitude"), 1,
                    orderJson.getString("orderId"), "无距离信息", orderJson.getInt("tipFee"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        super.onConnected();
        setServiceFlag(true);
        sendBroadcast(new Intent("start_order_action"));
        // nextAction 1 opens the receiving page and 2 opens the collection page. 0, the field's
        // initial value, opens nothing, so a connection not started by one of the buttons only
        // updates the flag and sends the broadcast.
        if (nextAction == 1) {
            openReceivingPage();
        } else if (nextAction == 2) {
            openCollectionPage();
        }
    }

    @Override
    public void onError(Exception exception, int code) {
        super.onError(exception, code);
    }

    private void openReceivingPage() {
        // Finishing the order list first keeps it out of the back stack behind the trip pages.
        AppManager.getAppManager().finishActivity(OrderListActivity.class);
        // sendOrderServing runs before the receiving page starts, and the intent marks the trip
        // type as BOOKED.
        sendOrderServing();
        Intent receiving = new Intent(OrderListdetailActivity.this, OrderReceivingActivity.class);
        receiving.putExtra("passengerInfo", passengerInfo);
        receiving.putExtra("type", "BOOKED");
        startActivity(receiving);
        closeActivity(false);
    }

    private void openCollectionPage() {
        AppManager.getAppManager().finishActivity(OrderListActivity.class);
        Intent collect = new Intent(OrderListdetailActivity.this, CollectionActivity.class);
        collect.putExtra("passengerInfo", passengerInfo);
        startActivity(collect);
        closeActivity(false);
    }

    public void back(View view) {
        finish();
    }

    /**
     * getString throws on a missing key, so one absent field jumps to the catch. The failure toast
     * is shown and any views not yet set keep their layout defaults.
     */
    private void showOrderDetail(String orderData) {
        try {
            orderJson = new JSONObject(orderData);
            originText.setText(orderJson.getString("originAddress"));
            passengerNameText.setText(orderJson.getString("passengerName"));
            acceptTimeText.setText(orderJson.getString("createdDate"));
            payTimeText.setText(orderJson.getString("payTime"));
            String destination = orderJson.getString("destinationAddress");
            if (destination == null || TextUtils.isEmpty(destination)) {
                destination = getResources().getString(R.string.not_end_point);
            }
            destinationText.setText(destination);
            // The avatar URL is the passenger icon base URL followed by a slash and the
            // passengerId.
            ImageUtils.loadAvatar(ServerUrls.getPassengerIconUrl() + "/" + orderJson.getString("passengerId"), userIcon);
            String cost = orderJson.getString("orderTotalAmount");
            // Reservation orders get a different caption for the time. The time itself is replaced
            // further down for reservations in an active status.
            if (orderJson.getString("orderType").equals("RESERVATION")) {
                acceptHintText.setText("预约时间：");
            }

            // Payment statuses are checked before order type. A reservation labelled 待支付, 已支付 or
            // 现金收款 therefore never reaches the reservation branch below.
            if (orderStatus.equals("待支付")) {
                orderStatusLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                contentText.setText("已送达乘客，尚未收款");
                statusIcon.setVisibility(View.GONE);
                unpaidLayout.setVisibility(View.VISIBLE);
            } else if (orderStatus.equals("已支付")) {
                payLayout.setVisibility(View.VISIBLE);
                String orderMethod = orderJson.getString("payProvider");
                // Only WXPAY and ALIPAY get a label; any other provider leaves payTypeText
                // unchanged.
                if (orderMethod.equals("WXPAY")) {
                    payTypeText.setText("微信支付");
                } else if (orderMethod.equals("ALIPAY")) {
                    payTypeText.setText("支付宝支付");
                }
                amountText.setText(cost);
            } else if (orderStatus.equals("现金收款")) {
                payLayout.setVisibility(View.VISIBLE);
                // Cash collection shows no amount, so both the amount and its unit are hidden.
                yuanText.setVisibility(View.GONE);
                amountText.setVisibility(View.GONE);
                payTypeText.setText("现金收款");
            } else if (orderJson.getString("orderType").equals("RESERVATION")) {
                String dateStr = orderJson.getString("reservationTime");
                // The reservation time is parsed to epoch milliseconds for the countdown, while
                // the raw text is shown first as a fallback.
                long time = DateUtils.parseTime(dateStr, "yyyy-MM-dd HH:mm:ss");
                acceptTimeText.setText(dateStr);
                statusLayout.setVisibility(View.GONE);
                callButton.setVisibility(View.VISIBLE);
                reservationLayout.setVisibility(View.VISIBLE);
                // Only these two statuses keep the accept and call buttons; every other
                // reservation status hides both.
                if (orderStatus.equals("接单成功") || orderStatus.equals("订单即将开始")) {

                    if (DateUtils.isToday(dateStr)) {
                        // timePast is the reservation time minus now, in milliseconds; a positive
                        // value means the trip is still ahead.
                        long timePast = time - System.currentTimeMillis();
                        if (timePast > reservationWindowMillis) {
                            // More than an hour ahead, for example 5,400,000 ms, shows the clock
                            // time with a 今天 prefix.
                            acceptTimeText.setText("今天" + DateUtils.formatTime(time, "HH时mm分"));
                        } else if (timePast <= reservationWindowMillis && timePast > 0) {
                            // Within the hour, the minutes left are shown. The division is done on
                            // longs, so it already truncates. For example, 1,530,000 / 60,000
                            // gives 25.
                            acceptTimeText.setText("剩余" + (int) Math.floor(timePast / (1000 * 60)) + "分钟");
                        } else if (timePast < 0) {
                            // Late by 3 minutes gives -180,000 / 60,000 = -3, shown as 3. Late by
                            // less than a minute, such as -30,000, truncates to 0, which is
                            // changed to -1 so the text reads 1. A timePast of exactly 0 matches
                            // no branch and leaves the raw reservationTime text.
                            int minutesLate = (int) Math.floor(timePast / (1000 * 60));
                            // the leading minus sign is stripped below
                            String minutes = "" + (minutesLate == 0 ? -1 : minutesLate);
                            acceptTimeText.setText("已超过" + minutes.substring(1) + "分钟");
                        }
                    } else {
                        // Any date that DateUtils.isToday rejects is shown with the 明天 prefix and
                        // its clock time.
                        acceptTimeText.setText("明天" + DateUtils.formatTime(time, "HH时mm分"));
                    }
                } else {
                    acceptButton.setVisibility(View.GONE);
                    callButton.setVisibility(View.GONE);
                    // Cancelled, timed-out and 不可支付 orders show the status panel instead of the
                    // income line. Only the cancelled case replaces the label with the reason.
                    if (orderStatus.equals("订单取消") || orderStatus.equals("超时订单") || orderStatus.equals("不可支付")) {
                        orderStatusLayout.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.GONE);
                        noIncomeText.setVisibility(View.GONE);
                        if (orderStatus.equals("订单取消")) {
                            // optString returns "" for a missing key and the text "null" for a
                            // JSON null; both become empty. A postscript, when present, goes on
                            // its own line under the reason.
                            String reason = orderJson.optString("cancelReason");
                            String subreason = orderJson.optString("cancelPostscript");
                            reason = (reason == null || reason.equals("null")) ? "" : reason;
                            subreason = (subreason == null || subreason.equals("null")) ? "" : ("\n" + subreason);
                            contentText.setText(reason + subreason);
                        } else {
                            contentText.setText(orderStatus);
                        }
                    }
                }
            } else if (orderJson.getString("orderType").equals("REALTIME")) {
                // Real-time orders that matched no earlier status show the status label, which is
                // replaced by the cancel reason when the order was cancelled.
                orderStatusLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                contentText.setText(orderStatus);
                if (orderStatus.equals("订单取消")) {
                    String reason = orderJson.optString("cancelReason");
                    String subreason = orderJson.optString("cancelPostscript");
                    reason = (reason == null || reason.equals("null")) ? "" : reason;
                    subreason = (subreason == null || subreason.equals("null")) ? "" : ("\n" + subreason);
                    contentText.setText(reason + subreason);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            ToastUtil.show("获取数据失败");
        }
    }
}
