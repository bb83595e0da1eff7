/*
 * Drives the car screens under Robolectric against a server that each test seeds through
 * AppHost.call. Each test creates a driver with AppHost.driver and starts the app with
 * AppHost.start. It then reaches screens either by building them directly or by following the
 * intent the previous screen started, using AppHost.open. Registration and cancellation go from
 * the info-change screen's car entry into CarRegisterAndLogoutActivity, whose outcome is shown by
 * CarResultActivity. Violation tests seed records and read them back through the query and
 * high-incidence screens, comparing texts, text colours, started intents, dialogs and broadcasts,
 * and polling with AppHost.waitUntil wherever a screen fills in later.
 */
package com.dalrerio.android.driver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerio.android.driver.AppHost;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.widget.PagingListView;
import com.dalrerio.android.driver.widget.TextEditView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Registering and cancelling a car, the car result, violation lookups and high-incidence
 * sections.
 */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

    /**
     * JUnit runs this before every test method; each test below also uses its own mobile number
     * and plate.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.pointAtServer();
    }


    /**
     * Polls until the car entry has text before returning, since the tests call cardChange
     * straight after and the wait shows that the entry is filled only after setup, not during it.
     */
    private static InfoChangeActivity info() throws Exception {
        InfoChangeActivity info = Robolectric.buildActivity(InfoChangeActivity.class).setup().get();
        AppHost.waitUntil("the car entry", () -> AppHost.text(info, R.id.car_change).length() > 0);
        return info;
    }

    @Test
    public void aCarIsRegisteredAfterItsPrefixAndItsResultTellsTheCompany() throws Exception {
        // An empty plate with status "0" makes the car entry lead to the register form, which the
        // title assertion below confirms.
        AppHost.driver("13900000701", "", "0");
        AppHost.start("13900000701");
        // Seeds the company record for the plate that the typed digits will make up; the result
        // screen later names this company.
        AppHost.call("/standin/admin/companyCar", new JSONObject().put("plateNumber", "黑A70101").put("companyFullName", "哈尔滨出租汽车公司"));
        InfoChangeActivity info = info();
        info.cardChange(null);
        CarRegisterAndLogoutActivity register = AppHost.open(CarRegisterAndLogoutActivity.class);
        assertEquals("车辆注册", AppHost.text(register, R.id.title_text));
        // Submitting with the number field still empty; the idle gives any request time to finish
        // before checking that no screen was started.
        AppHost.tap(register, register.findViewById(R.id.registerorlogout));
        AppHost.idle(500);
        assertEquals("an empty plate sends nothing", null,
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Only the digits are typed, yet the bindname extra carries the full plate, so "70101"
        // leaves as "黑A70101" with the prefix added.
        AppHost.tap(register, (TextEditView) register.findViewById(R.id.card_number)).setContent("70101");
        AppHost.tap(register, register.findViewById(R.id.registerorlogout));
        Intent result = AppHost.awaitStarted();
        assertEquals(CarResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("黑A70101", result.getStringExtra("bindname"));

        // Opening the car entry again after registering lands on the result screen, whose note
        // names the seeded company once its request returns.
        InfoChangeActivity again = info();
        again.cardChange(null);
        CarResultActivity pending = AppHost.open(CarResultActivity.class);
        AppHost.waitUntil("the company", () -> AppHost.text(pending, R.id.note).equals("申请成功，请等待哈尔滨出租汽车公司审核通过"));
    }

    @Test
    public void aCarNoCompanyRunsIsUnknown() throws Exception {
        // Status "2" with a plate that no company record covers sends the car entry to the result
        // screen, which reports the plate as unknown.
        AppHost.driver("13900000702", "黑A70202", "2");
        AppHost.start("13900000702");
        info().cardChange(null);
        CarResultActivity result = AppHost.open(CarResultActivity.class);
        AppHost.waitUntil("unknown", () -> AppHost.text(result, R.id.note).equals("该车号在系统中不存在，需审核后使用."));
        // A result screen built without any intent extras leaves its title empty rather than
        // failing.
        assertEquals("opened without extras", "", AppHost.text(Robolectric.buildActivity(CarResultActivity.class).setup().get(), R.id.title_text));
    }

    @Test
    public void aCarIsCancelledAfterConfirmingAndHomeReloads() throws Exception {
        // With status "1" the car entry opens the cancel form, prefilled with the plate's digits
        // only, so "黑A70303" shows as "70303".
        AppHost.driver("13900000703", "黑A70303", "1");
        AppHost.start("13900000703");
        info().cardChange(null);
        CarRegisterAndLogoutActivity cancel = AppHost.open(CarRegisterAndLogoutActivity.class);
        assertEquals("70303", ((TextEditView) cancel.findViewById(R.id.card_number)).getContent());
        AppHost.tap(cancel, cancel.findViewById(R.id.registerorlogout));
        // Cancelling asks for confirmation first; the accept button's id comes from the dialog
        // library's R class, not the app's.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.jalretor.R.id.button_accept).performClick();
        // The success message is a second dialog, so the wait compares against the confirm dialog
        // instance rather than only checking that some dialog is showing.
        AppHost.waitUntil("the done dialog", () -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("车辆注销成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.jalretor.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(com.jalretor.R.id.button_accept).performClick();
        // Accepting the success dialog returns to MainActivity and sends a reload_info_action
        // broadcast.
        assertEquals(MainActivity.class.getName(), AppHost.started());
        assertTrue(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "reload_info_action".equals(i.getAction())));
    }

    /**
     * Reaches the lookup form through the menu screen's query handler, passing null for its view
     * argument.
     */
    private static ViolationOfLawsEditActivity lookup() throws Exception {
        ViolationOfLawsActivity menu = Robolectric.buildActivity(ViolationOfLawsActivity.class).setup().get();
        menu.goQueryPage(null);
        return AppHost.open(ViolationOfLawsEditActivity.class);
    }

    @Test
    public void violationsOfACarAreListedWithTheirStatusColoured() throws Exception {
        AppHost.driver("13900000704", "黑A70404", "1");
        AppHost.start("13900000704");
        // Two records for the same car that differ in handling status; only the unhandled one has
        // a point deduction, so the list should show 6分 for it and 0分 for the empty value.
        for (String status : new String[]{"未处理", "已处理"}) {
            AppHost.call("/standin/admin/violation", new JSONObject().put("carNumber", "黑A70404").put("carVIN", "LSVAM4187C2184847")
                    .put("illegalityTime", "2026-11-02 08:30").put("illegalityPosition", "中山路").put("illegalityBehaviour", "闯红灯")
                    .put("deductAmount", "200").put("deductScore", status.equals("未处理") ? "6" : "").put("handleStatus", status));
        }
        ViolationOfLawsEditActivity edit = lookup();
        // The plate is prefilled from the driver's record, while the VIN starts empty, so the
        // first press asks for the VIN.
        assertEquals("黑A70404", ((TextEditView) edit.findViewById(R.id.car_number)).getContent());
        AppHost.tap(edit, edit.findViewById(R.id.next));
        assertEquals("请输入识别号", AppHost.toast());
        // With both fields empty the toast asks for the plate, so the plate is checked before the
        // VIN.
        AppHost.tap(edit, (TextEditView) edit.findViewById(R.id.car_number)).setContent("");
        AppHost.tap(edit, edit.findViewById(R.id.next));
        assertEquals("请输入车牌号", AppHost.toast());

        AppHost.tap(edit, (TextEditView) edit.findViewById(R.id.car_number)).setContent("黑A70404");
        AppHost.tap(edit, (TextEditView) edit.findViewById(R.id.vin)).setContent("LSVAM4187C2184847");
        AppHost.tap(edit, edit.findViewById(R.id.next));
        ViolatonOfLawsListActivity list = AppHost.open(ViolatonOfLawsListActivity.class);
        AppHost.layout(list);
        // Amounts are shown with a 元 suffix and scores with 分.
        assertTrue(AppHost.texts(list).containsAll(List.of("2026-11-02 08:30", "中山路", "闯红灯", "200元", "6分", "0分", "未处理", "已处理")));
        ListView rows = ((PagingListView) list.findViewById(R.id.list)).findViewById(R.id.listview);
        // Row 0 is the unhandled record in #ff4343 and row 1 the handled one in #4fd46b, matching
        // the order in which they were seeded.
        assertEquals(Color.parseColor("#ff4343"), ((TextView) rows.getChildAt(0).findViewById(R.id.caozuo)).getCurrentTextColor());
        assertEquals(Color.parseColor("#4fd46b"), ((TextView) rows.getChildAt(1).findViewById(R.id.caozuo)).getCurrentTextColor());
    }

    @Test
    public void aCarWithoutViolationsIsCongratulated() throws Exception {
        AppHost.driver("13900000705", "黑A70505", "1");
        AppHost.start("13900000705");
        ViolationOfLawsEditActivity edit = lookup();
        // Only the VIN is typed and the plate stays prefilled; no records exist for this car, so
        // the list holds just its title and the empty message.
        AppHost.tap(edit, (TextEditView) edit.findViewById(R.id.vin)).setContent("LSVAM4187C2184000");
        AppHost.tap(edit, edit.findViewById(R.id.next));
        ViolatonOfLawsListActivity list = AppHost.open(ViolatonOfLawsListActivity.class);
        AppHost.layout(list);
        assertEquals(List.of("违章记录查询", "恭喜您，暂无违章记录"), AppHost.texts(list));
    }

    @Test
    public void highIncidenceSectionsRankByTypeAndByRoad() throws Exception {
        AppHost.driver("13900000706", "黑A70606", "1");
        AppHost.start("13900000706");
        // Three red-light records against one parking record, and three on 中山路 against one on
        // 红旗大街, so both rankings have a clear first place.
        String[][] records = {{"闯红灯", "中山路"}, {"闯红灯", "红旗大街"}, {"违停", "中山路"}, {"闯红灯", "中山路"}};
        for (String[] record : records) {
            // Filed against a plate other than the driver's, yet these records appear in the
            // ranking below.
            AppHost.call("/standin/admin/violation", new JSONObject().put("carNumber", "黑A70607").put("carVIN", "X")
                    .put("illegalityBehaviour", record[0]).put("illegalityPosition", record[1]));
        }
        ViolationOfLawsActivity menu = Robolectric.buildActivity(ViolationOfLawsActivity.class).setup().get();
        menu.goHignPage(null);
        ViolationOfLawsHignProjectActivity high = AppHost.open(ViolationOfLawsHignProjectActivity.class);
        ListView rows = ((PagingListView) high.findViewById(R.id.projectlist)).findViewById(R.id.listview);
        // Polls the adapter because the ranked rows arrive after the screen opens.
        AppHost.waitUntil("the sections", () -> rows.getAdapter().getCount() > 2);
        AppHost.layout(high);
        TextView first = rows.getChildAt(0).findViewById(R.id.number);
        // The top-ranked row's number is drawn in #ff4343.
        assertEquals(Color.parseColor("#ff4343"), first.getCurrentTextColor());
        assertTrue(AppHost.texts(high).indexOf("闯红灯") < AppHost.texts(high).indexOf("违停"));

        // The road tab switches the ranking from behaviour to position, with 中山路 (3 records) ahead
        // of 红旗大街 (1).
        high.findViewById(R.id.road).performClick();
        AppHost.layout(high);
        assertTrue(AppHost.texts(high).indexOf("中山路") < AppHost.texts(high).indexOf("红旗大街"));
    }
}
