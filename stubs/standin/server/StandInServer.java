package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's back end, which is not here: one program on 127.0.0.1 answering the
 * app's HTTP JSON calls ({resultCode, data}, token in Authorization) and its order socket, from
 * the state it keeps and what each request carries. Its own side (paths under /standin/) plays
 * the passengers and the company: drivers on the roster, rides, cancellations, payments, and the
 * verification codes an SMS would bring, which it also prints.
 *
 * Start: java standin.server.StandInServer [httpPort=80] [socketPort=8081]
 */
public class StandInServer {

    interface Handler {
        Object handle(Request request) throws Exception;
    }

    interface SignedInHandler {
        Object handle(Request request, Store.Driver driver) throws Exception;
    }

    static class Request {
        final String path;
        final Map<String, String> query = new HashMap<>();
        final JSONObject body;
        final byte[] raw;
        final String host;
        final String token;

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            raw = exchange.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JSONObject json;
            try {
                json = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            } catch (Exception e) {
                json = new JSONObject();
            }
            body = json;
            host = exchange.getRequestHeaders().getFirst("Host");
            token = exchange.getRequestHeaders().getFirst("Authorization");
        }
    }

    private static final byte[] NOT_FOUND = "not found".getBytes(StandardCharsets.UTF_8);
    private static StandInServer running;

    final Store store = new Store();
    final OrderDesk desk;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new HashMap<>();
    private volatile String omittedKey = "";
    private final int socketPort;

    private StandInServer(int httpPort, int socketPort) throws IOException {
        desk = new OrderDesk(store, socketPort);
        this.socketPort = desk.port();
        Accounts.register(this);
        // The company's side can take a key out of the configuration it publishes.
        route("/standin/admin/configuration", request -> {
            omittedKey = request.body.optString("omit");
            return ok(null);
        });
        desk.register(this);
        Profile.register(this);
        AppSupport.register(this);
        Orders.register(this);
        Money.register(this);
        Cars.register(this);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-http");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        System.out.println("[stand-in] http://127.0.0.1:" + httpPort + "  ws://127.0.0.1:" + this.socketPort + "/ws");
    }

    /**
     * Starts the server once per process; later calls return the one already running.
     */
    public static synchronized StandInServer start(int httpPort, int socketPort) throws IOException {
        if (running == null) {
            running = new StandInServer(httpPort, socketPort);
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        Thread.currentThread().join();
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * A call that needs a session: the driver whose Authorization token it is, or token invalid.
     */
    void routeSignedIn(String path, SignedInHandler handler) {
        route(path, request -> {
            Store.Driver driver = store.session(request.token);
            return driver == null ? reply(Store.TOKEN_INVALID, null) : handler.handle(request, driver);
        });
    }

    /**
     * A handler for every path under the prefix that has none of its own.
     */
    void routeUnder(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    /**
     * Every calls' reply: {resultCode, data}.
     */
    static JSONObject reply(int resultCode, Object data) throws Exception {
        JSONObject reply = new JSONObject().put("resultCode", resultCode);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    static JSONObject ok(Object data) throws Exception {
        return reply(Store.OK, data);
    }

    /**
     * The five addresses the app's configuration call reads, all of this server, under the host
     * name the app called it by.
     */
    JSONObject configuration(Request request) throws Exception {
        String host = request.host == null ? "127.0.0.1" : request.host;
        String base = "http://" + host;
        JSONObject configuration = new JSONObject().put("driver-app-server", base)
                .put("driver-websocket-server", "ws://" + host.replaceAll(":\\d+$", "") + ":" + socketPort + "/ws")
                .put("driver-image-server", base + "/image/driver")
                .put("passenger-image-server", base + "/image/passenger")
                .put("static-resource-server", base + "/static");
        configuration.remove(omittedKey);
        return configuration;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Request request = new Request(exchange);
            Handler handler = routes.get(request.path);
            for (Map.Entry<String, Handler> prefix : prefixes.entrySet()) {
                if (handler == null && request.path.startsWith(prefix.getKey())) {
                    handler = prefix.getValue();
                }
            }
            if (request.path.equals("/control-center/configuration/app/V1")) {
                out = configuration(request).toString().getBytes(StandardCharsets.UTF_8);
            } else if (handler == null) {
                status = 404;
                out = NOT_FOUND;
            } else {
                Object result = handler.handle(request);
                if (result instanceof byte[]) {
                    out = (byte[]) result;
                    type = "application/octet-stream";
                } else if (result instanceof String) {
                    out = ((String) result).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else if (result == null) {
                    status = 404;
                    out = NOT_FOUND;
                } else {
                    out = result.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }
}
