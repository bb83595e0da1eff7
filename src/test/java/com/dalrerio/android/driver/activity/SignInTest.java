/*
 * Covers login, registration, password reset and the debug server switch under Robolectric against
 * a local server. setUp resets shared state, points the app at the server and sets the base URL,
 * so each test begins from the same server address. Tests type into EditTexts, click, then check
 * toasts, started activities and the username, token and url preferences. requestCode is the
 * shared code-request step for registration, and pickConfigExample is the shared step for choosing
 * a configuration address on the debug screen.
 */
package com.dalrerio.android.driver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrerio.android.driver.AppHost;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.vellavex.utilslibrary.utils.MD5Utils;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in, registration, a forgotten password and the server switch, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Application-wide preferences, read for the stored username, token and url.
     */
    private SharedPreferencesUtil prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.pointAtServer();
        prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        // Set explicitly so requests reach the test server even after a test has switched the base
        // URL through the debug screen.
        ServerUrls.setBaseUrl(AppHost.SERVER);
    }

    /**
     * Replaces the whole text of the EditText with the given id.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginStoresTheTokenAndOpensHome() throws Exception {
        // The roster holds the MD5 of "secret" while the user types "secret" itself, so login must
        // send the hashed form.
        AppHost.rosterDriver("13900000011", MD5Utils.MD5("secret"), "黑A00011");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Ten digits fail the phone check before any request is made.
        type(login, R.id.edit_phone, "1390000001");
        login.findViewById(R.id.login).performClick();
        assertEquals("请填写正确的手机号码!", AppHost.toast());
        type(login, R.id.edit_phone, "13900000011");
        login.findViewById(R.id.login).performClick();
        // An empty password shows no message, so the toast text read back is empty.
        assertEquals("empty password", "", AppHost.toast());

        type(login, R.id.pwd_edit, "wrong");
        // The refusal text is not asserted; the toast count is recorded first, so any new toast
        // after the click marks the server's reply.
        int shown = ShadowToast.shownToastCount();
        login.findViewById(R.id.login).performClick();
        AppHost.waitUntil("the refusal told", () -> ShadowToast.shownToastCount() > shown);
        type(login, R.id.pwd_edit, "secret");
        login.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.started());
        assertEquals("13900000011", prefs.getStringContent("username"));
        assertFalse(prefs.getStringContent("token").isEmpty());
    }

    @Test
    public void fiveTapsOpenDebugAndBackAsksToExit() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        android.view.View logo = AppHost.withText(login.getWindow().getDecorView(), "司机端");
        // Four taps on the logo start nothing; the fifth opens DebugActivity.
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
        logo.performClick();
        assertEquals(DebugActivity.class.getName(), AppHost.started());

        // Back shows a confirmation dialog rather than finishing the activity.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    /**
     * The "user" extra prefills the phone field; after the send click the wait for "59" and the
     * disabled button confirm the countdown started before the issued code is typed.
     */
    private RegisterActivity requestCode(String mobile) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("user", mobile);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        assertEquals(mobile, ((EditText) register.findViewById(R.id.edit_phone)).getText().toString());
        Button send = register.findViewById(R.id.verification);
        send.performClick();
        AppHost.waitUntil("the countdown", () -> send.getText().toString().equals("59"));
        assertFalse(send.isEnabled());
        type(register, R.id.verification_edit, AppHost.smsCode(mobile));
        return register;
    }

    @Test
    public void registerChecksThePasswordThenSignsIn() throws Exception {
        AppHost.call("/standin/admin/driver", new JSONObject().put("mobile", "13900000021").put("plateNumber", "黑A00021"));
        RegisterActivity register = requestCode("13900000021");
        // Five characters are under the 6 to 12 limit, so the check fails locally.
        type(register, R.id.pwd_edit, "12345");
        register.findViewById(R.id.next).performClick();
        assertEquals("请输入6-12位密码", AppHost.toast());

        type(register, R.id.pwd_edit, "123456");
        register.findViewById(R.id.next).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.started());
        assertFalse(prefs.getStringContent("token").isEmpty());
    }

    @Test
    public void aPhoneOffTheRosterRegistersWithItsIdNumber() throws Exception {
        // This roster entry is keyed by ID number with no phone, so after the password step the
        // pager moves to the ID page, and entering the matching ID completes registration.
        AppHost.call("/standin/admin/driver", new JSONObject().put("idNumber", "11010519491231002X").put("plateNumber", "黑A00031"));
        RegisterActivity register = requestCode("13900000031");
        type(register, R.id.pwd_edit, "1234567");
        register.findViewById(R.id.next).performClick();
        ViewPager pages = register.findViewById(R.id.viewpager);
        AppHost.waitUntil("the ID number page", () -> pages.getCurrentItem() == 1);

        type(register, R.id.idcar_number, "11010519491231002X");
        register.findViewById(R.id.submit).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.started());
    }

    @Test
    public void forgottenPasswordIsResetForTheNumberTheCodeWentTo() throws Exception {
        AppHost.rosterDriver("13900000041", "old", "黑A00041");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent().putExtra("user", "13900000041")).setup().get();
        forget.findViewById(R.id.verification).performClick();
        // The send button becomes disabled once the request goes out, which is used here as the
        // sign the code exists.
        AppHost.waitUntil("the code", () -> !forget.findViewById(R.id.verification).isEnabled());
        type(forget, R.id.verification_edit, AppHost.smsCode("13900000041"));
        type(forget, R.id.pwd_edit, "newpass");

        // A number other than the one the code went to is refused, as in the phone change.
        type(forget, R.id.edit_phone, "13900000042");
        forget.findViewById(R.id.next).performClick();
        assertEquals("请先发送验证码!", AppHost.toast());

        type(forget, R.id.edit_phone, "13900000041");
        forget.findViewById(R.id.next).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.started());
    }

    private void pickConfigExample() throws Exception {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // The debug field starts out holding the current configuration URL.
        assertEquals(ServerUrls.configUrl, ((EditText) debug.findViewById(R.id.edit)).getText().toString());
        AppHost.withText(debug.getWindow().getDecorView(), "选择配置地址").performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        ListView list = select.findViewById(R.id.list);
        // List item 3 is the entry whose configuration resolves to config.example, per the checks
        // in the test below.
        list.performItemClick(null, 3, 3);
    }

    @Test
    public void debugSwitchesToTheConfigurationOfAHostMappedHere() throws Exception {
        // Clearing url first lets the wait detect when a new value has been stored.
        prefs.setStringContent("url", "");
        pickConfigExample();
        AppHost.waitUntil("the new url", () -> !prefs.getStringContent("url").isEmpty());
        assertEquals("http://config.example/control-center/configuration/app/V1", prefs.getStringContent("url"));
        // Base and passenger image URLs are both derived from the fetched configuration's host.
        assertEquals("http://config.example", ServerUrls.getBaseUrl());
        assertEquals("http://config.example/image/passenger", ServerUrls.getPassengerIconUrl());
        assertEquals("新地址:http://config.example", AppHost.toast());

        prefs.setStringContent("url", "");
        // Has the server leave static-resource-server out of the configuration; the app then
        // rejects it with a toast and leaves url empty.
        AppHost.call("/standin/admin/configuration", new JSONObject().put("omit", "static-resource-server"));
        try {
            pickConfigExample();
            AppHost.waitUntil("the refusal", () -> "配置文件异常".equals(AppHost.toast()));
            assertEquals("", prefs.getStringContent("url"));
        } finally {
            // Restores the full configuration even if the checks fail, so later tests fetch the
            // normal one.
            AppHost.call("/standin/admin/configuration", new JSONObject());
        }
    }
}
