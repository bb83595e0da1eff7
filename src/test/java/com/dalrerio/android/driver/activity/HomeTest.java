/*
 * Exercises MainActivity and the duties it drives: tab paging, going online and offline, and order
 * offers arriving while online that are grabbed, lost, declined or cancelled. It also covers
 * location fixes kept in a static field of the map service, reopening an unfinished trip at
 * launch, release updates, offline maps, log upload, the back key and background notices. Most
 * tests start from AppHost.home or AppHost.onDuty, create orders with AppHost.ride and then poll
 * with AppHost.waitUntil, because offers and server replies arrive asynchronously. Online state is
 * observed through the static SocketService.serviceFlag and MainActivity.isServiceConnected. Some
 * tests change process-wide state such as the base URL, the default Locale and the static last
 * location.
 */
package com.dalrerio.android.driver.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrerio.android.driver.APP;
import com.dalrerio.android.driver.AppHost;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.service.GaoDeMapService;
import com.dalrerio.android.driver.service.SocketService;
import com.dalrerio.android.driver.utils.LogFileWriter;
import com.dalrerio.android.driver.utils.PassengerInfo;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.utils.SoundPlayer;
import com.dalrerio.android.driver.widget.OrderDialog;
import com.dalrerio.android.driver.widget.OrderGrabDialog;
import com.dalrerio.android.driver.widget.UpdateDialog;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home and dispatch: the tabs, going online and offline, orders offered, grabbed, declined and
 * cancelled, location, an unfinished trip, updates, and the home screen's other duties.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.pointAtServer();
    }

    /**
     * Reads the order panel's own showing flag rather than the view's visibility.
     */
    private static boolean panelShown(MainActivity main) {
        return ((OrderDialog) main.findViewById(R.id.orderdialog)).isShowing();
    }

    /**
     * Presses accept through the dialog library's R id, shared by the confirm and notice dialogs
     * used here.
     */
    private static void accept(Dialog dialog) {
        dialog.findViewById(com.jalretor.R.id.button_accept).performClick();
    }

    @Test
    public void homeOpensOnTheMiddleOfThreeTabs() throws Exception {
        MainActivity main = AppHost.home("13900000201", "黑A00201", "1");
        ViewPager pager = main.findViewById(R.id.moretab_viewPager);
        ViewGroup tabs = main.findViewById(R.id.moretab_indicator);
        // Three tabs with the pager starting on index 1; tapping tab 0 moves the pager and moves
        // the selected state with it.
        assertEquals(3, tabs.getChildCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void withoutACarStartingOffersRegistration() throws Exception {
        // No plate and status "0": pressing start offers registration instead of going online, and
        // the socket flag stays false.
        MainActivity main = AppHost.home("13900000202", "", "0");
        main.findViewById(R.id.start).performClick();
        accept(ShadowDialog.getLatestDialog());
        Intent register = AppHost.awaitStarted();
        assertEquals(CarRegisterAndLogoutActivity.class.getName(), register.getComponent().getClassName());
        // The register screen is told which form to show through the type extra, set from the same
        // car_change string resource.
        assertEquals(main.getString(R.string.car_change), register.getStringExtra("type"));
        assertFalse(SocketService.serviceFlag);
    }

    @Test
    public void aCarUnderReviewIsCheckedAgainAndAFailedCheckStaysOffline() throws Exception {
        MainActivity main = AppHost.home("13900000203", "黑A00203", "2");
        // Points requests at an address the tests expect to fail, so the car status check fails;
        // the 3000 ms idle lets that request fail before the driver is checked to still be
        // offline.
        ServerUrls.setBaseUrl("http://127.0.0.1:9");
        main.findViewById(R.id.start).performClick();
        AppHost.idle(3000);
        assertFalse(AppHost.online(main));
        assertFalse(SocketService.serviceFlag);

        // With the server restored, the same press checks the car status again and shows the
        // under-review notice instead of going online.
        ServerUrls.setBaseUrl(AppHost.SERVER);
        main.findViewById(R.id.start).performClick();
        AppHost.waitUntil("the review notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(com.jalretor.R.id.message);
        assertEquals("车辆注册中，请耐心等待审批", message.getText().toString());
        assertFalse(AppHost.online(main));
    }

    @Test
    public void goOnlineThenOffline() throws Exception {
        MainActivity main = AppHost.onDuty("13900000204", "黑A00204");
        assertTrue(SocketService.serviceFlag);
        main.findViewById(R.id.shouche).performClick();
        // Going offline hides the shouche control, clears isServiceConnected and resets the static
        // socket flag.
        AppHost.waitUntil("offline", () -> main.findViewById(R.id.shouche).getVisibility() == View.GONE);
        assertFalse(main.isServiceConnected());
        assertFalse(SocketService.serviceFlag);
    }

    @Test
    public void anOfferedOrderIsToldThenGrabbedIntoTheTrip() throws Exception {
        MainActivity main = AppHost.onDuty("13900000205", "黑A00205");
        // AppHost.ride returns the new order's id, which is later used to read the order back from
        // the server.
        String orderId = AppHost.ride();
        AppHost.waitUntil("the order panel", () -> panelShown(main));
        // The panel shows origin, destination, tip and passenger count as "3元  2人", with two
        // spaces, plus a nearby hint.
        assertTrue(AppHost.texts(main).containsAll(java.util.List.of("哈尔滨站", "中央大街", "3元  2人", "乘客就在您附近")));
        AppHost.idle(1600);
        assertTrue("the order is read out", AppHost.spoken().get(0).contains("从哈尔滨站到中央大街"));
        TextView start = main.findViewById(R.id.start);
        // The start button doubles as a countdown; 1.6 s plus 4 s after the offer it must still
        // not read 0 to 3 while speech is playing.
        AppHost.idle(4000);
        assertFalse("the countdown waits while the voice speaks", start.getText().toString().matches("[0-3]"));

        // Pressing start during the offer grabs it: the trip screen opens with the order's
        // PassengerInfo and the server marks the order BOOKED.
        start.performClick();
        Intent trip = AppHost.awaitStarted();
        assertEquals(OrderReceivingActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(orderId, trip.<PassengerInfo>getParcelableExtra("passengerInfo").getOrderId());
        assertEquals("BOOKED", AppHost.order(orderId).getString("status"));
    }

    @Test
    public void aLostGrabIsToldAndAnUnansweredOfferIsDeclined() throws Exception {
        MainActivity main = AppHost.onDuty("13900000206", "黑A00206");
        String taken = AppHost.ride();
        AppHost.waitUntil("the order panel", () -> panelShown(main));
        // Creates and logs in a second driver; the data field of the login reply is that driver's
        // token, which is used to grab the offered order first.
        AppHost.call("/standin/admin/driver", new JSONObject().put("mobile", "13900000207").put("password", "x")
                .put("plateNumber", "黑A00207").put("carStatus", "1"));
        String other = AppHost.call("/public/api/user/login", new JSONObject().put("username", "13900000207")
                .put("password", "x")).getString("data");
        AppHost.grabElsewhere(other, taken);
        // Pressing start after the order has gone elsewhere speaks the lost-grab message and
        // closes the panel.
        main.findViewById(R.id.start).performClick();
        AppHost.waitUntil("the lost grab", () -> AppHost.spoken().contains("订单已被抢"));
        assertFalse(panelShown(main));

        // The next one, 6.7 km away, on a phone whose language writes a decimal comma.
        AppHost.gpsFix(45.70, 126.63);
        // Locale.setDefault is process-wide, so the old default is saved and put back in finally,
        // with only the next order's arrival running under the German locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        String ignored;
        try {
            ignored = AppHost.ride();
            AppHost.waitUntil("the next order", () -> panelShown(main));
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(AppHost.texts(main).contains("距您6.7公里"));
        // The offer is left unanswered; the wait ends when the server lists exactly one decliner,
        // and any lookup exception counts as not yet.
        AppHost.waitUntil("the declined offer", () -> {
            try {
                return AppHost.order(ignored).getJSONArray("declinedBy").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(panelShown(main));

        // Both offers' beeps finish loading only now: each plays its own.
        java.lang.reflect.Field pool = SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool beeps = shadowOf((SoundPool) pool.get(SoundPlayer.getInstance()));
        beeps.notifyResourceLoaded(R.raw.di, true);
        assertEquals(2, beeps.getResourcePlaybacks(R.raw.di).stream().mapToInt(p -> p.soundId).distinct().count());
    }

    @Test
    public void anOrderCancelledWhileOfferedClosesThePanel() throws Exception {
        MainActivity main = AppHost.onDuty("13900000208", "黑A00208");
        // Offered before the location service has its first fix.
        GaoDeMapService.lastLocation = null;
        String orderId = AppHost.ride();
        AppHost.waitUntil("the order panel", () -> panelShown(main));
        // The passenger cancels with a reason, after which the panel closes and the reason is
        // spoken.
        AppHost.call("/standin/passenger/cancel", new JSONObject().put("orderId", orderId).put("reason", "行程有变"));
        AppHost.waitUntil("the closed panel", () -> !panelShown(main));
        AppHost.waitUntil("the reason told", () -> AppHost.spoken().contains("行程有变"));
    }

    @Test
    public void onOtherScreensTheGrabDialogOffersTheOrder() throws Exception {
        AppHost.onDuty("13900000209", "黑A00209");
        // With another screen built on top, an offer arrives as an OrderGrabDialog instead of the
        // home panel.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String orderId = AppHost.ride();
        AppHost.waitUntil("the grab dialog", () -> ShadowDialog.getLatestDialog() instanceof OrderGrabDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog grab = ShadowDialog.getLatestDialog();
        assertEquals("中央大街", ((TextView) grab.findViewById(R.id.mudidi)).getText().toString());
        // Tapping the dialog's textView grabs the order and opens the trip screen.
        grab.findViewById(R.id.textView).performClick();
        assertEquals(OrderReceivingActivity.class.getName(), AppHost.started());
        assertEquals("BOOKED", AppHost.order(orderId).getString("status"));
        assertNotNull(settings);
    }

    @Test
    public void locationIsKeptAndBroadcastAndTheModeSwitchRestartsIt() throws Exception {
        AppHost.home("13900000210", "黑A00210", "1");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(45.7);
        network.setLongitude(126.6);
        // A network fix is simulated through the shadow LocationManager; after idling, the map
        // service's static lastLocation holds it, and a location broadcast carries the longitude.
        shadowOf(manager).simulateLocation(network);
        AppHost.idle(0);
        assertEquals(45.7, GaoDeMapService.lastLocation.getLatitude(), 0);
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.dalrerio.android.driver.gaode_location".equals(i.getAction())).findFirst().get();
        assertEquals(126.6, told.getDoubleExtra("Longitude", 0), 0);

        // LocationType 1 in shared preferences plus the change broadcast restarts location in a
        // mode where the later network fix at 45.8 is ignored, so lastLocation keeps 45.7 until
        // the GPS fix sets 45.9.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setIntContent("LocationType", 1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dalrerio.android.driver.change_gaode_location"));
        AppHost.idle(0);
        network.setLatitude(45.8);
        shadowOf(manager).simulateLocation(network);
        AppHost.idle(0);
        assertEquals("GPS only now", 45.7, GaoDeMapService.lastLocation.getLatitude(), 0);
        AppHost.gpsFix(45.9, 126.6);
        assertEquals(45.9, GaoDeMapService.lastLocation.getLatitude(), 0);
    }

    @Test
    public void anUnfinishedTripIsReopened() throws Exception {
        // The driver is created and the order grabbed with that driver's token before any screen
        // exists, so the app can only learn of the trip from the server at startup.
        AppHost.call("/standin/admin/driver", new JSONObject().put("mobile", "13900000211").put("password", "pw")
                .put("plateNumber", "黑A00211").put("carStatus", "1"));
        String token = AppHost.call("/public/api/user/login", new JSONObject().put("username", "13900000211")
                .put("password", "pw")).getString("data");
        String orderId = AppHost.ride();
        AppHost.grabElsewhere(token, orderId);
        // The token is stored under "token" before WelcomeActivity is built; MainActivity then
        // reopens the BOOKED trip with a tip of 3.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setStringContent("token", token);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppHost.open(MainActivity.class);
        Intent trip = AppHost.awaitStarted();
        assertEquals(OrderReceivingActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("BOOKED", trip.getStringExtra("type"));
        PassengerInfo order = trip.getParcelableExtra("passengerInfo");
        assertEquals(orderId, order.getOrderId());
        assertEquals(3, order.getTip());
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        // Posts a non-mandatory release with build 2 and version 1.1; the dialog text "1.0更新至1.1"
        // shows that the running app is taken as 1.0.
        AppHost.call("/standin/admin/release", new JSONObject().put("build", 2).put("version", "1.1")
                .put("specification", "修复问题").put("mandatory", "NO"));
        // The finally posts an empty release object, which the up-to-date check at the end of the
        // test depends on.
        try {
            AppHost.home("13900000212", "黑A00212", "1");
            AppHost.waitUntil("the update dialog", () -> updateDialog() != null);
            UpdateDialog update = (UpdateDialog) updateDialog();
            assertEquals("1.0更新至1.1", ((TextView) update.findViewById(R.id.version)).getText().toString());
            // A download that fails can be started again.
            update.setUpdateInfo("修复问题", "1.0更新至1.1", "http://127.0.0.1:9/static/app.apk");
            // The first download fails, and the update button becomes enabled again, which marks
            // the failure and allows a retry.
            update.findViewById(R.id.update).performClick();
            AppHost.waitUntil("the failed download", () -> update.findViewById(R.id.update).isEnabled());
            update.setUpdateInfo("修复问题", "1.0更新至1.1", AppHost.SERVER + "/static/app.apk");
            update.findViewById(R.id.update).performClick();
            // The successful download ends in an ACTION_VIEW intent with the package-archive MIME
            // type.
            Intent install = AppHost.awaitStarted();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            AppHost.call("/standin/admin/release", new JSONObject());
        }
        AppHost.home("13900000213", "黑A00213", "1");
        AppHost.idle(1000);
        assertNull("up to date", updateDialog());
    }

    /**
     * Scans all shown dialogs rather than only the latest, since other dialogs may open after the
     * update dialog, and returns null when none is showing.
     */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theCurrentCitysOfflineMapIsDownloaded() throws Exception {
        AppHost.home("13900000214", "黑A00214", "1");
        // A GPS fix carrying a city name starts that city's offline map; any dialog showing after
        // 3 s is accepted, and the test goes on either way.
        AppHost.gpsFix(45.75, 126.65, "哈尔滨市");
        AppHost.idle(3000);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            accept(ShadowDialog.getLatestDialog());
        }
        AppHost.idle(0);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The first active notification reports the finished download for that city.
        assertEquals("哈尔滨市离线地图下载完成", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
    }

    @Test
    public void theLogIsUploadedWhenTheServerAsks() throws Exception {
        String userId = AppHost.driver("13900000215", "黑A00215", "1");
        // The log request is registered and a line is written before the app starts, so startup
        // can find the request and upload a file containing that line.
        AppHost.call("/standin/admin/requestLog", new JSONObject().put("userId", userId));
        LogFileWriter.getInstance().writeLog("出车记录");
        AppHost.start("13900000215");
        AppHost.waitUntil("the uploaded log", () -> {
            try {
                // Lookup exceptions count as not uploaded yet.
                return AppHost.call("/standin/log?userId=" + userId, new JSONObject()).optString("data").contains("出车记录");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        MainActivity main = AppHost.home("13900000216", "黑A00216", "1");
        // The back key on home opens a dialog and leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void inTheBackgroundAnOngoingNoticeIsShown() throws Exception {
        AppHost.driver("13900000217", "黑A00217", "1");
        ActivityController<MainActivity> main = AppHost.start("13900000217");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Pausing while the process still counts as foreground posts no notification within 2.5 s.
        main.pause();
        AppHost.idle(2500);
        assertEquals("still in front", 0, notifications.getActiveNotifications().length);

        main.resume();
        // The shadow ActivityManager now reports the app's process as cached, so the next pause
        // posts the notice with id 11.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        main.pause();
        AppHost.idle(2500);
        assertEquals(11, notifications.getActiveNotifications()[0].getId());
    }

    @Test
    public void theServerAddressesOutliveARestartOfTheScreen() throws Exception {
        AppHost.driver("13900000218", "黑A00218", "1");
        ActivityController<MainActivity> main = AppHost.start("13900000218");
        Bundle saved = new Bundle();
        // The state is saved, the process is reset and the stored addresses are blanked, leaving
        // the saved Bundle as the only source from which recreation can restore both the base and
        // websocket URLs.
        main.saveInstanceState(saved);
        AppHost.freshProcess();
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setStringContent("Base_URL", "");
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setStringContent("WS", "");
        Robolectric.buildActivity(MainActivity.class).create(saved);
        assertEquals(AppHost.SERVER, ServerUrls.getBaseUrl());
        assertEquals("ws://127.0.0.1:8081/ws", ServerUrls.getWsUrl());
    }
}
