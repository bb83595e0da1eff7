/*
 * Drives a whole trip: a driver on duty receives a ride, and the trip screen shows the pickup on
 * the map. Three confirmed taps of the status button then report arrived, picked up and ended, and
 * each result is polled for before the next step. The collection screen takes cash or requests an
 * online amount, and a paid order leads to the order-over screen. Other tests cover a missing
 * location, navigation, an unroutable destination, a lost socket, an unanswered report, a report
 * far from the pickup and a passenger cancel.
 */
package com.dalrerio.android.driver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.dalrerio.android.driver.AppHost;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.PassengerInfo;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.ConfirmDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trip: to the passenger on the map, navigation, the arrived / picked up / ended reports and
 * their acks, collecting payment, the order's end and a cancel on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.pointAtServer();
    }


    /**
     * Reads the AMap behind the trip screen's map view, used to check markers and drawn routes.
     */
    private static AMap map(OrderReceivingActivity trip) {
        return ((MapView) trip.findViewById(R.id.mapview)).getMap();
    }

    /**
     * Puts the driver on duty, has a ride requested and returns the trip screen the assigned order
     * opens.
     */
    private static OrderReceivingActivity onTheWay(String mobile, String plate) throws Exception {
        MainActivity main = AppHost.onDuty(mobile, plate);
        AppHost.ride();
        return AppHost.trip(main).get();
    }

    /**
     * Taps the status button and confirms.
     */
    private static void report(OrderReceivingActivity trip) {
        trip.findViewById(R.id.passenger_state).performClick();
        // Each report goes through a ConfirmDialog, which is asserted before its yes button is
        // tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog);
        confirm.findViewById(R.id.yes).performClick();
    }

    @Test
    public void theMapPageShowsThePassengerAndCallsThem() throws Exception {
        OrderReceivingActivity trip = onTheWay("13900000301", "黑A00301");
        // The pickup address and the go-to-passenger title show, and the first marker is the
        // passenger icon at the pickup's latitude of 45.76.
        assertTrue(AppHost.texts(trip).containsAll(List.of("哈尔滨站", "去哈尔滨站接乘客")));
        assertEquals("the pickup is marked", R.drawable.user_tag, map(trip).getMarkers().get(0).getIcon().resourceId);
        assertEquals(45.76, map(trip).getMarkers().get(0).getPosition().latitude, 0);
        trip.findViewById(R.id.location_btn).performClick();
        trip.findViewById(R.id.call_user).performClick();
        // Calling the passenger starts an ACTION_CALL intent dialling the passenger's number.
        Intent call = AppHost.awaitStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000000", call.getDataString());
    }

    @Test
    public void withoutAFixTheReportWaits() throws Exception {
        OrderReceivingActivity trip = onTheWay("13900000302", "黑A00302");
        // Clearing the shared last location leaves no position: both the status report and
        // navigation stop with a please-wait toast instead of going on.
        com.dalrerio.android.driver.service.GaoDeMapService.lastLocation = null;
        trip.findViewById(R.id.passenger_state).performClick();
        assertEquals("正在定位中，请稍后再试", AppHost.toast());
        trip.findViewById(R.id.daohang).performClick();
        assertEquals("请稍后，正在获取您的位置信息！", AppHost.toast());
    }

    @Test
    public void navigationTellsTheRouteAndBackReturnsToTheMap() throws Exception {
        MainActivity main = AppHost.onDuty("13900000303", "黑A00303");
        AppHost.ride();
        // The position is set before the trip screen opens, so navigation can start at once.
        AppHost.gpsFix(45.75, 126.65);
        OrderReceivingActivity trip = AppHost.trip(main).get();
        trip.findViewById(R.id.daohang).performClick();
        // Navigation moves the pager to its second page; distance and time fill in asynchronously,
        // so the test polls for the distance unit before asserting 1.9 km and 3.2 minutes.
        ViewPager pages = trip.findViewById(R.id.viewpager);
        assertEquals(1, pages.getCurrentItem());
        AppHost.waitUntil("the guidance", () -> AppHost.text(trip, R.id.shengyujuli).endsWith("公里"));
        assertEquals("1.9公里", AppHost.text(trip, R.id.shengyujuli));
        assertEquals("3.2分钟", AppHost.text(trip, R.id.time));
        AppHost.waitUntil("the route told", () -> AppHost.spoken().stream().anyMatch(s -> s.startsWith("开始导航，全程19")));
        // Back while navigating returns the pager to the map page.
        trip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void aRouteThatCannotBeWorkedOutIsToldInADialog() throws Exception {
        MainActivity main = AppHost.onDuty("13900000304", "黑A00304");
        // The ride names a destination but gives it no coordinates, so once serving, navigating to
        // it ends in the error dialog asserted below.
        AppHost.call("/standin/passenger/requestRide", new JSONObject().put("originAddress", "哈尔滨站")
                .put("originLatitude", 45.76).put("originLongitude", 126.63).put("destinationAddress", "太阳岛"));
        OrderReceivingActivity trip = AppHost.trip(main).get();
        report(trip);
        // After the arrived report the button's label changes to the pick-up string, which marks
        // the arrived state here.
        AppHost.waitUntil("arrived", () -> AppHost.text(trip, R.id.passenger_state).equals(trip.getString(R.string.jiedao_passenger)));
        report(trip);
        AppHost.waitUntil("serving", () -> !trip.isRouteToPassenger());
        trip.findViewById(R.id.daohang).performClick();
        // Earlier reports leave ConfirmDialogs as the latest dialog, so the wait skips those until
        // a different dialog, the navigation failure, appears.
        AppHost.waitUntil("the failure", () -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ConfirmDialog));
        assertEquals("终点错误,无法为您导航！", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.jalretor.R.id.message)).getText().toString());
    }

    @Test
    public void arrivedPickedUpEndedThenCashCollected() throws Exception {
        OrderReceivingActivity trip = onTheWay("13900000305", "黑A00305");
        PassengerInfo order = trip.getPassengerInfo();
        report(trip);
        AppHost.waitUntil("arrived", () -> AppHost.text(trip, R.id.title_text).equals("等待乘客上车"));
        // The server records ARRIVED once the title shows waiting for the passenger to board.
        assertEquals("ARRIVED", AppHost.order(order.getOrderId()).getString("status"));

        report(trip);
        AppHost.waitUntil("serving", () -> !trip.isRouteToPassenger());
        // Once picked up, the trip stops routing to the passenger, a polyline to the destination
        // is drawn and the destination address shows.
        AppHost.waitUntil("the route to the destination", () -> !map(trip).getPolylines().isEmpty());
        assertTrue(AppHost.texts(trip).contains("中央大街"));

        report(trip);
        // The end report starts the collection screen with the order, and the server marks it
        // COMPLETED.
        Intent collect = AppHost.awaitStarted();
        assertEquals(CollectionActivity.class.getName(), collect.getComponent().getClassName());
        assertEquals("COMPLETED", AppHost.order(order.getOrderId()).getString("status"));

        // Built from the captured intent, the collection screen shows the order's tip of 3; cash
        // collection returns home and records CASH paid with SUCCESS.
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class, collect).setup().get();
        assertEquals("小费:3元", AppHost.text(collection, R.id.tip));
        AppHost.withText(collection.getWindow().getDecorView(), "现金收款").performClick();
        assertEquals(MainActivity.class.getName(), AppHost.started());
        JSONObject paid = AppHost.order(order.getOrderId());
        assertEquals("CASH", paid.getString("payType"));
        assertEquals("SUCCESS", paid.getString("payStatus"));
    }

    @Test
    public void aReportFarFromThePickupIsRefusedAndAStalledOneReconnects() throws Exception {
        OrderReceivingActivity trip = onTheWay("13900000306", "黑A00306");
        String ws = ServerUrls.getWsUrl();
        // With the websocket URL on a local port the test expects to refuse and the socket
        // stopped, the next report cannot be sent, and the button stays enabled for another try.
        ServerUrls.setWsUrl("ws://127.0.0.1:9/ws");
        trip.stopSocketTask();
        report(trip);
        assertTrue("a report that could not be sent can be made again", trip.findViewById(R.id.passenger_state).isEnabled());
        ServerUrls.setWsUrl(ws);
        trip.reconnectSocket();
        AppHost.waitUntil("connected again", trip::isServiceConnected);

        String userId = AppHost.order(trip.getPassengerInfo().getOrderId()).getString("driverId");
        // After the admin hold for this driver's user id the report is not answered and the button
        // stays disabled; 2.1 s of idle time is enough for the screen to reconnect and re-enable
        // it.
        AppHost.call("/standin/admin/hold", new JSONObject().put("userId", userId));
        report(trip);
        assertFalse(trip.findViewById(R.id.passenger_state).isEnabled());
        AppHost.idle(2100);
        assertTrue("reconnected", trip.findViewById(R.id.passenger_state).isEnabled());

        // Latitude 45.9 is 0.14 degrees, roughly 15 km, north of the 45.76 pickup, so the arrival
        // is refused with a not-at-pickup toast and the app returns home.
        com.dalrerio.android.driver.service.GaoDeMapService.lastLocation.setLatitude(45.9);
        report(trip);
        AppHost.waitUntil("the refusal", () -> "您还未到达上车点".equals(AppHost.toast()));
        assertEquals(MainActivity.class.getName(), AppHost.started());
    }

    /**
     * Runs a trip through its three confirmed reports and returns the collection screen the last
     * one opens.
     */
    private CollectionActivity collecting(String mobile, String plate) throws Exception {
        OrderReceivingActivity trip = onTheWay(mobile, plate);
        report(trip);
        AppHost.waitUntil("arrived", () -> AppHost.text(trip, R.id.title_text).equals("等待乘客上车"));
        report(trip);
        AppHost.waitUntil("serving", () -> !trip.isRouteToPassenger());
        report(trip);
        return AppHost.open(CollectionActivity.class);
    }

    @Test
    public void anAmountIsRequestedCheckedAndPaidOnline() throws Exception {
        CollectionActivity collection = collecting("13900000307", "黑A00307");
        // An empty amount asks for one, and 12.345, with three decimals, is rejected as invalid.
        // 25.5 is sent; once it is acknowledged the button is disabled and reads wait for the
        // passenger to pay.
        collection.findViewById(R.id.requestPay).performClick();
        assertEquals("请输入金额", AppHost.toast());
        ((EditText) collection.findViewById(R.id.money_edit)).setText("12.345");
        collection.findViewById(R.id.requestPay).performClick();
        assertEquals("金额不合法", AppHost.toast());

        ((EditText) collection.findViewById(R.id.money_edit)).setText("25.5");
        collection.findViewById(R.id.requestPay).performClick();
        AppHost.waitUntil("the request acknowledged", () -> !collection.findViewById(R.id.requestPay).isEnabled());
        assertEquals("请等待乘客付款", AppHost.text(collection, R.id.requestPay));

        String orderId = collection.getIntent().<PassengerInfo>getParcelableExtra("passengerInfo").getOrderId();
        // The passenger's payment opens the order-over screen, which shows the requested 25.5 and
        // the server's pay time; back from it returns home.
        AppHost.call("/standin/passenger/pay", new JSONObject().put("orderId", orderId));
        Intent over = AppHost.awaitStarted();
        assertEquals(OrderOverActivity.class.getName(), over.getComponent().getClassName());
        OrderOverActivity done = Robolectric.buildActivity(OrderOverActivity.class, over).setup().get();
        assertEquals("25.5", AppHost.text(done, R.id.monry));
        assertEquals(AppHost.order(orderId).getString("payTime"), AppHost.text(done, R.id.date));
        done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), AppHost.started());
    }

    @Test
    public void aRefusedAmountCanBeChanged() throws Exception {
        CollectionActivity collection = collecting("13900000310", "黑A00310");
        // Clearing the server's orders makes the request fail; the amount field is locked while it
        // is out and unlocked once it is refused, so a new amount can be entered.
        AppHost.call("/standin/admin/clearOrders", new JSONObject());
        EditText amount = collection.findViewById(R.id.money_edit);
        amount.setText("25.5");
        collection.findViewById(R.id.requestPay).performClick();
        assertFalse(amount.isEnabled());
        AppHost.waitUntil("the refusal", amount::isEnabled);
    }

    @Test
    public void aPaymentPushShowsTheOrderOver() throws Exception {
        CollectionActivity collection = collecting("13900000308", "黑A00308");
        String orderId = collection.getIntent().<PassengerInfo>getParcelableExtra("passengerInfo").getOrderId();
        // The passenger pays 30; the push's started intent is consumed, the result is also fed to
        // the screen directly, and the order-over screen shows 30 formatted as 30.0.
        AppHost.call("/standin/passenger/pay", new JSONObject().put("orderId", orderId).put("amount", 30));
        AppHost.awaitStarted();
        collection.onPaymentResult(orderId, true);
        OrderOverActivity done = AppHost.open(OrderOverActivity.class);
        assertEquals("30.0", AppHost.text(done, R.id.monry));
    }

    @Test
    public void aCancelOnTheWayShowsTheCancelScreen() throws Exception {
        OrderReceivingActivity trip = onTheWay("13900000309", "黑A00309");
        // A passenger cancel finishes the trip screen and opens the cancel screen, which joins
        // reason and postscript with a newline and shows the ride's origin and destination; its
        // return button goes home.
        AppHost.call("/standin/passenger/cancel", new JSONObject().put("orderId", trip.getPassengerInfo().getOrderId())
                .put("reason", "不需要了").put("postscript", "抱歉"));
        OrderCancelActivity cancelled = AppHost.open(OrderCancelActivity.class);
        assertTrue(trip.isFinishing());
        assertEquals("不需要了\n抱歉", AppHost.text(cancelled, R.id.con));
        assertEquals("哈尔滨站", AppHost.text(cancelled, R.id.shifadi));
        assertEquals("中央大街", AppHost.text(cancelled, R.id.mudidi));
        cancelled.findViewById(R.id.return_btn).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.started());
    }

    @Test
    public void theNavigationScreenDrivesItsFixedRoute() throws Exception {
        // A first navigation screen announces its route and is destroyed. After a second one opens
        // and a further second of idle, exactly one new start announcement is heard, so the
        // destroyed screen keeps no guidance running.
        ActivityController<NavigationBaseActivity> navigation = Robolectric.buildActivity(NavigationBaseActivity.class).setup();
        AppHost.waitUntil("the route told", () -> AppHost.spoken().stream().anyMatch(s -> s.startsWith("开始导航")));
        navigation.pause().stop().destroy();
        int started = AppHost.spoken().size();
        Robolectric.buildActivity(NavigationBaseActivity.class).setup();
        AppHost.waitUntil("the route told again", () -> AppHost.spoken().size() > started);
        AppHost.idle(1000);
        assertEquals("only the open screen navigates", 1, AppHost.spoken().subList(started, AppHost.spoken().size())
                .stream().filter(s -> s.startsWith("开始导航")).count());
        assertTrue(RuntimeEnvironment.getApplication() != null);
    }
}
