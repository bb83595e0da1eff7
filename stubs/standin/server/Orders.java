package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.reply;

/**
 * Stands in for the app's server: the signed-in driver's orders, and the company's notices to
 * drivers, which its own side posts.
 */
class Orders {

    static void register(StandInServer server) {
        final Store store = server.store;
        // A real-time order taken and not yet ended.
        server.routeSignedIn("/api/order/retrieveUncompletedOrder", (request, driver) -> {
            JSONArray open = new JSONArray();
            synchronized (store) {
                for (Store.Order order : store.orders.values()) {
                    if (order.driver == driver && order.orderType == 0
                            && (order.status.equals("BOOKED") || order.status.equals("ARRIVED") || order.status.equals("SERVING"))) {
                        open.put(order.toJson());
                    }
                }
            }
            return ok(open);
        });
        // Newest first, a page of the requested size; orderType REALTIME or RESERVATION.
        server.routeSignedIn("/api/order/list", (request, driver) -> {
            List<JSONObject> mine = new ArrayList<>();
            synchronized (store) {
                for (Store.Order order : store.orders.values()) {
                    JSONObject json = order.toJson();
                    if (order.driver == driver && json.getString("orderType").equals(request.body.optString("orderType"))) {
                        mine.add(json);
                    }
                }
            }
            Collections.reverse(mine);
            return ok(page(mine, request.body));
        });
        server.route("/api/order/completePayment", request -> {
            Store.Order order = own(server, request);
            if (order == null || !order.payStatus.equals("WAITING")) {
                return reply(OrderDesk.ORDER_INVALID, null);
            }
            order.payType = "CASH";
            order.payStatus = "SUCCESS";
            order.payTime = Store.now();
            return ok(null);
        });
        // A booked reservation the driver starts early.
        server.route("/api/order/antedateOrder", request -> {
            Store.Order order = own(server, request);
            if (order == null || order.orderType != 1 || !order.status.equals("BOOKED")) {
                return reply(OrderDesk.ORDER_INVALID, null);
            }
            order.status = "READY";
            return ok(null);
        });
        // The company's side: orders already in a driver's history.
        server.route("/standin/admin/order", request -> {
            Store.Driver driver = store.drivers.get(request.body.getString("userId"));
            JSONArray ids = new JSONArray();
            for (int i = 0; i < request.body.optInt("count", 1); i++) {
                Store.Order order = new Store.Order(store.newId("o"), request.body);
                order.driver = driver;
                order.status = request.body.optString("status", "COMPLETED");
                order.payStatus = request.body.optString("payStatus", "");
                order.payType = request.body.optString("payType", "");
                order.amount = request.body.optDouble("amount", 0);
                synchronized (store) {
                    store.orders.put(order.orderId, order);
                }
                ids.put(order.orderId);
            }
            return ok(ids);
        });
        Messages.register(server);
        server.routeSignedIn("/api/order/load", (request, driver) -> {
            synchronized (store) {
                Store.Order order = store.orders.get(request.body.optString("orderId"));
                return order == null ? StandInServer.reply(OrderDesk.ORDER_INVALID, null) : ok(order.toJson());
            }
        });
    }

    /**
     * The driver's own order named in the call, or null.
     */
    private static Store.Order own(StandInServer server, StandInServer.Request request) throws Exception {
        Store.Driver driver = server.store.session(request.token);
        synchronized (server.store) {
            Store.Order order = server.store.orders.get(request.body.optString("orderId"));
            return driver != null && order != null && order.driver == driver ? order : null;
        }
    }

    /**
     * {content: the items of the asked page} for a list call's page (from 0) and size.
     */
    static JSONObject page(List<JSONObject> items, JSONObject request) throws Exception {
        int size = request.optInt("size", 20);
        int from = Math.min(items.size(), request.optInt("page", 0) * size);
        return new JSONObject().put("content", new JSONArray(items.subList(from, Math.min(items.size(), from + size))))
                .put("totalElements", items.size());
    }
}
