package com.dalrerio.android.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.protobuf.MessageHandler;
import com.dalrerio.android.driver.protobuf.MessageProtocol;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.vellavex.utilslibrary.utils.LogUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 长连接服务: holds the order socket to the server, made with the session token. Its events go
 * to the MessageHandler it is given: -12 while connecting, -11 once the connection is up, -10
 * when it ends with the close code in arg1 (the HTTP status when the server refuses the
 * connection, -1 when the driver stops), and each binary frame's bytes. While serviceFlag is set,
 * a connection that ends is made again after three seconds.
 */
public class SocketService extends Service {

    /**
     * The driver is on duty and the connection is to be kept.
     */
    public static boolean serviceFlag;

    private static final long RECONNECT_DELAY = 3000;
    private static final Pattern REFUSED = Pattern.compile("Invalid status code received: (\\d+).*");

    private final SocketBinder binder = new SocketBinder();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MessageHandler messageHandler;
    private WebSocketClient client;

    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (serviceFlag) {
                reconnect();
            }
        }
    };

    public class SocketBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (serviceFlag) {
            reconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageHandler = null;
        stopTask();
    }

    public void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    /**
     * Opens the connection unless it is up already, in which case the handler hears so again.
     */
    public void reconnect() {
        main.removeCallbacks(reconnectTask);
        if (isConnected()) {
            post(-11, 0, null);
            return;
        }
        post(-12, 0, null);
        client = new Connection(URI.create(ServerUrls.getWsAuthUrl() + UserEntity.getInstance().getToken()));
        client.connect();
    }

    /**
     * 收车: closes the connection without making it again.
     */
    public void stopTask() {
        main.removeCallbacks(reconnectTask);
        WebSocketClient closing = client;
        client = null;
        if (closing != null) {
            closing.close();
        }
        post(-10, -1, null);
    }

    public void sendMessage(String text) {
        client.send(text);
    }

    public void sendData(byte[] bytes) {
        client.send(bytes);
    }

    /**
     * Reports the driver's position: busy with the status of the order being served, or free
     * when status is null.
     */
    public void sendServiceStatus(String type, MessageProtocol.DriverServiceStatus status) {
        LogUtil.YJJOut("上报位置:" + type);
        MessageProtocol.OrderServiceMessage.Builder report = MessageProtocol.OrderServiceMessage.newBuilder()
                .setCategory(MessageProtocol.MessageCategory.ORDER_MESSAGE)
                .setType(MessageProtocol.MessageType.ORDER_SERVING)
                .setDriverId(UserEntity.getInstance().getDriverId());
        if (status != null) {
            report.setStatus(status);
        }
        AMapLocation fix = GaoDeMapService.lastLocation;
        if (fix != null) {
            report.setLatitude(fix.getLatitude()).setLongitude(fix.getLongitude());
        }
        sendData(report.build().toByteArray());
    }

    private void post(int what, int arg1, Object obj) {
        if (messageHandler != null) {
            Message.obtain(messageHandler, what, arg1, 0, obj).sendToTarget();
        }
    }

    private class Connection extends WebSocketClient {
        private Exception error;

        Connection(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            LogUtil.YJJOut("长连接建立");
            post(-11, 0, null);
        }

        @Override
        public void onMessage(String text) {
            LogUtil.YJJOut("长连接文本:" + text);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] frame = new byte[bytes.remaining()];
            bytes.get(frame);
            post(0, 0, frame);
        }

        @Override
        public void onError(Exception ex) {
            error = ex;
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            LogUtil.YJJOut("长连接关闭:" + code + " " + reason);
            if (client != this) {
                return;
            }
            Matcher refused = REFUSED.matcher(reason == null ? "" : reason);
            int cause = refused.matches() ? Integer.parseInt(refused.group(1))
                    : code == CloseFrame.NEVER_CONNECTED ? CloseFrame.ABNORMAL_CLOSE : code;
            post(-10, cause, error);
            main.postDelayed(reconnectTask, RECONNECT_DELAY);
        }
    }
}
