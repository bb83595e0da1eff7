/*
 * Collects the fare for the order in the passengerInfo extra over the socket connection.
 * startCollection sends a pay request with the entered amount and shows a dialog asking whether to
 * wait for the passenger. cashCollection records a cash payment instead. Each message carries a
 * messageId of stateFinished or stateWaitingPay, and onAck uses it to tell which request the
 * server acknowledged. The back button, the back key, the dialog's other choice and a finished
 * payment all return to MainActivity through closeActivity(false).
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.IdcardUtils;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.protobuf.MessageProtocol;
import com.dalrerio.android.driver.utils.DateUtils;
import com.dalrerio.android.driver.utils.ErrorMessages;
import com.dalrerio.android.driver.utils.PassengerInfo;
import com.jalretor.dialog.MaterialDialog;

/*
收款Activity*/
public class CollectionActivity extends SocketBaseActivity {
    EditText moneyEdit;
    Button requestPayButton;
    TextView tipView;
    /**
     * Message ids that tag outgoing pay messages so onAck can match each acknowledgement: 1 for a
     * cash payment, 2 for a pay request.
     */
    final int stateFinished = 1;
    final int stateWaitingPay = 2;
    MaterialDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        // passengerInfo is inherited. It must be set here, before the tip check below and before
        // either collection method reads its order id.
        passengerInfo = (PassengerInfo) getIntent().getExtras().getParcelable("passengerInfo");

        initViews();
        if(passengerInfo.getTip() > 0) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("小费:"+passengerInfo.getTip()+"元");
        }

        confirmDialog = new MaterialDialog(this, "提示", "需要等待乘客付款成功吗？");
        confirmDialog.setPositiveButton("等待");
        confirmDialog.setNegativeButton("去听单", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                startActivity(new Intent(CollectionActivity.this, MainActivity.class));
                closeActivity(false);
            }
        });
    }

    @Override
    public void onOrderAssign(MessageProtocol.OrderAssignMessage message) {
        LogUtil.YJJOut("父类：收到订单");
        // An order assignment arriving while this screen is open is answered with
        // sendOrderBid(false).
        sendOrderBid(false);
    }

    @Override
    public void onOrderCancel(MessageProtocol.OrderCancelMessage message) {
        LogUtil.YJJOut("乘客取消了订单"+message.getOrderId());
    }

    @Override
    public void onOrderPay(MessageProtocol.OrderPayMessage message) {
        // The wait dialog is dismissed before the inherited handler processes the payment.
        if(confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        super.onOrderPay(message);
    }

    @Override
    protected void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("收款");

        // 显示输入的金额
        moneyEdit = (EditText) findViewById(R.id.money_edit);
        requestPayButton = (Button) findViewById(R.id.requestPay);
        // 显示小费的TextView
        tipView = (TextView) findViewById(R.id.tip);
    }

    public void back(View view) {
        startActivity(new Intent(CollectionActivity.this, MainActivity.class));
        closeActivity(false);
    }

    /*
    启动收款*/
    public void startCollection(View view) {
        String money = moneyEdit.getText().toString();
        if(TextUtils.isEmpty(money)) {
            ToastUtil.show("请输入金额");
        } else if(!IdcardUtils.isMoney(money)) {
            ToastUtil.show("金额不合法");
        } else {
            // The amount field is locked once a request is sent. It is unlocked again only when
            // the ack reports a nonzero result code.
            moneyEdit.setEnabled(false);
            // The entered text reaches Float.parseFloat only after the empty and isMoney checks
            // above; for example "25.5" is sent as 25.5.
            MessageProtocol.OrderPayRequestMessage message = MessageProtocol.OrderPayRequestMessage
                    .newBuilder()
                    .setCategory(MessageProtocol.MessageCategory.ORDER_MESSAGE)
                    .setType(MessageProtocol.MessageType.ORDER_PAY_REQUEST)
                    .setDriverId(UserEntity.getInstance().getDriverId())
                    .setOrderId(passengerInfo.getOrderId())
                    .setAmount(Float.parseFloat(money))
                    .setMessageId(stateWaitingPay)
                    .setQosLevel(MessageProtocol.QosLevel.SERVER_HANDLE_ACK)
                    .build();
            sendData(message.toByteArray());
            confirmDialog.show();
        }
    }

    /*
    触发现金收款*/
    public void cashCollection(View view) {
        // A cash payment carries no amount. payTime is the current time formatted as yyyy-MM-dd
        // HH:mm:ss.
        MessageProtocol.OrderPayMessage message = MessageProtocol.OrderPayMessage
                .newBuilder()
                .setCategory(MessageProtocol.MessageCategory.ORDER_MESSAGE)
                .setType(MessageProtocol.MessageType.ORDER_PAY)
                .setDriverId(UserEntity.getInstance().getDriverId())
                .setOrderId(passengerInfo.getOrderId())
                .setMessageId(stateFinished)
                .setQosLevel(MessageProtocol.QosLevel.SERVER_HANDLE_ACK)
                .setPayType("CASH")
                .setPayTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"))
                .build();
        sendData(message.toByteArray());
    }

    /*
    返回键监听*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the back button: it opens MainActivity instead of finishing
        // into the previous screen. It returns true so the default handling is skipped.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(CollectionActivity.this, MainActivity.class));
            closeActivity(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAck(MessageProtocol.AckMessage message) {
        super.onAck(message);
        int code = message.getResultCode();
        // With code 0 the messageId decides the outcome. stateFinished means the payment is done
        // and the screen closes. stateWaitingPay means the pay request went through, so the button
        // is locked with a waiting label.
        if(code == 0) { // 成功
            long state = message.getMessageId();
            if(state == stateFinished) { // 收款完成
                startActivity(new Intent(CollectionActivity.this, MainActivity.class));
                closeActivity(false);
            } else if(state == stateWaitingPay) { // 等待乘客支付
                requestPayButton.setText("请等待乘客付款");
                requestPayButton.setEnabled(false);
            }
        } else {
            ErrorMessages.getMessage(code);
            moneyEdit.setEnabled(true);
        }
    }
}
