package standin.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.reply;

/**
 * Stands in for the app's server: app releases and their package, log collection, and the
 * images and pages the app shows. The company's side publishes a release and asks a driver for
 * the log.
 */
class AppSupport {

    static final int UP_TO_DATE = 65600;

    private static volatile JSONObject release;
    private static final Map<String, Boolean> logWanted = new ConcurrentHashMap<>();
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    static void register(StandInServer server) {
        server.route("/public/api/app/getLatestVersion", request ->
                release == null ? reply(UP_TO_DATE, null) : ok(release));
        server.route("/standin/admin/release", request -> {
            JSONObject published = new JSONObject(request.body.toString());
            published.put("path", "http://" + request.host + "/static/app.apk");
            // The download holds the UTF-8 bytes of the posted package text, or of the word APK
            // when none is posted. It is not an installable package.
            files.put("/static/app.apk", request.body.optString("package", "APK").getBytes("UTF-8"));
            published.remove("package");
            release = published.length() > 1 ? published : null;
            return ok(null);
        });
        server.route("/static/app.apk", request -> files.get("/static/app.apk"));

        server.route("/standin/admin/requestLog", request -> {
            logWanted.put(request.body.getString("userId"), true);
            return ok(null);
        });
        server.routeSignedIn("/api/uploadLog/check", (request, driver) -> ok(logWanted.getOrDefault(driver.userId, false)));
        server.routeSignedIn("/api/uploadLog/uploadLogFile", (request, driver) -> {
            files.put("/log/" + driver.userId, request.raw);
            logWanted.remove(driver.userId);
            return ok(null);
        });
        server.route("/standin/log", request -> {
            byte[] log = files.get("/log/" + request.query.get("userId"));
            return ok(log == null ? null : new String(log, "UTF-8"));
        });
    }
}
