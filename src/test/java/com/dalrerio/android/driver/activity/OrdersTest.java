/*
 * Covers the trip-order lists and their detail screen, the message tab on home, and MainActivity's
 * push handlers. Orders and notices are seeded through AppHost.call with the history and notice
 * helpers before the app starts. Screens are then reached by following started intents or by
 * building an activity from a hand-made Intent. Each list is a PagingListView whose inner ListView
 * is read for counts, and those counts run one above the items, so 20 orders read as 21 and 10
 * notices plus one as 11. Waits poll because pages and detail lookups load asynchronously.
 */
package com.dalrerio.android.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerio.android.driver.AppHost;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.PassengerInfo;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.PagingListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trip orders and their detail, the message tab and its notices, and the pushes that open them.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.pointAtServer();
    }

    /**
     * Posts count orders with the given type and statuses; RESERVATION maps to orderType 1 and
     * anything else to 0, payType is ONLINE only for SUCCESS, and only the first id of the reply's
     * data array is returned, even when 45 are made.
     */
    private static String history(String userId, int count, String orderType, String status, String payStatus) throws Exception {
        return AppHost.call("/standin/admin/order", new JSONObject().put("userId", userId).put("count", count)
                .put("orderType", "RESERVATION".equals(orderType) ? 1 : 0).put("status", status).put("payStatus", payStatus)
                .put("payType", "SUCCESS".equals(payStatus) ? "ONLINE" : "").put("amount", 18)
                .put("passengerName", "王先生").put("passengerMobile", "13700000001").put("originAddress", "哈尔滨站")
                .put("originLatitude", 45.76).put("originLongitude", 126.63).put("destinationAddress", "中央大街")
                .put("destinationLatitude", 45.77).put("destinationLongitude", 126.62)).getJSONArray("data").getString(0);
    }

    /**
     * The id names the PagingListView wrapper, and the rows live in its inner listview.
     */
    private static ListView rows(OrderListActivity list, int id) {
        return ((PagingListView) list.findViewById(id)).findViewById(R.id.listview);
    }

    /**
     * Taps the trip entry on home, then builds OrderListActivity from the intent it started, since
     * Robolectric records started activities instead of launching them.
     */
    private static ActivityController<OrderListActivity> tripOrders(MainActivity main) throws Exception {
        main.findViewById(R.id.my_xingcheng).performClick();
        ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class, AppHost.awaitStarted()).setup();
        AppHost.idle(0);
        return list;
    }

    @Test
    public void tripOrdersLoadPageAfterPageAndSwitchTabs() throws Exception {
        String userId = AppHost.driver("13900000401", "黑A00401", "1");
        // 45 completed realtime orders fill two pages of 20 with 5 left over, and one booked
        // reservation fills the other tab.
        history(userId, 45, "REALTIME", "COMPLETED", "SUCCESS");
        history(userId, 1, "RESERVATION", "BOOKED", "");
        ActivityController<OrderListActivity> screen = tripOrders(AppHost.start("13900000401").get());
        OrderListActivity list = screen.get();
        ListView realtime = rows(list, R.id.shishilist);
        AppHost.waitUntil("the first page", () -> realtime.getAdapter().getCount() == 21);
        AppHost.scrollToEnd(list, realtime);
        AppHost.waitUntil("the second page", () -> realtime.getAdapter().getCount() == 41);
        // The sleep and idle give a second page request time to land, so a count still at 41 means
        // one fling loaded one page.
        Thread.sleep(500);
        AppHost.idle(0);
        assertEquals("one page a fling", 41, realtime.getAdapter().getCount());

        // Back from an order's detail the list starts again from its first page, and pages on.
        AppHost.tap(list, realtime.getChildAt(0));
        assertEquals(OrderListdetailActivity.class.getName(), AppHost.started());
        // Running the screen through pause to resume reloads it from the first page, so 41 falls
        // back to 21.
        screen.pause().stop().restart().start().resume();
        AppHost.waitUntil("the first page again", () -> realtime.getAdapter().getCount() == 21);
        // A page that fails is asked for again on the next fling.
        String token = UserEntity.getInstance().getToken();
        // The token is swapped for an invalid one so the next page fails, then restored so the
        // following fling asks for that page again.
        UserEntity.getInstance().setToken("expired");
        AppHost.scrollToEnd(list, realtime);
        TextView empty = ((PagingListView) list.findViewById(R.id.shishilist)).findViewById(R.id.empty_text);
        AppHost.waitUntil("the failed page", () -> empty.getText().toString().equals("获取失败"));
        UserEntity.getInstance().setToken(token);
        AppHost.scrollToEnd(list, realtime);
        AppHost.waitUntil("the second page again", () -> realtime.getAdapter().getCount() == 41);

        // The yuyue tab shows the reservation list and hides the realtime one, and the booked
        // reservation is labelled 接单成功.
        list.findViewById(R.id.yuyue).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.yuyuelist).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.shishilist).getVisibility());
        ListView reservations = rows(list, R.id.yuyuelist);
        AppHost.waitUntil("the reservation", () -> reservations.getAdapter().getCount() == 2);
        AppHost.layout(list);
        assertTrue(AppHost.texts(list).contains("接单成功"));
    }

    @Test
    public void aListThatFailsToLoadSaysSo() throws Exception {
        AppHost.driver("13900000402", "黑A00402", "1");
        MainActivity main = AppHost.start("13900000402").get();
        // Set after home has started but before the list opens, so the list's request fails and
        // its empty text reads 获取失败.
        ServerUrls.setBaseUrl("http://127.0.0.1:9");
        OrderListActivity list = tripOrders(main).get();
        TextView empty = ((PagingListView) list.findViewById(R.id.shishilist)).findViewById(R.id.empty_text);
        AppHost.waitUntil("the failure", () -> empty.getText().toString().equals("获取失败"));
    }

    @Test
    public void aCompletedUnpaidOrderOffersCollection() throws Exception {
        String userId = AppHost.driver("13900000403", "黑A00403", "1");
        // A completed order still WAITING for payment gets a collect button that opens
        // CollectionActivity with that order.
        String orderId = history(userId, 1, "REALTIME", "COMPLETED", "WAITING");
        MainActivity main = AppHost.start("13900000403").get();
        main.findViewById(R.id.start).performClick();
        AppHost.waitUntil("online", main::isServiceConnected);
        OrderListActivity list = tripOrders(main).get();
        ListView realtime = rows(list, R.id.shishilist);
        AppHost.waitUntil("the order", () -> realtime.getAdapter().getCount() == 2);
        AppHost.layout(list);
        AppHost.withText(realtime, "发起收款").performClick();
        Intent collect = AppHost.awaitStarted();
        assertEquals(CollectionActivity.class.getName(), collect.getComponent().getClassName());
        assertEquals(orderId, collect.<PassengerInfo>getParcelableExtra("passengerInfo").getOrderId());
    }

    /**
     * Builds the detail screen from the server's order JSON as the data extra and a status label
     * as the content extra.
     */
    private static OrderListdetailActivity detail(String orderId, String label) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderListdetailActivity.class)
                .putExtra("data", AppHost.call("/standin/order?orderId=" + orderId, new JSONObject()).getJSONObject("data").toString())
                .putExtra("content", label);
        return Robolectric.buildActivity(OrderListdetailActivity.class, open).setup().get();
    }

    @Test
    public void anUnpaidOrderIsMarkedPaidInCashUnlessOffline() throws Exception {
        String userId = AppHost.driver("13900000404", "黑A00404", "1");
        String orderId = history(userId, 1, "REALTIME", "COMPLETED", "WAITING");
        AppHost.start("13900000404");
        OrderListdetailActivity detail = detail(orderId, "待支付");
        assertEquals("已送达乘客，尚未收款", ((TextView) detail.findViewById(R.id.con)).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the cash button only toasts; the saved network info is put back
        // before the next press.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        detail.findViewById(R.id.money_fukuan).performClick();
        assertEquals("网络不可用，请检查网络状态!", AppHost.toast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Pressing again with a network records a CASH payment, shows the success toast and
        // finishes the screen.
        detail.findViewById(R.id.money_fukuan).performClick();
        AppHost.waitUntil("paid", () -> "支付成功".equals(AppHost.toast()));
        assertEquals("CASH", AppHost.order(orderId).getString("payType"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aBookedReservationIsStartedIntoTheTripAndThePassengerCalled() throws Exception {
        String userId = AppHost.driver("13900000405", "黑A00405", "1");
        String orderId = history(userId, 1, "RESERVATION", "BOOKED", "");
        MainActivity main = AppHost.start("13900000405").get();
        // The fix is at the order's origin coordinates and comes before going online.
        AppHost.gpsFix(45.76, 126.63);
        main.findViewById(R.id.start).performClick();
        AppHost.waitUntil("online", main::isServiceConnected);
        OrderListdetailActivity detail = detail(orderId, "接单成功");
        // The call button starts an intent with a tel: URI for the passenger's mobile.
        detail.findViewById(R.id.call_user).performClick();
        assertEquals("tel:13700000001", AppHost.awaitStarted().getDataString());

        // Starting the pickup moves the order to READY and opens the trip screen.
        detail.findViewById(R.id.jiechengke).performClick();
        Intent trip = AppHost.awaitStarted();
        assertEquals(OrderReceivingActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("READY", AppHost.order(orderId).getString("status"));
    }

    /**
     * Posts one notice and returns the reply's data as its id; the content is the title plus a
     * suffix, as in 系统通知10的内容.
     */
    private static String notice(String userId, String type, String title) throws Exception {
        return AppHost.call("/standin/admin/message", new JSONObject().put("userId", userId).put("messageType", type)
                .put("title", title).put("content", title + "的内容")).getString("data");
    }

    @Test
    public void messagesCountTheUnreadAndATapMarksOneReadAndShowsIt() throws Exception {
        String userId = AppHost.driver("13900000406", "黑A00406", "1");
        // One QY notice and ten SYSTEM notices: the company badge reads 1, while the system badge
        // shows 9+ for 10.
        notice(userId, "QY", "公司通知");
        for (int i = 1; i <= 10; i++) {
            notice(userId, "SYSTEM", "系统通知" + i);
        }
        MainActivity main = AppHost.start("13900000406").get();
        TextView systemUnread = main.findViewById(R.id.sys_mess).findViewById(R.id.mes_unread);
        TextView companyUnread = main.findViewById(R.id.institutions_mes).findViewById(R.id.mes_unread);
        ListView messages = main.findViewById(R.id.list_sys).findViewById(R.id.listview);
        AppHost.waitUntil("the counts and the notices", () -> companyUnread.getText().toString().equals("1")
                && systemUnread.getText().toString().equals("9+") && messages.getAdapter().getCount() == 11);
        // The tab tapped again while the page its last tap asked for is on its way: once both pages
        // have answered, each notice is listed once.
        AppHost.tap(main, main.findViewById(R.id.sys_mess));
        AppHost.tap(main, main.findViewById(R.id.sys_mess));
        AppHost.waitUntil("the notices again", () -> messages.getAdapter().getCount() == 11);
        // The pause gives the later of the two page replies time to arrive before duplicates are
        // checked.
        Thread.sleep(500);
        AppHost.idle(0);
        java.util.Set<String> titles = new java.util.HashSet<>();
        // The last adapter position is the extra row, so only the first count minus one are
        // notices; 10 distinct titles over 10 rows means none was listed twice.
        for (int i = 0; i < messages.getAdapter().getCount() - 1; i++) {
            titles.add(((JSONObject) messages.getAdapter().getItem(i)).getString("title"));
        }
        assertEquals(11, messages.getAdapter().getCount());
        assertEquals(10, titles.size());
        AppHost.layout(main);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Without a network the tap only toasts and opens nothing.
        messages.performItemClick(messages.getChildAt(0), 0, 0);
        assertEquals("网络不可用，请检查网络状态!", AppHost.toast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Row 0 holds the newest notice, 系统通知10.
        messages.performItemClick(messages.getChildAt(0), 0, 0);
        Intent opened = AppHost.awaitStarted();
        assertEquals(WithdrawNoticeActivity.class.getName(), opened.getComponent().getClassName());
        WithdrawNoticeActivity notice = Robolectric.buildActivity(WithdrawNoticeActivity.class, opened).setup().get();
        assertEquals("系统通知10", ((TextView) notice.findViewById(R.id.title_text)).getText().toString());
        assertEquals("系统通知10的内容", ((TextView) notice.findViewById(R.id.con)).getText().toString());
        // After this broadcast the system badge is expected to fall from 9+ to 9, leaving nine
        // unread.
        main.sendBroadcast(new Intent("account_withdraw_action"));
        AppHost.waitUntil("one read", () -> systemUnread.getText().toString().equals("9"));
    }

    @Test
    public void pushesOpenTheirScreens() throws Exception {
        String userId = AppHost.driver("13900000407", "黑A00407", "1");
        String reservation = history(userId, 1, "RESERVATION", "BOOKED", "");
        String cancelled = history(userId, 1, "REALTIME", "CANCELED", "");
        String messageId = notice(userId, "SYSTEM", "提现到账");
        MainActivity main = AppHost.start("13900000407").get();
        AppHost.gpsFix(45.76, 126.63);

        // onReservationReady opens the detail screen labelled 接单成功.
        main.onReservationReady(reservation, true);
        Intent ready = AppHost.awaitStarted();
        assertEquals(OrderListdetailActivity.class.getName(), ready.getComponent().getClassName());
        assertEquals("接单成功", ready.getStringExtra("content"));

        // Started while the socket is down: the pickup screen opens once it connects, and only then.
        main.onReservationStart(reservation, true);
        assertEquals(OrderReceivingActivity.class.getName(), AppHost.started());
        // Reconnecting afterwards must not open the trip screen a second time.
        main.reconnectSocket();
        AppHost.idle(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        main.onOrderCancelled(cancelled, true);
        assertEquals(OrderCancelActivity.class.getName(), AppHost.started());

        main.onWithdrawNotice(messageId, true);
        assertEquals(MyMoneyActivity.class.getName(), AppHost.started());

        // Even with false, onMessagePush opens the notice screen with the message JSON as its data
        // extra.
        main.onMessagePush(messageId, false);
        Intent shown = AppHost.awaitStarted();
        assertEquals(WithdrawNoticeActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("提现到账", new JSONObject(shown.getStringExtra("data")).getString("title"));

        // With the base URL pointing where requests fail, the cancel push's order lookup fails and
        // toasts 获取订单失败.
        ServerUrls.setBaseUrl("http://127.0.0.1:9");
        main.onOrderCancelled(cancelled, true);
        AppHost.waitUntil("the failed load", () -> "获取订单失败".equals(AppHost.toast()));
    }
}
