package standin.server;

import com.dalrerio.android.driver.protobuf.MessageProtocol.AckMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.BaseMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.DriverServiceStatus;
import com.dalrerio.android.driver.protobuf.MessageProtocol.MessageCategory;
import com.dalrerio.android.driver.protobuf.MessageProtocol.MessageType;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderAssignMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderBidMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderBidResultMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderCancelMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderPayMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderPayRequestMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.OrderServiceMessage;
import com.dalrerio.android.driver.protobuf.MessageProtocol.QosLevel;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.reply;

/**
 * Stands in for the app's server: the order socket. Drivers connect with a session token; a ride
 * a passenger requests is offered to every free driver online as ORDER_ASSIGN and the first to
 * grab it gets it; bids, service
 * reports, payment requests and cash payments are answered as the app expects, and the
 * passenger side cancels and pays through its own calls.
 */
class OrderDesk implements OrderSocket.Dispatcher {

    static final int ORDER_INVALID = 0x3000A;
    static final int NOT_ARRIVED = 0x3000C;
    static final int NOT_STARTED = 0x3000B;
    static final int ALREADY_PAID = 0x30010;
    /**
     * Metres from the pickup point within which the driver may report arrival.
     */
    static final double ARRIVAL_RADIUS = 1000;

    private final Store store;
    private final OrderSocket socket;
    private final Map<Store.Driver, OrderSocket.Connection> online = new LinkedHashMap<>();
    private final Map<OrderSocket.Connection, String> tokens = new LinkedHashMap<>();
    private final java.util.Set<String> held = new java.util.HashSet<>();

    OrderDesk(Store store, int port) throws IOException {
        this.store = store;
        socket = new OrderSocket(port, this);
    }

    int port() {
        return socket.port();
    }

    void register(StandInServer server) {
        server.route("/standin/passenger/requestRide", request -> {
            Store.Order order = new Store.Order(store.newId("o"), request.body);
            synchronized (store) {
                store.orders.put(order.orderId, order);
                offer(order);
            }
            return ok(order.orderId);
        });
        server.route("/standin/passenger/cancel", request -> {
            synchronized (store) {
                Store.Order order = store.orders.get(request.body.getString("orderId"));
                if (order == null || order.status.equals("CANCELED") || order.status.equals("COMPLETED")) {
                    return reply(ORDER_INVALID, null);
                }
                order.status = "CANCELED";
                order.cancelReason = request.body.optString("reason");
                order.cancelPostscript = request.body.optString("postscript");
                byte[] cancel = OrderCancelMessage.newBuilder().setCategory(MessageCategory.ORDER_MESSAGE)
                        .setType(MessageType.ORDER_PASSENGER_CANCEL).setOrderId(order.orderId)
                        .setReason(order.cancelReason).setPostscript(order.cancelPostscript).build().toByteArray();
                if (order.driver != null) {
                    send(order.driver, cancel);
                }
                for (Store.Driver offered : order.offered) {
                    if (offered != order.driver) {
                        send(offered, cancel);
                    }
                }
                return ok(null);
            }
        });
        // The passenger side follows its order: its state, its driver and who turned it down.
        server.route("/standin/order", request -> {
            synchronized (store) {
                Store.Order order = store.orders.get(request.query.get("orderId"));
                if (order == null) {
                    return null;
                }
                org.json.JSONArray declined = new org.json.JSONArray();
                for (Store.Driver driver : order.declined) {
                    declined.put(driver.userId);
                }
                return ok(order.toJson().put("driverId", order.driver == null ? "" : order.driver.userId)
                        .put("declinedBy", declined));
            }
        });
        // A stalled server: the driver's next report sent for an ack gets none.
        server.route("/standin/admin/hold", request -> {
            synchronized (store) {
                held.add(request.body.getString("userId"));
            }
            return ok(null);
        });
        server.route("/standin/admin/clearOrders", request -> {
            synchronized (store) {
                store.orders.clear();
            }
            return ok(null);
        });
        // The passenger pays online: the amount the driver asked for unless the call names one.
        server.route("/standin/passenger/pay", request -> {
            synchronized (store) {
                Store.Order order = store.orders.get(request.body.getString("orderId"));
                if (order == null || order.driver == null || order.payStatus.equals("SUCCESS")) {
                    return reply(ORDER_INVALID, null);
                }
                order.amount = request.body.optDouble("amount", order.amount);
                paid(order, "ONLINE");
                Money.credit(order.driver, order.amount, order.orderId);
                send(order.driver, OrderPayMessage.newBuilder().setCategory(MessageCategory.ORDER_MESSAGE)
                        .setType(MessageType.ORDER_PAY).setOrderId(order.orderId).setAmount((float) order.amount)
                        .setPayType("ONLINE").setPayTime(order.payTime).build().toByteArray());
                return ok(null);
            }
        });
    }

