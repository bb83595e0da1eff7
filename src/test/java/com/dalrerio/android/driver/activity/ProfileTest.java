/*
 * Drives the profile tab, the More tab and the screens they open under Robolectric against a local
 * test server. Each test registers a driver through AppHost with its own mobile number, signs in
 * with AppHost.start, then clicks through screens and checks the activities started, toasts,
 * dialogs, loaded web view URLs and stored preferences. Checks that depend on a server reply poll
 * with AppHost.waitUntil rather than asserting at once. pickAvatar is the shared gallery-upload
 * flow that both avatar tests run, each with a different server.
 */
package com.dalrerio.android.driver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalrerio.android.driver.AppHost;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.SetItemView;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile tab, info and phone changes, the More tab with sharing, settings, user settings,
 * feedback, and the about, invitation and guide pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so state left by an earlier test's sign-in is reset before the
        // next one registers its driver.
        AppHost.freshProcess();
        AppHost.pointAtServer();
    }


    @Test
    public void theProfileTabShowsTheDriverAndLinksOn() throws Exception {
        // AppHost.driver returns the new driver's id, which is compared below with the id
        // UserEntity holds after sign-in.
        String userId = AppHost.driver("13900000601", "黑A00601", "1");
        MainActivity main = AppHost.start("13900000601").get();
        ((ViewPager) main.findViewById(R.id.moretab_viewPager)).setCurrentItem(0);
        // The expected name and rating are not passed to AppHost.driver, so they come from
        // whatever that call fills in for a new driver.
        assertEquals("张师傅", AppHost.text(main, R.id.user_name));
        assertEquals("5.0星", AppHost.text(main, R.id.ratingBar_text));
        // UserEntity is read as a singleton after sign-in; its mobile, plate and id must match the
        // values registered above.
        UserEntity user = UserEntity.getInstance();
        assertEquals("13900000601", user.getMobile());
        assertEquals("黑A00601", user.getPlateNumber());
        assertEquals(userId, user.getDriverId());
        // After each click, AppHost.started is compared with the target class name, so each link
        // is checked against the next activity it starts.
        main.findViewById(R.id.my_money).performClick();
        assertEquals(MyMoneyActivity.class.getName(), AppHost.started());
        main.findViewById(R.id.my_xingcheng).performClick();
        assertEquals(OrderListActivity.class.getName(), AppHost.started());
        main.findViewById(R.id.my_info).performClick();
        assertEquals(InfoChangeActivity.class.getName(), AppHost.started());
    }

    /**
     * The driver picks a photo from the gallery; the upload goes to the given server.
     */
    private static InfoChangeActivity pickAvatar(String server) throws Exception {
        // The car entry text is empty until the screen has loaded the driver's data, so the wait
        // holds back the upload steps until then.
        InfoChangeActivity info = Robolectric.buildActivity(InfoChangeActivity.class).setup().get();
        AppHost.waitUntil("the car entry", () -> AppHost.text(info, R.id.car_change).length() > 0);
        // The base URL is switched only after loading, so the load still uses the normal server
        // and only the upload goes to the given address.
        ServerUrls.setBaseUrl(server);
        info.findViewById(R.id.iconChange).performClick();
        ListView sources = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Position 1 of the source dialog's list is the gallery entry, as the ACTION_PICK and
        // image-URI checks below confirm.
        sources.performItemClick(null, 1, 1);
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("the user's photos", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        // The result intent delivered below carries no data, so the picked image is written
        // beforehand as a 40x40 JPEG named temp.jpg in external storage.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff2772cf);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK for the recorded gallery request, which is what sets off the upload.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        return info;
    }

    @Test
    public void aNewAvatarIsUploadedAndTheCarEntryFollowsTheCarStatus() throws Exception {
        String userId = AppHost.driver("13900000602", "黑A00602", "1");
        AppHost.start("13900000602");
        // Uses the real server address, so the upload is expected to succeed.
        InfoChangeActivity info = pickAvatar(AppHost.SERVER);
        AppHost.waitUntil("the upload", () -> "上传头像成功".equals(AppHost.toast()));
        assertNotNull(UserEntity.getInstance().getAvatar());
        // Polls the server's small avatar image for this driver id until it returns more than 100
        // bytes; any connection or read error counts as not ready yet.
        AppHost.waitUntil("the avatar served", () -> {
            try {
                return new java.net.URL(AppHost.SERVER + "/image/driver/" + userId + "_small").openConnection()
                        .getInputStream().readAllBytes().length > 100;
            } catch (Exception e) {
                return false;
            }
        });

        // With car status "1" the entry offers the log-out action, and cardChange then opens the
        // car screen with a matching "type" extra.
        assertEquals(info.getString(R.string.car_log_out), AppHost.text(info, R.id.car_change));
        info.cardChange(null);
        Intent car = AppHost.awaitStarted();
        assertEquals(CarRegisterAndLogoutActivity.class.getName(), car.getComponent().getClassName());
        assertEquals("车辆注销", car.getStringExtra("type"));
    }

    @Test
    public void aFailedUploadIsTold() throws Exception {
        AppHost.driver("13900000603", "黑A00603", "1");
        AppHost.start("13900000603");
        // Loopback port 9 is expected to refuse connections, so the upload fails and the failure
        // toast is shown.
        pickAvatar("http://127.0.0.1:9");
        AppHost.waitUntil("the failure", () -> "图片上传失败".equals(AppHost.toast()));
    }

    @Test
    public void thePhoneNumberIsChangedWithACodeSentToIt() throws Exception {
        AppHost.driver("13900000604", "黑A00604", "1");
        AppHost.start("13900000604");
        PhoneChangeActivity phone = Robolectric.buildActivity(PhoneChangeActivity.class).setup().get();
        // The bound-number text shows the mobile that was signed in with.
        assertEquals("绑定的手机号:13900000604", AppHost.text(phone, R.id.phonenumber));
        phone.change(null);
        ChangePhoneActivity change = AppHost.open(ChangePhoneActivity.class);
        ((EditText) change.findViewById(R.id.edit_phone)).setText("1390000");
        // A seven-digit number fails the format check before any request is made, so the toast is
        // asserted without waiting.
        change.findViewById(R.id.verification).performClick();
        assertEquals("手机号码格式不正确!", AppHost.toast());

        ((EditText) change.findViewById(R.id.edit_phone)).setText("13900000614");
        change.findViewById(R.id.verification).performClick();
        AppHost.waitUntil("the code sent", () -> "验证码已经发送!".equals(AppHost.toast()));
        ((EditText) change.findViewById(R.id.verification_edit)).setText(AppHost.smsCode("13900000614"));
        ((EditText) change.findViewById(R.id.edit_phone)).setText("13900000624");
        // The code was sent to ...614 but the field now holds ...624, so submission is refused: a
        // code only counts for the number it was sent to.
        change.findViewById(R.id.submit).performClick();
        assertEquals("请先发送验证码!", AppHost.toast());

        ((EditText) change.findViewById(R.id.edit_phone)).setText("13900000614");
        // With the original number restored, the change succeeds, MainActivity starts and
        // UserEntity's mobile is updated.
        change.findViewById(R.id.submit).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.started());
        assertEquals("13900000614", UserEntity.getInstance().getMobile());
    }

    @Test
    public void theMoreTabOpensTheGuideContactShareSettingsAndLookup() throws Exception {
        AppHost.driver("13900000605", "黑A00605", "1");
        MainActivity main = AppHost.start("13900000605").get();
        main.findViewById(R.id.sijizhinan).performClick();
        TermsServiceActivity guide = AppHost.open(TermsServiceActivity.class);
        // The guide screen loads a static page from the configured server, not a bundled file.
        assertEquals(AppHost.SERVER + "/static/driver/criterion.html",
                shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl());

        main.findViewById(R.id.lianxikefu).performClick();
        ContactUsActivity contact = AppHost.open(ContactUsActivity.class);
        contact.findViewById(R.id.call_us).performClick();
        // The contact actions start intents whose data are a tel: URI and a web address.
        assertEquals("tel:4000000000", AppHost.awaitStarted().getDataString());
        contact.findViewById(R.id.open_us).performClick();
        assertEquals("http://m.taxi-app.example", AppHost.awaitStarted().getDataString());

        main.findViewById(R.id.share_friend).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.weixin).performClick();
        // With no package of that name installed, the share is refused with a toast; registering a
        // PackageInfo with that name in the shadow package manager is enough for the next target
        // to start.
        assertEquals("您没有安装微信!", AppHost.toast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        share.findViewById(R.id.pengyouquan).performClick();
        Intent moments = AppHost.awaitStarted();
        assertEquals("com.tencent.mm", moments.getPackage());
        // The shared text is the app description followed by the same web address the contact
        // screen opens.
        assertEquals("一个为出租车行业定制的网络约车平台。 http://m.taxi-app.example", moments.getStringExtra(Intent.EXTRA_TEXT));
        // Opens the share dialog again and uses its SMS entry, which starts an ACTION_SENDTO
        // intent whose sms_body starts with an invitation naming the driver.
        main.findViewById(R.id.share_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message).performClick();
        Intent sms = AppHost.awaitStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").startsWith("您的朋友张师傅邀请您"));

        main.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), AppHost.started());
        main.findViewById(R.id.query).performClick();
        assertEquals(ViolationOfLawsActivity.class.getName(), AppHost.started());
    }

    @Test
    public void settingsOpenTheirScreensCheckForUpdatesAndLogOut() throws Exception {
        AppHost.driver("13900000606", "黑A00606", "1");
        AppHost.start("13900000606");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), AppHost.started());
        settings.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), AppHost.started());
        settings.findViewById(R.id.user_setting).performClick();
        assertEquals(UserSettingsActivity.class.getName(), AppHost.started());
        settings.findViewById(R.id.customer_service).performClick();
        // The customer-service item only shows a dialog; it is dismissed so it does not stay open
        // over the later steps.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        settings.findViewById(R.id.update).performClick();
        // The update check goes to the server, so the up-to-date toast is waited for.
        AppHost.waitUntil("up to date", () -> "版本已是最新".equals(AppHost.toast()));

        settings.findViewById(R.id.exit).performClick();
        // The confirm button's id comes from the com.jalretor R class, not the app's own.
        ShadowDialog.getLatestDialog().findViewById(com.jalretor.R.id.button_accept).performClick();
        assertEquals(LoginActivity.class.getName(), AppHost.started());
        // After log-out the token preference holds the text "null", not an empty string, and the
        // assertion expects exactly that.
        assertEquals("null", new SharedPreferencesUtil(settings).getStringContent("token"));
    }

    @Test
    public void theOrderDistanceIsReadAndSetAndTheLocationModeSwitched() throws Exception {
        AppHost.driver("13900000607", "黑A00607", "1");
        AppHost.start("13900000607");
        UserSettingsActivity user = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        TextView range = user.findViewById(R.id.juli).findViewById(R.id.rangetext);
        // The range text ends in two spaces, and every comparison here must include them.
        AppHost.waitUntil("the limit", () -> range.getText().toString().equals("3km  "));

        user.findViewById(R.id.juli).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.options1)).setValue(2);
        // Picker index 2 yields 1.5km, as the wait that follows shows.
        picker.findViewById(R.id.btnSubmit).performClick();
        AppHost.waitUntil("the new limit", () -> range.getText().toString().equals("1.5km  "));
        // A second, fresh activity reads the limit again, showing the new value was stored on the
        // server and not only displayed.
        UserSettingsActivity again = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        TextView stored = again.findViewById(R.id.juli).findViewById(R.id.rangetext);
        AppHost.waitUntil("the stored limit", () -> stored.getText().toString().equals("1.5km  "));

        user.findViewById(R.id.location_type).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
        // Choosing item 1 stores LocationType 1, sends the location-change broadcast and shows the
        // GPS-only label on the item.
        assertEquals(1, new SharedPreferencesUtil(user).getIntContent("LocationType"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.dalrerio.android.driver.change_gaode_location".equals(i.getAction())));
        assertEquals("仅GPS定位", ((TextView) ((SetItemView) user.findViewById(R.id.location_type)).findViewById(R.id.rangetext)).getText().toString());
    }

    @Test
    public void aLimitOffTheListIsNotShown() throws Exception {
        // Registers through the admin call directly so it can set distanceLimit 800, a value the
        // settings screen cannot show, which it then reports with a failure toast.
        AppHost.call("/standin/admin/driver", new JSONObject().put("mobile", "13900000608").put("password",
                com.vellavex.utilslibrary.utils.MD5Utils.MD5("pw")).put("plateNumber", "黑A00608").put("carStatus", "1")
                .put("distanceLimit", 800));
        AppHost.start("13900000608");
        Robolectric.buildActivity(UserSettingsActivity.class).setup();
        AppHost.waitUntil("the refusal", () -> "获取接单距离失败".equals(AppHost.toast()));
    }

    @Test
    public void feedbackIsSentUnlessEmpty() throws Exception {
        AppHost.driver("13900000609", "黑A00609", "1");
        AppHost.start("13900000609");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // An empty field is rejected locally with a toast, so no wait is needed.
        feedback.feedback(null);
        assertEquals("写点什么吧", AppHost.toast());
        ((EditText) feedback.findViewById(R.id.feedback)).setText("导航很好用");
        feedback.feedback(null);
        AppHost.waitUntil("sent", () -> "提交成功".equals(AppHost.toast()));
        // Reads back all stored suggestions from the server to confirm that the submitted text
        // arrived.
        assertTrue(AppHost.call("/standin/suggestions", new JSONObject()).getJSONArray("data").toString().contains("导航很好用"));
    }

    @Test
    public void aboutInvitationAndGuidePagesShow() throws Exception {
        AppHost.driver("13900000610", "黑A00610", "1");
        AppHost.start("13900000610");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about text combines the version name, the build number and a fixed line.
        assertEquals("司机端1.0\n\nBuild:1\n\n的士出行 摇摇行", AppHost.text(about, R.id.con));
        MessageInvitationActivity invitation = Robolectric.buildActivity(MessageInvitationActivity.class).setup().get();
        assertEquals(AppHost.SERVER + "/static/driver/share.html?driverId=" + UserEntity.getInstance().getDriverId(),
                shadowOf((WebView) invitation.findViewById(R.id.webview)).getLastLoadedUrl());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The guide shows a single text view, compared here as a one-element list.
        assertEquals(List.of("司机端"), AppHost.texts(guide));
    }
}
