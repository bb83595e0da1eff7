package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stands in for the app's server: the state it keeps in memory (drivers, codes, sessions,
 * orders) and the rules the calls and socket frames change it by.
 */
class Store {

    static final int OK = 0;
    static final int TOKEN_INVALID = 0x10002;
    static final int CODE_WRONG = 0x10100;
    static final int NOT_REGISTERED = 0x020004;
    static final int MOBILE_EXISTS = 0x020008;
    static final int NEEDS_ID_NUMBER = 131078;
    static final int INFO_NOT_FOUND = 0x20007;
    static final int WRONG_PASSWORD = 0x2000B;

    /**
     * A driver the company knows: created by the stand-in's own side, bound to a phone and a
     * password when the driver registers.
     */
    static class Driver {
        final String userId;
        String idNumber;
        String realName;
        String plateNumber;
        String carStatus = "0";
        String mobile;
        String password;
        double evaluationLevel = 5;
        int distanceLimit = 3000;
        byte[] avatar;

        Driver(String userId) {
            this.userId = userId;
        }
    }

    static class Order {
        final String orderId;
        final JSONObject passenger;
        final JSONObject origin;
        final JSONObject destination;
        final String originAddress;
        final String destinationAddress;
        final int orderType;
        final String bookingTime;
        final int tipFee;
        final int passengerCount;
        final String callTime;
        String status = "WAITING";
        String payStatus = "";
        String payType = "";
        String payTime = "";
        double amount;
        String cancelReason = "";
        String cancelPostscript = "";
        Driver driver;
        final List<Driver> offered = new ArrayList<>();
        final List<Driver> declined = new ArrayList<>();

        Order(String orderId, JSONObject ride) throws JSONException {
            this.orderId = orderId;
            passenger = new JSONObject().put("passengerName", ride.optString("passengerName", "乘客"))
                    .put("passengerId", ride.optString("passengerId", "p" + orderId))
                    .put("passengerMobile", ride.optString("passengerMobile", ""));
            origin = location(ride, "origin");
            destination = location(ride, "destination");
            originAddress = ride.getString("originAddress");
            destinationAddress = ride.optString("destinationAddress", "");
            orderType = ride.optInt("orderType", 0);
            bookingTime = ride.optString("bookingTime", now());
            tipFee = ride.optInt("tipFee", 0);
            passengerCount = ride.optInt("passengerCount", 1);
            callTime = now();
        }

        private static JSONObject location(JSONObject ride, String prefix) throws JSONException {
            return new JSONObject().put("latitude", ride.optDouble(prefix + "Latitude", 0))
                    .put("longitude", ride.optDouble(prefix + "Longitude", 0));
        }

        /**
         * The order as the app's order calls read it.
         */
        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject(passenger.toString())
                    .put("orderId", orderId)
                    .put("orderType", orderType == 1 ? "RESERVATION" : "REALTIME")
                    .put("status", status)
                    .put("payStatus", payStatus)
                    .put("payType", payType)
                    .put("payProvider", "ONLINE".equals(payType) ? "ALIPAY" : payType)
                    .put("payTime", payTime)
                    .put("orderTotalAmount", String.valueOf(amount))
                    .put("originAddress", originAddress)
                    .put("destinationAddress", destinationAddress)
                    .put("originLocation", origin)
                    .put("destinationLocation", destination)
                    .put("tipFee", tipFee)
                    .put("callTime", callTime)
                    .put("createdDate", callTime)
                    .put("reservationTime", bookingTime)
                    .put("cancelReason", cancelReason)
                    .put("cancelPostscript", cancelPostscript);
            return json;
        }
    }

    final Map<String, Driver> drivers = new LinkedHashMap<>();
    final Map<String, String> codes = new LinkedHashMap<>();
    final Map<String, Driver> sessions = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    synchronized Driver addDriver(JSONObject spec) throws JSONException {
        Driver driver = new Driver(newId("d"));
        driver.idNumber = spec.optString("idNumber", null);
        driver.realName = spec.optString("realName", "司机");
        driver.plateNumber = spec.optString("plateNumber", "");
        driver.carStatus = spec.optString("carStatus", driver.plateNumber.isEmpty() ? "0" : "1");
        driver.mobile = spec.optString("mobile", null);
        driver.password = spec.optString("password", null);
        driver.distanceLimit = spec.optInt("distanceLimit", driver.distanceLimit);
        drivers.put(driver.userId, driver);
        return driver;
    }

    synchronized Driver byMobile(String mobile) {
        for (Driver driver : drivers.values()) {
            if (mobile != null && mobile.equals(driver.mobile)) {
                return driver;
            }
        }
        return null;
    }

    synchronized String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("[stand-in] 验证码 " + mobile + ": " + code);
        return code;
    }

    /**
     * A code is good once.
     */
    synchronized boolean useCode(String mobile, String code) {
        if (code != null && code.equals(codes.get(mobile))) {
            codes.remove(mobile);
            return true;
        }
        return false;
    }

    synchronized String openSession(Driver driver) {
        sessions.values().removeIf(d -> d == driver);
        String token = UUID.randomUUID().toString();
        sessions.put(token, driver);
        return token;
    }

    synchronized Driver session(String token) {
        return token == null ? null : sessions.get(token);
    }
}
