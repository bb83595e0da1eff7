package standin.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.reply;

/**
 * Stands in for the app's server: notices to drivers (SYSTEM, QY company, HY industry), their
 * unread counts, and marking one read. The company's side posts them.
 */
class Messages {

    private static final List<JSONObject> messages = new ArrayList<>();

    static void register(StandInServer server) {
        server.route("/standin/admin/message", request -> {
            JSONObject message = new JSONObject().put("id", server.store.newId("m"))
                    .put("userId", request.body.getString("userId"))
                    .put("messageType", request.body.optString("messageType", "SYSTEM"))
                    .put("title", request.body.getString("title")).put("content", request.body.getString("content"))
                    .put("sendTime", Store.now()).put("readTag", "NO");
            message.put("notifyMessageId", message.getString("id"));
            synchronized (messages) {
                messages.add(message);
            }
            return ok(message.getString("id"));
        });
        server.routeSignedIn("/api/message/list", (request, driver) -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject message : mine(driver)) {
                if (message.getString("messageType").equals(request.body.optString("messageType"))) {
                    mine.add(message);
                }
            }
            Collections.reverse(mine);
            return ok(Orders.page(mine, request.body));
        });
        server.routeSignedIn("/api/message/summarize", (request, driver) -> {
            JSONObject unread = new JSONObject().put("SYSTEM", 0).put("QY", 0).put("HY", 0);
            for (JSONObject message : mine(driver)) {
                if (!message.getString("readTag").equals("YES")) {
                    unread.put(message.getString("messageType"), unread.getInt(message.getString("messageType")) + 1);
                }
            }
            return ok(unread);
        });
        server.route("/api/message/respond", request -> {
            JSONObject message = find(server, request, request.body.optString("id"));
            if (message == null) {
                return reply(Store.INFO_NOT_FOUND, null);
            }
            message.put("readTag", "YES");
            return ok(null);
        });
        server.route("/api/message/load", request -> {
            JSONObject message = find(server, request, request.body.optString("notifyMessageId"));
            return message == null ? reply(Store.INFO_NOT_FOUND, null) : ok(message);
        });
    }

    private static List<JSONObject> mine(Store.Driver driver) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        synchronized (messages) {
            for (JSONObject message : messages) {
                if (message.getString("userId").equals(driver.userId)) {
                    mine.add(message);
                }
            }
        }
        return mine;
    }

    private static JSONObject find(StandInServer server, StandInServer.Request request, String id) throws Exception {
        Store.Driver driver = server.store.session(request.token);
        if (driver != null) {
            for (JSONObject message : mine(driver)) {
                if (message.getString("id").equals(id)) {
                    return message;
                }
            }
        }
        return null;
    }
}
