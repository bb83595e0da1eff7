package standin.server;

import org.json.JSONArray;

import static standin.server.StandInServer.ok;

/**
 * Stands in for the app's server: the signed-in driver's orders.
 */
class Orders {

    static void register(StandInServer server) {
        final Store store = server.store;
        // A real-time order taken and not yet ended.
        server.route("/api/order/retrieveUncompletedOrder", request -> {
            Store.Driver driver = Accounts.driver(server, request);
            if (driver == null) {
                return Accounts.tokenInvalid();
            }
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
        server.route("/api/order/load", request -> {
            if (Accounts.driver(server, request) == null) {
                return Accounts.tokenInvalid();
            }
            synchronized (store) {
                Store.Order order = store.orders.get(request.body.optString("orderId"));
                return order == null ? StandInServer.reply(OrderDesk.ORDER_INVALID, null) : ok(order.toJson());
            }
        });
    }
}
