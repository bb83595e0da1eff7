package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.reply;

/**
 * Stands in for the app's server: the signed-in driver's profile, avatar, phone number, order
 * distance and feedback, and the pages and images the app shows.
 */
class Profile {

    static void register(StandInServer server) {
        server.routeSignedIn("/api/user/load", (request, driver) -> {
            return ok(new JSONObject().put("userId", driver.userId).put("mobile", driver.mobile)
                    .put("realName", driver.realName).put("plateNumber", driver.plateNumber)
                    .put("carStatus", driver.carStatus).put("evaluationLevel", driver.evaluationLevel));
        });
        // The image is the multipart upload's only file.
        server.routeSignedIn("/api/user/uploadPortraitImage", (request, driver) -> {
            driver.avatar = fileOf(request.raw);
            return ok(null);
        });
        server.routeUnder("/image/driver/", request -> {
            Store.Driver driver = server.store.drivers.get(request.path.substring("/image/driver/".length()).replace("_small", ""));
            return driver == null ? null : driver.avatar;
        });
        server.routeSignedIn("/api/user/modifyMobile", (request, driver) -> {
            String mobile = request.body.getString("mobile");
            if (server.store.byMobile(mobile) != null) {
                return reply(Store.MOBILE_EXISTS, null);
            }
            if (!server.store.useCode(mobile, request.body.optString("verifyCode"))) {
                return reply(Store.CODE_WRONG, null);
            }
            driver.mobile = mobile;
            return ok(null);
        });
        server.routeSignedIn("/api/driver/getDriverProfile", (request, driver) -> ok(new JSONObject().put("distanceLimit", driver.distanceLimit)));
        server.routeSignedIn("/api/driver/setDriverProfile", (request, driver) -> {
            driver.distanceLimit = request.body.getInt("distanceLimit");
            return ok(null);
        });
        final JSONArray suggestions = new JSONArray();
        server.routeSignedIn("/api/suggest/submit", (request, driver) -> {
            if (request.body.optString("content").isEmpty()) {
                return reply(0x90001, null);
            }
            synchronized (suggestions) {
                suggestions.put(request.body);
            }
            return ok(null);
        });
        server.route("/standin/suggestions", request -> ok(suggestions));
        server.route("/static/driver/criterion.html", request -> page("司机指南", "接单、服务与收款的规范。"));
        server.route("/static/driver/share.html", request -> page("邀请好友", "司机 " + request.query.get("driverId") + " 邀请您加入。"));
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }

    /**
     * The bytes of the first file in a multipart/form-data body.
     */
    static byte[] fileOf(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
