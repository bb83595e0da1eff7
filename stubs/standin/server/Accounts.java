package standin.server;

import org.json.JSONObject;

import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.reply;

/**
 * Stands in for the app's server: verification codes, registration, sign-in and sessions, and
 * the company's roster of drivers on its own side.
 */
class Accounts {

    static void register(StandInServer server) {
        final Store store = server.store;
        StandInServer.Handler sendCode = request -> {
            store.sendCode(request.body.getString("mobile"));
            return ok(null);
        };
        server.route("/public/api/user/requestAccountVerificationCode", sendCode);
        server.route("/public/api/system/message/requestAccountVerificationCode", sendCode);
        server.route("/api/account/requestAccountVerificationCode", sendCode);

        // A roster driver with this phone registers at once; anyone else is asked for the ID
        // number, which must be on the roster.
        server.route("/public/api/user/register", request -> {
            String mobile = request.body.getString("mobile");
            if (!store.useCode(mobile, request.body.optString("verifyCode"))) {
                return reply(Store.CODE_WRONG, null);
            }
            Store.Driver driver = store.byMobile(mobile);
            if (driver != null && driver.password != null) {
                return reply(Store.MOBILE_EXISTS, null);
            }
            if (driver == null) {
                return reply(Store.NEEDS_ID_NUMBER, null);
            }
            driver.password = request.body.getString("password");
            return ok(null);
        });
        server.route("/public/api/user/verifyIdentifierNumber", request -> {
            synchronized (store) {
                for (Store.Driver driver : store.drivers.values()) {
                    if (request.body.getString("idNumber").equals(driver.idNumber) && driver.password == null) {
                        driver.mobile = request.body.getString("mobile");
                        driver.password = request.body.getString("password");
                        return ok(null);
                    }
                }
            }
            return reply(Store.INFO_NOT_FOUND, null);
        });
        server.route("/public/api/user/login", request -> {
            Store.Driver driver = store.byMobile(request.body.getString("username"));
            if (driver == null || driver.password == null) {
                return reply(Store.NOT_REGISTERED, null);
            }
            if (!driver.password.equals(request.body.getString("password"))) {
                return reply(Store.WRONG_PASSWORD, null);
            }
            String token = store.openSession(driver);
            server.desk.sessionReplaced(driver, token);
            return ok(token);
        });
        server.route("/public/api/user/verifyToken", request ->
                ok(store.session(request.body.optString("token")) != null));
        server.route("/public/api/user/resetPassword", request -> {
            String mobile = request.body.getString("mobile");
            Store.Driver driver = store.byMobile(mobile);
            if (driver == null) {
                return reply(Store.NOT_REGISTERED, null);
            }
            if (!store.useCode(mobile, request.body.optString("verifyCode"))) {
                return reply(Store.CODE_WRONG, null);
            }
            driver.password = request.body.getString("password");
            return ok(null);
        });

        // The stand-in's own side.
        server.route("/standin/admin/driver", request -> ok(store.addDriver(request.body).userId));
        server.route("/standin/sms", request -> {
            synchronized (store) {
                return ok(store.codes.get(request.query.get("mobile")));
            }
        });
    }
}
