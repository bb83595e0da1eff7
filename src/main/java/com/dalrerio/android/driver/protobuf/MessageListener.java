/*
 * Callback contract for MessageHandler: two connection-state calls, onError with a code and a
 * possibly null exception, and one call per decoded order or ack message.
 */
package com.dalrerio.android.driver.protobuf;

/**
 * Receives connection events and decoded messages from MessageHandler.
 */
public interface MessageListener {

    void onConnecting();

    void onConnected();

    void onOrderBidResult(MessageProtocol.OrderBidResultMessage bidResultMessage);

    void onOrderAssign(MessageProtocol.OrderAssignMessage assignMessage);

    void onOrderCancel(MessageProtocol.OrderCancelMessage cancelMessage);

    void onOrderPay(MessageProtocol.OrderPayMessage orderPayMessage);

    void onError(Exception e, int errorCode);

    void onAck(MessageProtocol.AckMessage ackMessage);
}
