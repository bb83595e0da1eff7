package com.dalrerio.android.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrerio.android.driver.service.GaoDeMapService;
import com.dalrerio.android.driver.service.SocketService;
import com.dalrerio.android.driver.utils.MessageDispatcher;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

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
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Clears what a new process would not have: the app's static state.
     */
    public static void freshProcess() throws Exception {
        set(UserEntity.class, "instance", null);
        SocketService.serviceFlag = false;
        GaoDeMapService.lastLocation = null;
        GaoDeMapService.navigating = false;
        MessageDispatcher.lastAction = null;
        MessageDispatcher.lastId = null;
        for (String field : new String[]{"baseUrl", "wsUrl", "resourceServer", "passengerIconUrl", "driverIconUrl"}) {
            set(com.dalrerio.android.driver.utils.ServerUrls.class, field, null);
        }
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
    }

    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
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

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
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
