package standin.server;

import org.json.JSONObject;

import static standin.server.StandInServer.ok;

/**
 * Stands in for the app's server: the signed-in driver's profile.
 */
class Profile {

    static void register(StandInServer server) {
        server.route("/api/user/load", request -> {
            Store.Driver driver = Accounts.driver(server, request);
            if (driver == null) {
                return Accounts.tokenInvalid();
            }
            return ok(new JSONObject().put("userId", driver.userId).put("mobile", driver.mobile)
                    .put("realName", driver.realName).put("plateNumber", driver.plateNumber)
                    .put("carStatus", driver.carStatus).put("evaluationLevel", driver.evaluationLevel));
        });
    }
}
