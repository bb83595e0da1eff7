package com.dalrerio.android.driver;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.android.volley.RequestQueue;
import com.dalrerio.android.driver.activity.MainActivity;
import com.dalrerio.android.driver.activity.OrderReceivingActivity;
import com.dalrerio.android.driver.widget.OrderDialog;
import com.dalrerio.android.driver.activity.WelcomeActivity;
import com.dalrerio.android.driver.protobuf.MessageProtocol;
import com.dalrerio.android.driver.service.GaoDeMapService;
import com.dalrerio.android.driver.service.SocketService;
import com.dalrerio.android.driver.utils.EventDispatcher;
import com.dalrerio.android.driver.utils.LogFileWriter;
import com.dalrerio.android.driver.utils.MessageDispatcher;
import com.dalrerio.android.driver.utils.SoundPlayer;
import com.vellavex.utilslibrary.utils.MD5Utils;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import rallevia.volley_library.request.RequestManager;
import standin.server.StandInServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: the server stand-in, a fresh app process, the stored config URL that
 * points the app at the stand-in, waiting on the main looper, and the stand-in's own side.
 */
public class AppHost {

    public static final String SERVER = "http://127.0.0.1";
    public static final String CONFIG_URL = SERVER + "/control-center/configuration/app/V1";

    static {
        try {
            StandInServer.start(80, 8081);
        } catch (BindException e) {
            // Tests in another Robolectric sandbox of this JVM started it already.
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

    /**
     * What Android does for the app's services: the socket service is there to bind, and a
     * started service runs until it is stopped.
     */
    public static void hostServices() {
        // The last test's process is gone: its socket closes with it.
        if (running.containsKey(SocketService.class)) {
            running.get(SocketService.class).destroy();
        }
        running.clear();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<SocketService> bound = Robolectric.buildService(SocketService.class).create();
        running.put(SocketService.class, bound);
        SocketService socket = bound.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class), socket.onBind(null));
    }

