package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.reply;

/**
 * Stands in for the app's server: a driver's account: balance, journal, withdrawals, the bank
 * card and the Alipay account payouts go to. Verifying an Alipay account transfers a small
 * amount to it, which the driver reports back; the stand-in's own side shows that amount, as
 * the account holder would see it.
 */
class Money {

    static final int WITHDRAW_FAILED = 0x050001;
    static final int BALANCE_TOO_LOW = 0x050002;
    static final int CARD_WRONG = 0x040003;

    static class Account {
        double balance;
        final List<JSONObject> journal = new ArrayList<>();
        JSONObject card;
        String alipay;
        String alipayAmount;
        boolean alipayVerified;
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    static Account account(Store.Driver driver) {
        return accounts.computeIfAbsent(driver.userId, id -> new Account());
    }

    /**
     * Money into the driver's account, as an order's online payment or the company pays it.
     */
    static synchronized void credit(Store.Driver driver, double amount, String orderCode) throws Exception {
        Account account = account(driver);
        account.balance += amount;
        account.journal.add(new JSONObject().put("transactionType", "INCOME").put("payments", String.valueOf(amount))
                .put("orderCode", orderCode).put("transactionTime", Store.now()));
    }

    static void register(StandInServer server) {
        server.route("/standin/admin/credit", request -> {
            credit(server.store.drivers.get(request.body.getString("userId")), request.body.getDouble("amount"),
                    request.body.optString("orderCode"));
            return ok(null);
        });
        server.route("/standin/alipay", request -> {
            for (Account account : accounts.values()) {
                if (request.query.get("account").equals(account.alipay)) {
                    return ok(account.alipayAmount);
                }
            }
            return ok(null);
        });
        // checkStatus "" while no card is bound.
        server.routeSignedIn("/api/account/queryBalanceBankStatus", (request, driver) -> {
            Account account = account(driver);
            JSONObject status = new JSONObject().put("accountMoney", String.valueOf(account.balance))
                    .put("checkStatus", account.card == null ? "" : account.card.getString("checkStatus"));
            if (account.card != null) {
                status.put("account", account.card.getString("account")).put("bankName", account.card.getString("bankName"));
            }
            return ok(status);
        });
        // One day's entries, with the day's income as accessory.
        server.routeSignedIn("/api/accountJournal/list", (request, driver) -> {
            List<JSONObject> day = new ArrayList<>();
            double income = 0;
            synchronized (Money.class) {
                for (JSONObject entry : account(driver).journal) {
                    if (entry.getString("transactionTime").startsWith(request.body.optString("transactionTimes"))) {
                        day.add(entry);
                        if (entry.getString("transactionType").equals("INCOME")) {
                            income += entry.getDouble("payments");
                        }
                    }
                }
            }
            Collections.reverse(day);
            return ok(Orders.page(day, request.body)).put("accessory", String.valueOf(income));
        });
        server.routeSignedIn("/api/driverCashApplyController/withdrawalsApplication", (request, driver) -> {
            double money = request.body.getDouble("money");
            synchronized (Money.class) {
                Account account = account(driver);
                if (money <= 0) {
                    return reply(WITHDRAW_FAILED, null);
                }
                if (money > account.balance) {
                    return reply(BALANCE_TOO_LOW, null);
                }
                account.balance -= money;
                account.journal.add(new JSONObject().put("transactionType", "EXPENDITURE")
                        .put("payments", String.valueOf(money)).put("payType", request.body.optString("payType"))
                        .put("transactionTime", Store.now()));
            }
            return ok(null);
        });
        server.route("/api/bank/list", request -> ok(new JSONArray()
                .put(new JSONObject().put("bankName", "中国工商银行").put("bankCode", "ICBC"))
                .put(new JSONObject().put("bankName", "中国建设银行").put("bankCode", "CCB"))
                .put(new JSONObject().put("bankName", "中国农业银行").put("bankCode", "ABC"))
                .put(new JSONObject().put("bankName", "中国银行").put("bankCode", "BOC"))));
        server.routeSignedIn("/api/account/bindBankCard", (request, driver) -> {
            if (!server.store.useCode(request.body.optString("mobile"), request.body.optString("verifyCode"))) {
                return reply(Store.CODE_WRONG, null);
            }
            if (!request.body.optString("account").matches("\\d{16,19}")) {
                return reply(CARD_WRONG, null);
            }
            account(driver).card = new JSONObject(request.body.toString()).put("checkStatus", "CHECKING");
            return ok(null);
        });
        // The code went to the driver's phone; a small amount goes to the account to verify it.
        server.routeSignedIn("/api/alipayCash/verifyAlipay", (request, driver) -> {
            if (!server.store.useCode(driver.mobile, request.body.optString("verifyCode"))) {
                return reply(Store.CODE_WRONG, null);
            }
            Account account = account(driver);
            account.alipay = request.body.getString("driverEmail");
            // No money is transferred here; the amount is only recorded. nextInt(99) gives 0 to
            // 98, so adding 1 gives a whole number of cents from 1 to 99, formatted from 0.01 to
            // 0.99; a draw of 6, for example, stores "0.07".
            account.alipayAmount = String.format("0.%02d", 1 + random.nextInt(99));
            account.alipayVerified = false;
            return ok(null);
        });
        server.routeSignedIn("/api/alipayAccountLog/validateAlipayLogMoney", (request, driver) -> {
            Account account = account(driver);
            boolean right = request.body.optString("alipayAccount").equals(account.alipay) && account.alipayAmount != null
                    && Math.abs(request.body.optDouble("validateMoney", -1) - Double.parseDouble(account.alipayAmount)) < 0.001;
            account.alipayVerified |= right;
            return right ? ok(null) : reply(Store.INFO_NOT_FOUND, null);
        });
    }
}
