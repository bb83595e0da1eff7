package com.dalrerio.android.driver.utils;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Routes tapped pushes to the screen registered last, through MessageDispatcher.
 */
public class EventDispatcher {

    private static EventDispatcher instance;
    private OrderCallback callback;

    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    /**
     * null clears the slot, so a tapped push opens the app instead.
     */
    public void register(OrderCallback callback) {
        this.callback = callback;
    }

    /**
     * A tapped push carries {"messageType", "id"} as its custom payload.
     */
    public static UmengNotificationClickHandler getNotificationClickHandler() {
        return new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage message) {
                MessageDispatcher.dispatchMessage(context, message.custom, getInstance().callback);
            }
        };
    }

    /**
     * The pushes MessageDispatcher routes, each with the push's id and whether the app was already
     * running (isFromHome).
     */
    public interface OrderCallback {

        void onReservationReady(String orderId, boolean isFromHome);

        void onReservationStart(String orderId, boolean isFromHome);

        void onPaymentResult(String orderId, boolean isFromHome);

        void onOrderCancelled(String orderId, boolean isFromHome);

        void onWithdrawNotice(String noticeId, boolean isFromHome);

        void onMessagePush(String messageId, boolean isFromHome);

        // Pushes no screen acts on.

        default void onOrderPlaceSuccess(String orderId, boolean isFromHome) {
        }

        default void onOrderPlaceTimeout(String orderId, boolean isFromHome) {
        }

        default void onOrderPayRequest(String orderId, boolean isFromHome) {
        }

        default void onOrderAssign(String orderId, boolean isFromHome) {
        }

        default void onOrderBidSuccess(String orderId, boolean isFromHome) {
        }

        default void onOrderBidFailure(String orderId, boolean isFromHome) {
        }
    }
}