    private static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent start = app.getNextStartedService(); start != null; start = app.getNextStartedService()) {
            if (start.getComponent().getClassName().equals(SocketService.class.getName())) {
                continue;
            }
            try {
                Class<? extends Service> type = Class.forName(start.getComponent().getClassName()).asSubclass(Service.class);
                if (!running.containsKey(type)) {
                    running.put(type, Robolectric.buildService(type, start).create());
                }
                running.get(type).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Intent stop = app.getNextStoppedService(); stop != null; stop = app.getNextStoppedService()) {
            for (Class<?> type : new ArrayList<>(running.keySet())) {
                if (type.getName().equals(stop.getComponent().getClassName())) {
                    running.remove(type).destroy();
                }
            }
        }
    }

    /**
     * A fix from the device's GPS, as LocationManager hands it to the app.
     */
    public static void gpsFix(double latitude, double longitude) {
        gpsFix(latitude, longitude, null);
    }

    /**
     * A GPS fix 3 s after the last, that also names the city it lies in.
     */
    public static void gpsFix(double latitude, double longitude, String city) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        Bundle extras = new Bundle();
        extras.putString("city", city);
        fix.setExtras(extras);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Fixes come at the app's 3 s interval.
        idle(3000);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears what a new process would not have: the app's static state.
     */
    public static void freshProcess() throws Exception {
        if (System.getProperty("applog") != null) {
            ShadowLog.stream = System.out;
        }
        call("/standin/admin/clearOrders", new JSONObject());
        // The last process's request queue goes with it; this one gets its own, as APP makes it.
        Field queue = RequestManager.class.getDeclaredField("queue");
        queue.setAccessible(true);
        Object manager = get(RequestManager.class, "instance");
        if (manager != null) {
            ((RequestQueue) queue.get(manager)).stop();
        }
        set(RequestManager.class, "instance", null);
        RequestManager.init(RuntimeEnvironment.getApplication());
        set(ToastUtil.class, "toast", null);
        set(LogFileWriter.class, "instance", null);
        set(SoundPlayer.class, "instance", null);
        set(EventDispatcher.class, "instance", null);
        set(UserEntity.class, "instance", null);
        set(AMapNavi.class, "instance", null);
        SocketService.serviceFlag = false;
        GaoDeMapService.lastLocation = null;
        GaoDeMapService.navigating = false;
        MessageDispatcher.lastAction = null;
        MessageDispatcher.lastId = null;
        for (String field : new String[]{"baseUrl", "wsUrl", "resourceServer", "passengerIconUrl", "driverIconUrl"}) {
            set(com.dalrerio.android.driver.utils.ServerUrls.class, field, null);
        }
        // Only now, with no session or online flag left, does the new process's socket service start.
        hostServices();
    }

    private static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Stores the config URL the way DebugActivity does.
     */
    public static void pointAtServer() {
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setStringContent("url", CONFIG_URL);
    }

    /**
     * Runs the main thread's due work, with the clock moved on by the given time.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runServices();
    }

    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        idle(0);
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(25);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * A call to the stand-in's own side (or any of its paths), returning its reply.
     */
    public static JSONObject call(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * A driver on the company's roster, already registered with this phone and password hash.
     */
    public static String rosterDriver(String mobile, String passwordHash, String plate) throws Exception {
        return call("/standin/admin/driver", new JSONObject().put("mobile", mobile).put("password", passwordHash)
                .put("realName", "张师傅").put("plateNumber", plate)).getString("data");
    }

    /**
     * Signs the driver in at the stand-in and stores the session as the app keeps it.
     */
    public static String signIn(String mobile, String passwordHash) throws Exception {
        String token = call("/public/api/user/login", new JSONObject().put("username", mobile)
                .put("password", passwordHash)).getString("data");
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setStringContent("token", token);
        return token;
    }

    /**
     * A driver on the roster with a car in this state ("0" none, "1" approved, "2" under review)
     * and the password hash of "pw"; returns the driver's id.
     */
    public static String driver(String mobile, String plate, String carStatus) throws Exception {
        return call("/standin/admin/driver", new JSONObject().put("mobile", mobile).put("password", MD5Utils.MD5("pw"))
                .put("realName", "张师傅").put("plateNumber", plate).put("carStatus", carStatus)).getString("data");
    }

    /**
     * The driver signed in and the app started the way it starts: the welcome screen, then home.
     */
    public static ActivityController<MainActivity> start(String mobile) throws Exception {
        signIn(mobile, MD5Utils.MD5("pw"));
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, awaitStarted()).setup();
        waitUntil("the profile", () -> UserEntity.getInstance().getCarStatus() != null);
        return main;
    }

    public static MainActivity home(String mobile, String plate, String carStatus) throws Exception {
        driver(mobile, plate, carStatus);
        return start(mobile).get();
    }

    /**
     * Home with a GPS fix at the pickup of ride(), gone online.
     */
    public static MainActivity onDuty(String mobile, String plate) throws Exception {
        MainActivity main = home(mobile, plate, "1");
        gpsFix(45.76, 126.63);
        main.findViewById(R.id.start).performClick();
        waitUntil("online", () -> online(main));
        return main;
    }

    /**
     * Home shows the driver on duty and the order socket's service is bound.
     */
    public static boolean online(MainActivity main) {
        return main.findViewById(R.id.shouche).getVisibility() == View.VISIBLE && main.isServiceConnected();
    }

    /**
     * Grabs the ride offered on home and opens the trip screen the app asks for.
     */
    public static ActivityController<OrderReceivingActivity> trip(MainActivity main) throws Exception {
        waitUntil("the order panel", () -> ((OrderDialog) main.findViewById(R.id.orderdialog)).isShowing());
        main.findViewById(R.id.start).performClick();
        ActivityController<OrderReceivingActivity> trip = Robolectric.buildActivity(OrderReceivingActivity.class, awaitStarted()).setup();
        idle(0);
        return trip;
    }

    /**
     * A passenger asks for a ride from Harbin station to the central street; returns its order id.
     */
    public static String ride() throws Exception {
        return call("/standin/passenger/requestRide", new JSONObject().put("passengerName", "李女士")
                .put("passengerMobile", "13700000000").put("originAddress", "哈尔滨站")
                .put("originLatitude", 45.76).put("originLongitude", 126.63).put("destinationAddress", "中央大街")
                .put("destinationLatitude", 45.77).put("destinationLongitude", 126.62).put("tipFee", 3)
                .put("passengerCount", 2)).getString("data");
    }

    public static JSONObject order(String orderId) throws Exception {
        return call("/standin/order?orderId=" + orderId, new JSONObject()).getJSONObject("data");
    }

    /**
     * What the speech stand-in was given to say, in order.
     */
    public static List<String> spoken() {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            texts.add(item.msg);
        }
        return texts;
    }

    /**
     * Another phone signed in as the driver with this session grabs the order on its own socket.
     */
    public static void grabElsewhere(String token, String orderId) throws Exception {
        CountDownLatch answered = new CountDownLatch(1);
        WebSocketClient phone = new WebSocketClient(URI.create("ws://127.0.0.1:8081/ws?Authorization=" + token)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send(MessageProtocol.OrderBidMessage.newBuilder().setCategory(MessageProtocol.MessageCategory.ORDER_MESSAGE)
                        .setType(MessageProtocol.MessageType.ORDER_BID_REQUEST).setOrderId(orderId).setAccept(true)
                        .build().toByteArray());
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // The stand-in offers this phone the waiting order first; only the bid's result counts.
                try {
                    if (MessageProtocol.BaseMessage.parseFrom(bytes).getType() == MessageProtocol.MessageType.ORDER_BID_RESULT) {
                        answered.countDown();
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        phone.connectBlocking();
        assertTrue("the other phone's bid answered", answered.await(5, TimeUnit.SECONDS));
        phone.closeBlocking();
    }

    /**
     * The verification code the stand-in last sent to the phone.
     */
    public static String smsCode(String mobile) throws Exception {
        return call("/standin/sms?mobile=" + mobile, new JSONObject()).getString("data");
    }

    /**
     * Waits for the next screen the app starts.
     */
    public static Intent awaitStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil("a started activity",
                () -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The class name of the next screen the app starts.
     */
    public static String started() throws InterruptedException {
        return awaitStarted().getComponent().getClassName();
    }

    /**
     * The next screen the app starts, created and resumed.
     */
    public static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, awaitStarted()).setup().get();
    }

    /**
     * The first visible view showing exactly this text.
     */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Lays the window out on the screen, as the device does before drawing it.
     */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /**
     * The driver taps the view, which must be shown on the laid-out window with a width and height.
     */
    public static <T extends View> T tap(Activity activity, T view) {
        layout(activity);
        assertTrue("not on the screen: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        return view;
    }

    /**
     * The driver flings the list to its end: the scroll goes from a touch through a fling to rest.
     */
    public static void scrollToEnd(Activity activity, ListView list) {
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(list.getCount() - 1);
        layout(activity);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * The visible texts of an activity's window, in layout order.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