    private void paid(Store.Order order, String payType) {
        order.payType = payType;
        order.payStatus = "SUCCESS";
        order.payTime = Store.now();
        if (order.status.equals("SERVING")) {
            order.status = "COMPLETED";
        }
    }

    /**
     * A new session ends the socket that a driver's earlier session opened.
     */
    void sessionReplaced(Store.Driver driver, String token) {
        synchronized (store) {
            OrderSocket.Connection connection = online.get(driver);
            if (connection != null && !token.equals(tokens.get(connection))) {
                connection.close(3410, "token invalid");
            }
        }
    }

    @Override
    public int admit(OrderSocket.Connection connection, Map<String, String> query) {
        synchronized (store) {
            String token = query.get("Authorization");
            Store.Driver driver = store.session(token);
            if (driver == null) {
                return 401;
            }
            if (!driver.carStatus.equals("1") && !driver.carStatus.equals("3")) {
                return 412;
            }
            for (Store.Driver other : online.keySet()) {
                if (other != driver && other.plateNumber.equals(driver.plateNumber)) {
                    return 409;
                }
            }
            connection.owner = driver;
            tokens.put(connection, token);
            return 101;
        }
    }

    /**
     * Once the handshake is answered the driver is online, in place of an earlier sign-in, and is
     * offered the rides still waiting.
     */
    @Override
    public void onOpen(OrderSocket.Connection connection) {
        synchronized (store) {
            Store.Driver driver = (Store.Driver) connection.owner;
            OrderSocket.Connection earlier = online.get(driver);
            if (earlier != null) {
                earlier.close(3409, "another sign-in");
                tokens.remove(earlier);
            }
            online.put(driver, connection);
            for (Store.Order order : store.orders.values()) {
                if (order.status.equals("WAITING")) {
                    offer(order);
                }
            }
        }
    }

    @Override
    public void onClose(OrderSocket.Connection connection) {
        synchronized (store) {
            Store.Driver driver = (Store.Driver) connection.owner;
            tokens.remove(connection);
            if (driver != null && online.get(driver) == connection) {
                online.remove(driver);
                for (Store.Order order : store.orders.values()) {
                    order.offered.remove(driver);
                }
            }
        }
    }

    @Override
    public void onText(OrderSocket.Connection connection, String text) {
    }

