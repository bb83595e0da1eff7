/*
 * Fills one order-list row from a JSON order with the call time, origin, destination, a coloured
 * status label, an amount and a pay button. setConnect must be called before setData, because
 * setData reads the flag once to decide whether the pay button shows. Tapping the row opens
 * OrderListdetailActivity with the raw JSON and the label. The pay button builds a PassengerInfo
 * from the order and opens CollectionActivity. getStatus returns the displayed label, not the raw
 * status code.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.activity.CollectionActivity;
import com.dalrerio.android.driver.activity.OrderListdetailActivity;
import com.dalrerio.android.driver.utils.PassengerInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表中的一项
 *
 */
public class OrderItem extends RelativeLayout {

    public OrderItem(Context context) {
        this(context, null);
    }

    public OrderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    /**
     * Defaults to false, so without setConnect the pay button never appears.
     */
    boolean connected;

    /**
     * 用于设置连接状态，如果当前没有网络连接，则不显示待付款按钮
     */
    public void setConnect(boolean connect) {
        this.connected = connect;
    }

    Context context;

    View root;

    TextView date;
    TextView time;

    TextView money;
    TextView moneyState;

    TextView destination;
    TextView origin;

    Button payButton;

    /**
     * 初始化控件
     * @param context
     */
    private void initViews(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.orderlist_item,
                this);
        date = (TextView) root.findViewById(R.id.date);
        time = (TextView) root.findViewById(R.id.time);

        money = (TextView) root.findViewById(R.id.money);
        moneyState = (TextView) root.findViewById(R.id.money_state);

        destination = (TextView) root.findViewById(R.id.mudidi);
        origin = (TextView) root.findViewById(R.id.chufadi);

        payButton = (Button) root.findViewById(R.id.faqishoukuan);
    }

    /**
     * 显示所有的数据
     * @param data
     */
    public void setData(final JSONObject data) {
        try {
            // Both date and time show the same full callTime string.
            date.setText(data.getString("callTime"));
            time.setText(data.getString("callTime"));

            origin.setText(data.getString("originAddress"));

            // An empty destination address is replaced by the not_end_point string.
            String end = data.getString("destinationAddress");
            if(end == null || TextUtils.isEmpty(end)){
                end = getResources().getString(R.string.not_end_point);
            }
            destination.setText(end);

            // state, amount and color hold the defaults used when no branch changes them, so an
            // unknown status shows an empty label in the default colour with no amount.
            String status = data.getString("status");
            String state = "";
            String amount = "";
            String color = "#2772cf";

            // The button is hidden first, so it shows only for a completed order that is still
            // waiting for payment while connected.
            payButton.setVisibility(GONE);

            if (status.equals("WAITING")) {
                state = "待抢单";
            } else if (status.equals("PROCESSING")) {
                state = "抢单中";
            } else if (status.equals("BOOKED")) {
                state = "接单成功";
            } else if (status.equals("SERVING")) {
                state = "服务中";
            } else if (status.equals("CANCELED")) {
                state = "订单取消";
            } else if (status.equals("COMPLETED")) {
                String payStatus = data.getString("payStatus");
                if (payStatus.equals("WAITING")) {
                    state = "待支付";
                    if (this.connected) {
                        payButton.setVisibility(View.VISIBLE);
                    }
                } else if (payStatus.equals("SUCCESS")) {
                    // For example, payType ONLINE with orderTotalAmount 25 shows "已支付" in #727272
                    // and "￥25". Any other payType clears the amount and shows the cash label
                    // instead.
                    state = "已支付";
                    color = "#727272";
                    String payType = data.getString("payType");
                    amount = "￥" + data.getString("orderTotalAmount");
                    if (!payType.equals("ONLINE")) {
                        amount = "";
                        state = "现金收款";
                    }

                } else if (payStatus.equals("UNAVAILABLE")) {
                    state = "不可支付";
                } else {
                    // Any payStatus not matched above falls through to the failure label.
                    state = "支付失败";
                }
            } else if (status.equals("TIMEOUT")) {
                state = "超时订单";
            } else if (status.equals("READY")) {
                state = "订单即将开始";
            }

            moneyState.setText(state);
            moneyState.setTextColor(Color.parseColor(color));

            money.setText(amount);

            // Copied to a final local so that both anonymous listeners can capture it.
            final String finalState = state;
            // A JSONException anywhere above skips these listener updates, so the row keeps the
            // listeners from its previous setData call, if there was one.
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OrderListdetailActivity.class);
                    intent.putExtra("data", data.toString());
                    intent.putExtra("content", finalState);
                    context.startActivity(intent);
                }
            });

            payButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // These keys are read only when the button is tapped; a missing key is
                        // printed and no activity starts.
                        JSONObject originLocation = data.getJSONObject("originLocation");
                        JSONObject destinationLocation = data.getJSONObject("destinationLocation");

                        PassengerInfo info = new PassengerInfo(data.getString("passengerName"),
                                data.getString("passengerId"),
                                data.getString("passengerMobile"),
                                data.getString("originAddress"),
                                data.getString("destinationAddress"),
                                originLocation.getDouble("longitude"),
                                originLocation.getDouble("latitude"),
                                destinationLocation.getDouble("longitude"),
                                destinationLocation.getDouble("latitude"),
                                1,
                                data.getString("orderId"),
                                "无距离信息",
                                data.getInt("tipFee"));

                        Intent intent = new Intent(context, CollectionActivity.class);
                        intent.putExtra("passengerInfo", info);
                        intent.putExtra("content", finalState);
                        context.startActivity(intent);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shown label, such as "待支付", so callers must compare against those labels rather
     * than the JSON status codes.
     */
    public String getStatus() {
        return this.moneyState.getText().toString();
    }

}
