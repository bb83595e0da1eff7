/*
 * Decodes protobuf messages posted from a connection and routes them to a MessageListener on this
 * Handler's Looper thread. Control codes in what report connection state. Any other message
 * carries bytes that are parsed once as BaseMessage to read category and type, then parsed again
 * as the concrete message handed to the listener.
 */
package com.dalrerio.android.driver.protobuf;

import android.os.Handler;
import android.os.Message;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Turns messages posted to this Handler into listener calls. what -10 means the connection
 * ended (arg1 the close or refusal code, -1 the driver's own stop), -11 the connection is up
 * (onConnected), -12 it is being made (onConnecting), and any other
 * value carries raw protobuf bytes in obj.
 */
public class MessageHandler extends Handler {

    /**
     * Set once in the constructor and called for every handled message without a null check, so it
     * must not be null.
     */
    MessageListener listener;

    public MessageHandler(MessageListener listener) {
        // The no-argument Handler constructor binds to the creating thread's Looper, so listener
        // calls run on that thread; it throws if that thread has no Looper.
        super();
        this.listener = listener;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(msg.what == -10){
            if(msg.obj != null){
                listener.onError((Exception)msg.obj, msg.arg1);
            }else{
                listener.onError(null, msg.arg1);
            }

        }else if(msg.what == -11){
            listener.onConnected();
        }else if(msg.what == -12){
            listener.onConnecting();
        }else{
            // Any what other than -10, -11 and -12 must carry a byte[] in obj, or this cast
            // throws.
            byte[] byteArray = (byte[])msg.obj;
            try {
                // BaseMessage is read only for its category and type; the same bytes are parsed
                // again below as the specific message.
                MessageProtocol.BaseMessage baseMessage = MessageProtocol.BaseMessage.parseFrom(byteArray);
                MessageProtocol.MessageCategory category = baseMessage.getCategory();
                MessageProtocol.MessageType type = baseMessage.getType();
                // Categories other than ACK_MESSAGE and ORDER_MESSAGE, and order types not listed,
                // are dropped without any callback.
                switch (category){
                    case ACK_MESSAGE:
                        MessageProtocol.AckMessage ackMessage = MessageProtocol.AckMessage.parseFrom(byteArray);
                        listener.onAck(ackMessage);
                        break;
                    case ORDER_MESSAGE:
                        switch (type){
                            // ORDER_PASSENGER_CANCEL and ORDER_CANCELED both reach onOrderCancel
                            // with the same message class.
                            case ORDER_PASSENGER_CANCEL:
                                MessageProtocol.OrderCancelMessage cancelMessage = MessageProtocol.OrderCancelMessage.parseFrom(byteArray);
                                listener.onOrderCancel(cancelMessage);
                                break;
                            case ORDER_ASSIGN:
                                MessageProtocol.OrderAssignMessage assignMessage = MessageProtocol.OrderAssignMessage.parseFrom(byteArray);
                                listener.onOrderAssign(assignMessage);
                                break;
                            case ORDER_BID_RESULT:
                                MessageProtocol.OrderBidResultMessage bidResultMessage = MessageProtocol.OrderBidResultMessage.parseFrom(byteArray);
                                listener.onOrderBidResult(bidResultMessage);
                                break;
                            case ORDER_CANCELED:
                                MessageProtocol.OrderCancelMessage canceledMessage = MessageProtocol.OrderCancelMessage.parseFrom(byteArray);
                                listener.onOrderCancel(canceledMessage);
                                break;
                            case ORDER_PAY:
                                MessageProtocol.OrderPayMessage payMessage = MessageProtocol.OrderPayMessage.parseFrom(byteArray);
                                listener.onOrderPay(payMessage);
                                break;
                        }
                        break;
                }
            } catch (InvalidProtocolBufferException e) {
                // Bytes that fail to parse are logged and dropped; the listener is not told.
                e.printStackTrace();
            }
        }
    }

}
