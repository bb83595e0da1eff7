/*
 * Runs SocketService against a real WebSocket server on a free local port and checks the frames
 * that cross in each direction. The server records what it sees in received, and a recording
 * listener records the service's callbacks in events. The test thread polls both lists while
 * running the Robolectric main looper. The setup order matters: the server must be bound before
 * its port goes into the URL, and the URL and token must be set before reconnect().
 */
package com.dalrerio.android.driver.service;

import android.os.Looper;

import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.protobuf.MessageHandler;
import com.dalrerio.android.driver.protobuf.MessageListener;
import com.dalrerio.android.driver.protobuf.MessageProtocol;
import com.dalrerio.android.driver.utils.ServerUrls;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service connects with the session token, sends and receives frames, and reports the
 * server's close code, and the driver's own stop as -1.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    /**
     * Written from callbacks and from the server's own threads while the test thread reads them,
     * so a copy-on-write list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private WebSocketServer server;

    /**
     * Records only connecting, connected, assign (with its order id) and error (with its code).
     * Bid results, cancels, payments and acks are ignored, which keeps the final events assertion
     * to exactly those entries.
     */
    private MessageHandler recorder() {
        return new MessageHandler(new MessageListener() {
            @Override
            public void onConnecting() {
                events.add("connecting");
            }

            @Override
            public void onConnected() {
                events.add("up");
            }

            @Override
            public void onOrderBidResult(MessageProtocol.OrderBidResultMessage message) {
            }

            @Override
            public void onOrderAssign(MessageProtocol.OrderAssignMessage message) {
                events.add("assign " + message.getOrderId());
            }

            @Override
            public void onOrderCancel(MessageProtocol.OrderCancelMessage message) {
            }

            @Override
            public void onOrderPay(MessageProtocol.OrderPayMessage message) {
            }

            @Override
            public void onError(Exception e, int errorCode) {
                events.add("error " + errorCode);
            }

            @Override
            public void onAck(MessageProtocol.AckMessage message) {
            }
        });
    }

    private void waitFor(String event) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 s in all. Each pass idles the main looper so
        // that anything posted to it runs and can reach the listener.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout, the failure message shows every event recorded so far.
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @After
    public void stopServer() throws InterruptedException {
        // Reset after every test, even one that failed midway. stop(1000) waits up to 1000 ms for
        // the server to shut down.
        SocketService.serviceFlag = false;
        server.stop(1000);
    }

    @Test
    public void connectsSendsReceivesAndReportsCloseCodes() throws Exception {
        // Port 0 lets the system choose a free port. getPort() reports 0 until the server has
        // bound, which the loop below waits for, up to 100 × 10 ms.
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // The resource descriptor is the path plus the query, so the assertion below
                // checks that the token travels as the Authorization query parameter.
                received.add("open " + handshake.getResourceDescriptor());
                // Pushes a binary assign frame for order o7 as soon as the client opens. This is
                // what produces the "assign o7" event.
                conn.send(MessageProtocol.OrderAssignMessage.newBuilder()
                        .setCategory(MessageProtocol.MessageCategory.ORDER_MESSAGE)
                        .setType(MessageProtocol.MessageType.ORDER_ASSIGN).setOrderId("o7").build().toByteArray());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                received.add("text " + message);
                // Any text frame makes the server close with code 3409. That is why "error 3409"
                // follows sendMessage.
                conn.close(3409, "另一个司机上线");
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
                // Records only the payload size: 3 for the three bytes sent below.
                received.add("bytes " + message.remaining());
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        server.start();
        for (int i = 0; i < 100 && server.getPort() == 0; i++) {
            Thread.sleep(10);
        }
        ServerUrls.setWsUrl("ws://127.0.0.1:" + server.getPort() + "/ws");
        UserEntity.getInstance().setToken("tok");

        SocketService service = Robolectric.setupService(SocketService.class);
        service.setMessageHandler(recorder());
        SocketService.serviceFlag = true;
        service.reconnect();
        waitFor("up");
        waitFor("assign o7");
        // The open entry is first because onOpen runs before the client can send anything.
        assertEquals("open /ws?Authorization=tok", received.get(0));

        service.sendData(new byte[]{1, 2, 3});
        service.sendMessage("o7");
        waitFor("error 3409");
        // Bytes come before text because both frames go over one connection, in the order they
        // were sent.
        assertEquals(List.of("open /ws?Authorization=tok", "bytes 3", "text o7"), received);

        SocketService.serviceFlag = false;
        service.stopTask();
        waitFor("error -1");
        // The exact list also requires that nothing was recorded between the server's 3409 close
        // and the service's own stop, which is reported as -1.
        assertEquals(List.of("connecting", "up", "assign o7", "error 3409", "error -1"), events);
    }
}
