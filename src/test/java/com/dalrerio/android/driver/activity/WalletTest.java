/*
 * Drives the wallet screens against the test server, crediting a new driver through admin calls
 * first. It checks the balance and which buttons the bind status or a failed query enables, and
 * bills by day with paging. It also checks a withdrawal amount against the balance handed over in
 * the intent, and binding a bank card or an Alipay account with an SMS code. The Alipay binding is
 * then confirmed by the amount transferred to the account.
 */
package com.dalrerio.android.driver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerio.android.driver.AppHost;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.ServerUrls;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The wallet: balance and bind status, bills by day, withdrawing, and binding a bank card or an
 * Alipay account.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.pointAtServer();
    }


    /**
     * Opens the wallet from home and idles the main looper once, so work posted during its start
     * runs before the caller asserts.
     */
    private static MyMoneyActivity wallet(MainActivity main) throws Exception {
        main.findViewById(R.id.my_money).performClick();
        MyMoneyActivity wallet = AppHost.open(MyMoneyActivity.class);
        AppHost.idle(0);
        return wallet;
    }

    @Test
    public void theWalletShowsTheBalanceAndAFailedQueryDisablesItsButtons() throws Exception {
        // A 56.5 credit shows as 56.5; with no card bound, withdrawing is disabled while binding
        // is allowed.
        String userId = AppHost.driver("13900000501", "黑A00501", "1");
        AppHost.call("/standin/admin/credit", new JSONObject().put("userId", userId).put("amount", 56.5).put("orderCode", "o1"));
        MainActivity main = AppHost.start("13900000501").get();
        MyMoneyActivity wallet = wallet(main);
        AppHost.waitUntil("the balance", () -> AppHost.text(wallet, R.id.money).equals("56.5"));
        assertFalse("no card to withdraw to", wallet.findViewById(R.id.ti_xian).isEnabled());
        assertTrue(wallet.findViewById(R.id.bind_card).isEnabled());

        // With the base URL on a local port the test expects to refuse, the status query fails:
        // both buttons end disabled and the balance stays empty.
        ServerUrls.setBaseUrl("http://127.0.0.1:9");
        MyMoneyActivity failed = wallet(main);
        AppHost.waitUntil("the failure", () -> !failed.findViewById(R.id.bind_card).isEnabled());
        assertFalse(failed.findViewById(R.id.ti_xian).isEnabled());
        assertEquals("", AppHost.text(failed, R.id.money));
    }

    @Test
    public void billsListTodayAndAnotherDayPickedHasNone() throws Exception {
        String userId = AppHost.driver("13900000502", "黑A00502", "1");
        // 22 credits of 20 each give today's income of 440.0 and two pages of bills.
        for (int i = 1; i <= 22; i++) {
            AppHost.call("/standin/admin/credit", new JSONObject().put("userId", userId).put("amount", 20).put("orderCode", "o" + i));
        }
        MyMoneyActivity wallet = wallet(AppHost.start("13900000502").get());
        wallet.findViewById(R.id.title_right_text).performClick();
        BillingdetailsActivity bills = AppHost.open(BillingdetailsActivity.class);
        AppHost.waitUntil("today's income", () -> AppHost.text(bills, R.id.monry).equals("440.0"));
        ListView rows = ((PagingListView) bills.findViewById(R.id.list)).findViewById(R.id.listview);
        AppHost.layout(bills);
        assertTrue(AppHost.texts(bills).containsAll(java.util.List.of("订单o22", "+20.0")));
        AppHost.scrollToEnd(bills, rows);
        // The adapter counts one row more than the bills loaded: the 20 on the first page give 21,
        // and scrolling to the end loads the last 2 for 23.
        AppHost.waitUntil("today's second page", () -> rows.getAdapter().getCount() == 23);

        // A past day with no credits shows its date in the header's year-month-day format and the
        // empty note; the count minus the extra row is zero bills.
        pick(bills, java.time.LocalDate.of(2020, 1, 2));
        assertEquals("2020年01月02日", AppHost.text(bills, R.id.year));
        TextView empty = ((PagingListView) bills.findViewById(R.id.list)).findViewById(R.id.empty_text);
        AppHost.waitUntil("no bills", () -> empty.getText().toString().equals("暂无账单明细"));
        assertEquals(0, rows.getAdapter().getCount() - 1);

        // Today again starts from its first page.
        pick(bills, java.time.LocalDate.now());
        // 20 bills plus the extra row, with the last credited, o22, at the top.
        AppHost.waitUntil("today's first page", () -> rows.getAdapter().getCount() == 21);
        assertEquals("o22", ((JSONObject) rows.getAdapter().getItem(0)).getString("orderCode"));
    }

    /**
     * Sets the picker dialog to a day and confirms; DatePicker months count from 0, so 2 January
     * 2020 becomes updateDate(2020, 0, 2).
     */
    private static void pick(BillingdetailsActivity bills, java.time.LocalDate day) {
        bills.findViewById(R.id.year).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.findViewById(R.id.ok).performClick();
    }

    @Test
    public void withdrawingChecksTheAmountAgainstTheHandedBalance() throws Exception {
        String userId = AppHost.driver("13900000503", "黑A00503", "1");
        AppHost.call("/standin/admin/credit", new JSONObject().put("userId", userId).put("amount", 100).put("orderCode", "o1"));
        MyMoneyActivity wallet = wallet(AppHost.start("13900000503").get());
        AppHost.waitUntil("the balance", () -> AppHost.text(wallet, R.id.money).equals("100.0"));
        wallet.findViewById(R.id.ti_xian).performClick();
        Intent open = AppHost.awaitStarted();
        // The wallet hands its 100.0 balance to the withdraw screen as the yue extra, which shows
        // it with two decimals.
        assertEquals(100.0, open.getDoubleExtra("yue", 0), 0);
        WithdeawActivity withdraw = Robolectric.buildActivity(WithdeawActivity.class, open).setup().get();
        assertEquals("可提现余额100.00元", AppHost.text(withdraw, R.id.yue));

        EditText amount = withdraw.findViewById(R.id.money);
        amount.setText("12.34");
        // A third decimal is refused as it is typed, so the field keeps 12.34.
        amount.setText("12.345");
        assertEquals("kept to two decimals", "12.34", amount.getText().toString());

        // Zero and 100.01, one cent over the balance, are refused, and switching to Alipay is
        // refused while no account is bound.
        amount.setText("0");
        withdraw.findViewById(R.id.tixian_btn).performClick();
        assertEquals("提现金额不能为0", AppHost.toast());
        amount.setText("100.01");
        withdraw.findViewById(R.id.tixian_btn).performClick();
        assertEquals("余额不足", AppHost.toast());
        withdraw.findViewById(R.id.bankname).performClick();
        assertEquals("您还没有绑定支付宝账号，无法切换", AppHost.toast());

        // Withdraw-all fills in the whole balance; the application succeeds and closes the screen.
        withdraw.findViewById(R.id.tixian_all).performClick();
        assertEquals("100.0", amount.getText().toString());
        withdraw.findViewById(R.id.tixian_btn).performClick();
        AppHost.waitUntil("the application", () -> "申请成功".equals(AppHost.toast()));
        assertTrue(withdraw.isFinishing());
        // Reopening with the same intent still offers 100.0, but the server now refuses and the
        // screen stays open; a fresh wallet shows the balance down to 0.0.
        WithdeawActivity again = Robolectric.buildActivity(WithdeawActivity.class, open).setup().get();
        again.findViewById(R.id.tixian_all).performClick();
        again.findViewById(R.id.tixian_btn).performClick();
        AppHost.waitUntil("the refusal", () -> "申请失败".equals(AppHost.toast()));
        assertFalse(again.isFinishing());
        MyMoneyActivity after = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        AppHost.waitUntil("the new balance", () -> AppHost.text(after, R.id.money).equals("0.0"));
    }

    @Test
    public void aBankCardIsBoundWithAPickedBankAndACode() throws Exception {
        AppHost.driver("13900000504", "黑A00504", "1");
        MyMoneyActivity wallet = wallet(AppHost.start("13900000504").get());
        // A new driver's wallet shows 0.0 once the status query returns.
        AppHost.waitUntil("the status", () -> AppHost.text(wallet, R.id.money).equals("0.0"));
        wallet.findViewById(R.id.bind_card).performClick();
        BindCardActivity bind = AppHost.open(BindCardActivity.class);
        AppHost.idle(0);
        assertEquals("张师傅", ((TextEditView) bind.findViewById(R.id.username)).getContent());
        // 15 digits are refused as a card number; the 16 below are accepted.
        AppHost.tap(bind, (TextEditView) bind.findViewById(R.id.card_number)).setContent("622202123456789");
        AppHost.tap(bind, bind.findViewById(R.id.next));
        assertEquals("请输入正确的卡号", AppHost.toast());

        AppHost.tap(bind, (TextEditView) bind.findViewById(R.id.card_number)).setContent("6222021234567890");
        AppHost.tap(bind, bind.findViewById(R.id.bank_type_layout));
        Dialog banks = ShadowDialog.getLatestDialog();
        ListView list = banks.findViewById(R.id.list);
        // The bank list loads asynchronously, so the wait is for its 4 entries; item 1 is picked
        // and shown as the bank.
        AppHost.waitUntil("the bank list", () -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, 1, 1);
        assertEquals("中国建设银行", AppHost.text(bind, R.id.bank_type));
        AppHost.tap(bind, bind.findViewById(R.id.next));

        // The pager's second page holds the code step; its card_number field takes the SMS code
        // sent to the driver's mobile, and sending opens the wait-for-result screen for a bank
        // card binding.
        android.view.View page = ((android.view.ViewGroup) bind.findViewById(R.id.viewpager)).getChildAt(1);
        AppHost.tap(bind, page.findViewById(R.id.verification));
        AppHost.waitUntil("the code", () -> "验证码已经发送!".equals(AppHost.toast()));
        AppHost.tap(bind, (TextEditView) page.findViewById(R.id.card_number)).setContent(AppHost.smsCode("13900000504"));
        AppHost.tap(bind, page.findViewById(R.id.send));
        Intent result = AppHost.awaitStarted();
        assertEquals(WaitBindCardResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("bindBankCard", result.getStringExtra("type"));
    }

    @Test
    public void anAlipayAccountIsBoundAndCheckedByTheTransferredAmount() throws Exception {
        AppHost.driver("13900000505", "黑A00505", "1");
        MyMoneyActivity wallet = wallet(AppHost.start("13900000505").get());
        wallet.findViewById(R.id.bind_zhifubao).performClick();
        BindALiPayActivity bind = AppHost.open(BindALiPayActivity.class);
        AppHost.idle(0);
        // Next is refused first without a code, then without an account; with both, a transfer
        // notice shows and confirming it closes the screen.
        AppHost.tap(bind, bind.findViewById(R.id.next));
        assertEquals("验证码不能为空", AppHost.toast());
        AppHost.tap(bind, bind.findViewById(R.id.verification));
        AppHost.waitUntil("the code", () -> "验证码已经发送!".equals(AppHost.toast()));
        AppHost.tap(bind, (EditText) bind.findViewById(R.id.edit_phone)).setText(AppHost.smsCode("13900000505"));
        AppHost.tap(bind, bind.findViewById(R.id.next));
        assertEquals("支付宝账号不能为空", AppHost.toast());

        AppHost.tap(bind, (TextEditView) bind.findViewById(R.id.a_li_pay)).setContent("driver@example.com");
        AppHost.tap(bind, bind.findViewById(R.id.next));
        AppHost.waitUntil("the transfer notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertTrue(bind.isFinishing());

        Intent check = new Intent(RuntimeEnvironment.getApplication(), BindALiPayActivity.class)
                .putExtra("type", "S").putExtra("alipay_type", "driver@example.com");
        // A verify screen is opened directly with type S and the bound account; its second page
        // takes the transferred amount.
        BindALiPayActivity verify = Robolectric.buildActivity(BindALiPayActivity.class, check).setup().get();
        android.view.View page = ((android.view.ViewGroup) verify.findViewById(R.id.viewpager)).getChildAt(1);
        // A wrong amount of 1.00 is refused with a retry dialog, which is dismissed before the
        // real amount is tried.
        AppHost.tap(verify, (TextEditView) page.findViewById(R.id.pay_jine)).setContent("1.00");
        AppHost.tap(verify, page.findViewById(R.id.verification));
        AppHost.waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("验证失败！请重新输入。", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();

        // The test server reports the amount it sent to this account under data; entering it
        // verifies the account and closes the screen.
        String sent = AppHost.call("/standin/alipay?account=driver@example.com", new JSONObject()).getString("data");
        AppHost.tap(verify, (TextEditView) page.findViewById(R.id.pay_jine)).setContent(sent);
        AppHost.tap(verify, page.findViewById(R.id.verification));
        AppHost.waitUntil("the success", () -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content))
                .getText().toString().equals("恭喜您，验证成功！"));
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertTrue(verify.isFinishing());
    }
}