    @Override
    public void onBinary(OrderSocket.Connection connection, byte[] frame) {
        synchronized (store) {
            Store.Driver driver = (Store.Driver) connection.owner;
            try {
                switch (BaseMessage.parseFrom(frame).getType()) {
                    case ORDER_BID_REQUEST:
                        bid(driver, OrderBidMessage.parseFrom(frame));
                        break;
                    case ORDER_SERVING:
                        serve(driver, OrderServiceMessage.parseFrom(frame));
                        break;
                    case ORDER_PAY_REQUEST:
                        OrderPayRequestMessage request = OrderPayRequestMessage.parseFrom(frame);
                        Store.Order asked = store.orders.get(request.getOrderId());
                        int code = asked == null || asked.driver != driver ? ORDER_INVALID : Store.OK;
                        if (code == Store.OK) {
                            asked.amount = request.getAmount();
                            asked.payStatus = "WAITING";
                        }
                        ack(driver, code, request.getMessageId(), null);
                        break;
                    case ORDER_PAY:
                        OrderPayMessage cash = OrderPayMessage.parseFrom(frame);
                        Store.Order order = store.orders.get(cash.getOrderId());
                        if (order == null || order.driver != driver) {
                            ack(driver, ORDER_INVALID, cash.getMessageId(), null);
                        } else {
                            paid(order, cash.getPayType());
                            ack(driver, Store.OK, cash.getMessageId(), null);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                connection.close(1011, "server error");
            }
        }
    }

    /**
     * Offers the order to each free driver online who has not had it or turned it down.
     */
    private void offer(Store.Order order) {
        for (Store.Driver driver : online.keySet()) {
            if (!order.declined.contains(driver) && !order.offered.contains(driver) && !busy(driver)) {
                order.offered.add(driver);
                send(driver, OrderAssignMessage.newBuilder().setCategory(MessageCategory.ORDER_MESSAGE)
                        .setType(MessageType.ORDER_ASSIGN).setOrderId(order.orderId).setOrderType(order.orderType)
                        .setBookingTime(order.bookingTime)
                        .setPassengerId(order.passenger.optString("passengerId"))
                        .setPassengerName(order.passenger.optString("passengerName"))
                        .setPassengerMobile(order.passenger.optString("passengerMobile"))
                        .setPassengerCount(order.passengerCount)
                        .setOriginAddress(order.originAddress)
                        .setOriginLatitude(order.origin.optDouble("latitude"))
                        .setOriginLongitude(order.origin.optDouble("longitude"))
                        .setDestinationAddress(order.destinationAddress)
                        .setDestinationLatitude(order.destination.optDouble("latitude"))
                        .setDestinationLongitude(order.destination.optDouble("longitude"))
                        .setTipFee(order.tipFee).build().toByteArray());
            }
        }
    }

    private boolean busy(Store.Driver driver) {
        for (Store.Order order : store.orders.values()) {
            boolean offered = order.offered.contains(driver) && order.status.equals("WAITING");
            boolean serving = order.driver == driver && order.orderType == 0
                    && (order.status.equals("BOOKED") || order.status.equals("ARRIVED") || order.status.equals("SERVING"));
            if (offered || serving) {
                return true;
            }
        }
        return false;
    }

    private void bid(Store.Driver driver, OrderBidMessage bid) throws Exception {
        Store.Order order = store.orders.get(bid.getOrderId());
        if (order == null) {
            return;
        }
        order.offered.remove(driver);
        if (!bid.getAccept()) {
            order.declined.add(driver);
            return;
        }
        boolean won = order.status.equals("WAITING") && !order.declined.contains(driver);
        if (won) {
            order.status = "BOOKED";
            order.driver = driver;
            order.offered.clear();
        }
        send(driver, OrderBidResultMessage.newBuilder().setCategory(MessageCategory.ORDER_MESSAGE)
                .setType(MessageType.ORDER_BID_RESULT).setOrderId(order.orderId).setSuccess(won)
                .setResultMessage(won ? "抢单成功" : order.status.equals("CANCELED") ? "订单已取消" : "订单已被抢")
                .build().toByteArray());
    }

    /**
     * Status reports move the order on; one sent for an ack gets it, with the order's payment
     * details instead when the passenger has paid already.
     */
    private void serve(Store.Driver driver, OrderServiceMessage report) throws Exception {
        Store.Order order = store.orders.get(report.getOrderId());
        if (report.getQosLevel() != QosLevel.SERVER_HANDLE_ACK || held.remove(driver.userId)) {
            return;
        }
        if (order == null || order.driver != driver || order.status.equals("CANCELED")) {
            ack(driver, ORDER_INVALID, report.getSequence(), null);
            return;
        }
        if (order.payStatus.equals("SUCCESS")) {
            ack(driver, ALREADY_PAID, report.getSequence(), new JSONObject()
                    .put("orderAmount", String.valueOf(order.amount)).put("payTime", order.payTime)
                    .put("payType", order.payType).toString());
            return;
        }
        DriverServiceStatus status = report.getStatus();
        int code = Store.OK;
        if (status == DriverServiceStatus.DRIVER_SERVICE_ARRIVED && (order.status.equals("BOOKED") || order.status.equals("READY"))
                && distance(report.getLatitude(), report.getLongitude(), order.origin) <= ARRIVAL_RADIUS) {
            order.status = "ARRIVED";
        } else if (status == DriverServiceStatus.DRIVER_SERVICE_START && order.status.equals("ARRIVED")) {
            order.status = "SERVING";
        } else if (status == DriverServiceStatus.DRIVER_SERVICE_END && order.status.equals("SERVING")) {
            order.status = "COMPLETED";
            order.payStatus = "WAITING";
        } else {
            code = status == DriverServiceStatus.DRIVER_SERVICE_END ? NOT_STARTED : NOT_ARRIVED;
        }
        ack(driver, code, report.getSequence(), null);
    }

    private static double distance(double latitude, double longitude, JSONObject point) {
        double dLat = Math.toRadians(point.optDouble("latitude") - latitude);
        double dLon = Math.toRadians(point.optDouble("longitude") - longitude) * Math.cos(Math.toRadians(latitude));
        return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon);
    }

    private void ack(Store.Driver driver, int code, long messageId, String data) {
        AckMessage.Builder ack = AckMessage.newBuilder().setCategory(MessageCategory.ACK_MESSAGE)
                .setResultCode(code).setMessageId(messageId);
        if (data != null) {
            ack.setData(data);
        }
        send(driver, ack.build().toByteArray());
    }

    private void send(Store.Driver driver, byte[] frame) {
        OrderSocket.Connection connection = driver == null ? null : online.get(driver);
        if (connection != null) {
            connection.sendBinary(frame);
        }
    }
}
