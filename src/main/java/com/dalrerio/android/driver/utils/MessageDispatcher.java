/*
 * Routes push messages to app code. dispatchMessage parses a JSON message, reads its messageType
 * and id, and calls the matching OrderCallback method. When no callback is given, it launches the
 * welcome screen with the type and id as extras and stores them in static fields for later
 * readers. Unknown types and malformed messages are dropped without any action.
 */
package com.dalrerio.android.driver.utils;

import android.content.Context;
import android.content.Intent;

import com.vellavex.utilslibrary.utils.LogUtil;
import com.dalrerio.android.driver.activity.WelcomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher {

    /**
     * Set only when a message is routed to the welcome screen, not when a callback handles it.
     */
    public static String lastAction;
    public static String lastId;

    private static void launchWelcome(Context context, String action, String id) {
        lastAction = action;
        lastId = id;
        Intent intent = new Intent(context, WelcomeActivity.class);
        LogUtil.YJJOut(lastAction + ":::::" + lastId);
        // NEW_TASK lets this start from a context that is not an activity, such as a push
        // receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", lastAction);
        intent.putExtra("id", lastId);
        context.startActivity(intent);
    }

    /**
     * 生成推送相应
     */
    public static void dispatchMessage(Context context, String message, EventDispatcher.OrderCallback callback) {
        // Treats the message as coming from home by passing isFromHome as true.
        dispatchMessage(context, message, callback, true);
    }

    /**
     * isFromHome is passed through unchanged to whichever callback method runs.
     */
    public static void dispatchMessage(Context context, String message, EventDispatcher.OrderCallback callback, boolean isFromHome) {
        try {
            // Both "messageType" and "id" are required; if either is missing, getString throws,
            // the error is printed and nothing is dispatched.
            JSONObject messageJsonObject = new JSONObject(message);
            String messageType = messageJsonObject.getString("messageType");
            // The "id" value is passed on as-is for every type, including withdraw and notify
            // messages.
            String orderId = messageJsonObject.getString("id");


            // Type names are compared case-sensitively; a type that matches none of the branches
            // does nothing.
            if (messageType.equals("ORDER_PLACE_SUCCESS")) {
                if (callback != null) {
                    callback.onOrderPlaceSuccess(orderId, isFromHome);
                } else {
                    launchWelcome(context, messageType, orderId);
                }
            } else if (messageType.equals("ORDER_PLACE_TIMEOUT")) {
                if (callback != null) {
                    callback.onOrderPlaceTimeout(orderId, isFromHome);
                } else {
                    launchWelcome(context, messageType, orderId);
                }
            } else if (messageType.equals("ORDER_PAY_REQUEST")) {
                if (callback != null) {
                    callback.onOrderPayRequest(orderId, isFromHome);
                } else {
                    launchWelcome(context, messageType, orderId);
                }
            } else if (messageType.equals("ORDER_RESERVATION_READY")) {
                if (callback != null) {
                    callback.onReservationReady(orderId, isFromHome);
                } else {
                    launchWelcome(context, messageType, orderId);
                }
            } else if (messageType.equals("ORDER_ASSIGN")) {
                if (callback != null) {
                    callback.onOrderAssign(orderId, isFromHome);
                } else {
                    launchWelcome(context, messageType, orderId);
                }
            } else if (messageType.equals("ORDER_BID_SUCCESS")) {
                if (callback != null) {
                    callback.onOrderBidSuccess(orderId, isFromHome);
                } else {
                    launchWelcome(context, messageType, orderId);
                }
            } else if (messageType.equals("ORDER_BID_FAILURE")) {
                if (callback != null) {
                    callback.onOrderBidFailure(orderId, isFromHome);
                } else {
                    launchWelcome(context, messageType, orderId);
                }
            } else if (messageType.equals("ORDER_PAY_RESULT")) {
                if (callback != null) {
                    callback.onPaymentResult(orderId, isFromHome);
                } else {
                    launchWelcome(context, messageType, orderId);
                }
            } else if (messageType.equals("ORDER_CANCEL")) {
                if (callback != null) {
                    callback.onOrderCancelled(orderId, isFromHome);
                } else {
                    launchWelcome(context, messageType, orderId);
                }
            } else if (messageType.equals("ACCOUNT_WITHDRAW")) {
                if (callback != null) {
                    callback.onWithdrawNotice(orderId, isFromHome);
                } else {
                    launchWelcome(context, messageType, orderId);
                }
            } else if (messageType.equals("NOTIFY_MESSAGE")) {
                if (callback != null) {
                    callback.onMessagePush(orderId, isFromHome);
                } else {
                    launchWelcome(context, messageType, orderId);
                }
            } else if (messageType.equals("ORDER_RESERVATION_START")) {
                if (callback != null) {
                    callback.onReservationStart(orderId, isFromHome);
                } else {
                    launchWelcome(context, messageType, orderId);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
