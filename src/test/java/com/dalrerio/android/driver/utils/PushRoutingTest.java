/*
 * Simulates tapping a push by building a UMessage whose "custom" field is a JSON string holding
 * messageType and id, then handing it to the dispatcher's notification click handler. One test
 * registers a recording callback and checks which types reach which method. The other registers
 * null and checks that the push is parked on MessageDispatcher and the welcome activity is
 * started. Both go through the EventDispatcher singleton, which each test sets up for itself by
 * registering.
 */
package com.dalrerio.android.driver.utils;

import com.dalrerio.android.driver.AppHost;
import com.dalrerio.android.driver.activity.WelcomeActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A tapped push reaches the registered screen's handler for its type; with no screen
 * registered it opens the app and is kept for the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    private final List<String> calls = new ArrayList<>();

    private void tap(String type, String id) throws Exception {
        // The custom payload is nested JSON serialised to a string, not a JSON object.
        UMessage push = new UMessage(new JSONObject().put("custom",
                new JSONObject().put("messageType", type).put("id", id).toString()));
        EventDispatcher.getNotificationClickHandler().dealWithCustomAction(RuntimeEnvironment.getApplication(), push);
    }

    @Test
    public void eachPushTypeReachesItsHandler() throws Exception {
        EventDispatcher.getInstance().register(new EventDispatcher.OrderCallback() {
            @Override
            public void onReservationReady(String orderId, boolean isFromHome) {
                // Only this handler records isFromHome, and the assertion expects true for a
                // tapped push.
                calls.add("ready " + orderId + " " + isFromHome);
            }

            @Override
            public void onReservationStart(String orderId, boolean isFromHome) {
                calls.add("start " + orderId);
            }

            @Override
            public void onPaymentResult(String orderId, boolean isFromHome) {
                calls.add("paid " + orderId);
            }

            @Override
            public void onOrderCancelled(String orderId, boolean isFromHome) {
                calls.add("cancelled " + orderId);
            }

            @Override
            public void onWithdrawNotice(String noticeId, boolean isFromHome) {
                calls.add("withdraw " + noticeId);
            }

            @Override
            public void onMessagePush(String messageId, boolean isFromHome) {
                calls.add("message " + messageId);
            }
        });
        tap("ORDER_RESERVATION_READY", "o1");
        tap("ORDER_RESERVATION_START", "o2");
        tap("ORDER_PAY_RESULT", "o3");
        tap("ORDER_CANCEL", "o4");
        tap("ACCOUNT_WITHDRAW", "n5");
        tap("NOTIFY_MESSAGE", "m6");
        // Neither this type nor the unknown one produces a call: the expected list stops at
        // "message m6".
        tap("ORDER_BID_SUCCESS", "o7");
        tap("NO_SUCH_TYPE", "o8");
        assertEquals(List.of("ready o1 true", "start o2", "paid o3", "cancelled o4", "withdraw n5", "message m6"), calls);
    }

    @Test
    public void withNoScreenThePushOpensTheAppAndIsKept() throws Exception {
        // Registering null leaves no screen to receive the push.
        EventDispatcher.getInstance().register(null);
        tap("ORDER_PAY_RESULT", "o9");
        assertEquals(WelcomeActivity.class.getName(), AppHost.started());
        assertEquals("ORDER_PAY_RESULT", MessageDispatcher.lastAction);
        assertEquals("o9", MessageDispatcher.lastId);
    }
}
