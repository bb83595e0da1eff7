/*
 * Feeds messages straight into MessageHandler on the main looper and records each listener call as
 * a string, so the routing can be checked in order. A message with what 0 carries a serialized
 * protobuf frame, routed by its category and type. Negative what values carry connection events,
 * with arg1 as the error code. A frame of type ORDER_SERVING, or bytes that don't parse, produce
 * no call.
 */
package com.dalrerio.android.driver.protobuf;

import android.os.Looper;
import android.os.Message;

import com.dalrerio.android.driver.protobuf.MessageProtocol.MessageCategory;
import com.dalrerio.android.driver.protobuf.MessageProtocol.MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each frame the socket hands on reaches the listener method for its category and type.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

    /**
     * Shared by the listener and the assertions; JUnit builds a new test instance for each test,
     * so each starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each listener method appends one string naming the call and the fields the test sets, so the
     * whole order of calls compares as one list.
     */
    private final MessageHandler handler = new MessageHandler(new MessageListener() {
        @Override
        public void onConnecting() {
            calls.add("connecting");
        }

        @Override
        public void onConnected() {
            calls.add("up");
        }

        @Override
        public void onOrderBidResult(MessageProtocol.OrderBidResultMessage message) {
            calls.add("bid " + message.getSuccess() + " " + message.getResultMessage());
        }

        @Override
        public void onOrderAssign(MessageProtocol.OrderAssignMessage message) {
            calls.add("assign " + message.getOrderId());
        }

        @Override
        public void onOrderCancel(MessageProtocol.OrderCancelMessage message) {
            calls.add("cancel " + message.getReason());
        }

        @Override
        public void onOrderPay(MessageProtocol.OrderPayMessage message) {
            calls.add("pay " + message.getPayType());
        }

        @Override
        public void onError(Exception e, int errorCode) {
            calls.add("error " + errorCode);
        }

        @Override
        public void onAck(MessageProtocol.AckMessage message) {
            calls.add("ack " + message.getMessageId());
        }
    });

    /**
     * Sends the message to the handler, then idles the main looper so it is handled before the
     * next line runs.
     */
    private void deliver(int what, int arg1, Object obj) {
        Message.obtain(handler, what, arg1, 0, obj).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A frame travels as what 0 with the bytes as obj.
     */
    private void frame(byte[] bytes) {
        deliver(0, 0, bytes);
    }

    @Test
    public void framesAndConnectionEventsReachTheirListenerMethods() {
        MessageCategory order = MessageCategory.ORDER_MESSAGE;
        frame(MessageProtocol.AckMessage.newBuilder().setCategory(MessageCategory.ACK_MESSAGE)
                .setMessageId(2).build().toByteArray());
        frame(MessageProtocol.OrderAssignMessage.newBuilder().setCategory(order).setType(MessageType.ORDER_ASSIGN)
                .setOrderId("o1").build().toByteArray());
        frame(MessageProtocol.OrderBidResultMessage.newBuilder().setCategory(order).setType(MessageType.ORDER_BID_RESULT)
                .setSuccess(false).setResultMessage("已被抢").build().toByteArray());
        frame(MessageProtocol.OrderCancelMessage.newBuilder().setCategory(order).setType(MessageType.ORDER_PASSENGER_CANCEL)
                .setReason("不去了").build().toByteArray());
        // Both the passenger-cancel and the canceled types reach onOrderCancel, told apart here
        // only by their reasons.
        frame(MessageProtocol.OrderCancelMessage.newBuilder().setCategory(order).setType(MessageType.ORDER_CANCELED)
                .setReason("超时").build().toByteArray());
        frame(MessageProtocol.OrderPayMessage.newBuilder().setCategory(order).setType(MessageType.ORDER_PAY)
                .setPayType("ONLINE").build().toByteArray());
        // What -12 reaches onConnecting, -11 onConnected and -10 onError with arg1 as the code, so
        // 3409 is recorded as error 3409.
        deliver(-12, 0, null);
        deliver(-11, 0, null);
        deliver(-10, 3409, null);

        assertEquals(List.of("ack 2", "assign o1", "bid false 已被抢", "cancel 不去了", "cancel 超时", "pay ONLINE",
                "connecting", "up", "error 3409"), calls);
    }

    @Test
    public void framesOfOtherTypesAndBrokenBytesAreDropped() {
        frame(MessageProtocol.OrderServiceMessage.newBuilder().setCategory(MessageCategory.ORDER_MESSAGE)
                .setType(MessageType.ORDER_SERVING).build().toByteArray());
        // Bytes that don't parse as a message are dropped without even an onError call.
        frame(new byte[]{(byte) 0xff, 0x01, 0x02});
        assertEquals(List.of(), calls);
    }
}
