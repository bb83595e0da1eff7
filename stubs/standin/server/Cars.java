package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.reply;

/**
 * Stands in for the app's server and the traffic police's violation service: registering and
 * cancelling a driver's car, the companies that run the cars, and violation records with their
 * high-incidence sections. Its own side adds company cars, approves a registered car and files
 * violations.
 */
class Cars {

    static final int CANCELLED = 393221;
    static final int REGISTER_FAILED = 0x060001;
    static final int UNDER_REVIEW = 0x060002;

    private static final Map<String, String> companyCars = new LinkedHashMap<>();
    private static final List<JSONObject> violations = new ArrayList<>();

    static void register(StandInServer server) {
        server.route("/standin/admin/companyCar", request -> {
            companyCars.put(request.body.getString("plateNumber"), request.body.getString("companyFullName"));
            return ok(null);
        });
        server.route("/standin/admin/approveCar", request -> {
            server.store.drivers.get(request.body.getString("userId")).carStatus = "1";
            return ok(null);
        });
        // A registered car waits for review (carStatus 2).
        server.routeSignedIn("/api/car/registerVehicle", (request, driver) -> {
            String plate = request.body.optString("plateNumber");
            if (driver.carStatus.equals("2")) {
                return reply(UNDER_REVIEW, null);
            }
            if (!plate.matches("黑A\\w{5}")) {
                return reply(REGISTER_FAILED, null);
            }
            driver.plateNumber = plate;
            driver.carStatus = "2";
            return ok(null);
        });
        // A cancelled car answers with the code the app takes as done.
        server.routeSignedIn("/api/car/cancellationVehicle", (request, driver) -> {
            if (!request.body.optString("plateNumber").equals(driver.plateNumber)) {
                return reply(0x060004, null);
            }
            driver.plateNumber = "";
            driver.carStatus = "0";
            return reply(CANCELLED, null);
        });
        // status "0" with the company's name when a company runs the car.
        server.route("/api/car/queryCompanyName", request -> {
            String company = companyCars.get(request.body.optString("plateNumber"));
            return ok(new JSONObject().put("status", company == null ? "1" : "0").put("companyFullName", company));
        });

        server.route("/standin/admin/violation", request -> {
            synchronized (violations) {
                violations.add(request.body);
            }
            return ok(null);
        });
        server.route("/public/api/illegalRegistration/list", request -> {
            JSONArray found = new JSONArray();
            synchronized (violations) {
                for (JSONObject record : violations) {
                    if (record.optString("carNumber").equals(request.body.optString("carNumber"))
                            && record.optString("carVIN").equalsIgnoreCase(request.body.optString("carVIN"))) {
                        found.put(record);
                    }
                }
            }
            return ok(found);
        });
        // The behaviours and the roads with most violations, most first.
        server.route("/api/violation/highSection", request -> ok(new JSONObject()
                .put("typeData", ranked("illegalityBehaviour")).put("roadData", ranked("illegalityPosition"))));
    }

    private static JSONArray ranked(String key) throws Exception {
        Map<String, Integer> counts = new LinkedHashMap<>();
        synchronized (violations) {
            for (JSONObject record : violations) {
                counts.merge(record.optString(key), 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> order = new ArrayList<>(counts.entrySet());
        order.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray ranked = new JSONArray();
        for (Map.Entry<String, Integer> entry : order) {
            ranked.put(new JSONObject().put("sectionName", entry.getKey()).put("sectionNumber", String.valueOf(entry.getValue())));
        }
        return ranked;
    }
}
