/*
 * Drives the wallet screens end to end under Robolectric against the test server: a member is
 * signed in through the real login screen, the server's record for that member is edited directly,
 * and screens are opened by clicks and checked by their texts, dialogs and toasts. The static
 * helpers chain in a fixed order: signIn adds the member that me() and every later step read,
 * wallet opens from the returned home screen, and recharge then weChatAnswers or
 * paymentServiceConfirms carry a payment through. Payment answers are scripted through PayTask and
 * WXAPIFactory, so a payment counts as paid only once the test marks it paid on the server.
 */
package com.renladex.bike.ui.user;

import android.content.Intent;
import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.ui.JDCreditAuthorizeWebView;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRefundActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRefundReasonActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRefundResultActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;
import com.renladex.bike.ui.weight.DepositView;
import com.renladex.bike.ui.weight.PayItem;
import com.renladex.bike.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

import server.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, recharge and deposit, for a signed-in member. */
public class WalletTest extends AppTestBase {
    /**
     * Login number of the only member these tests create; the server record is looked up by it.
     */
    static final String MOBILE = "13800000001";

    @After
    public void unpaid() {
        // Puts the Alipay answer back to not paid after each test, so a test that switched it on
        // cannot leak it into the next.
        PayTask.answerPaid(false);
    }

    /** Signs a new, verified member in through the login screen; returns the home screen. */
    static MainActivity signIn() {
        // The member must exist on the server before the login click, and is verified so that
        // recharge and deposit are not diverted to the verification screen.
        server.addMember(MOBILE, "secret1");
        me().realNameVerified = true;
        app().setServiceCityInfo(new LocationInfo("Shanghai", "310100"));
        // The home screen is built before the login screen and is what the caller gets back; login
        // runs as its own activity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText(MOBILE);
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        login.findViewById(R.id.loginClick).performClick();
        // Waits up to 10 s for both the library session and the app's user info, because later
        // steps read app().getUserInfo(); a sign-in that never finishes fails here.
        assertTrue(idleUntil(() -> LoginLibrary.getInstance().isUserSignedIn() && app().getUserInfo() != null, 10000));
        return home;
    }

    /**
     * Returns the server's live record for the member, so a test sets balance, deposit or status
     * on it before the app asks for them.
     */
    static Member me() {
        return server.member(MOBILE);
    }

    static MyWalletActivity wallet(MainActivity home) {
        home.findViewById(R.id.flWallet).performClick();
        MyWalletActivity wallet = startNext(home, MyWalletActivity.class);
        // Gives the wallet's first loads half a second to run before the caller reads it.
        idle(500);
        return wallet;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Texts of the dialog on top, or "". */
    static String dialog() {
        // Only the newest dialog is read, and a dismissed one counts as none, so callers can poll
        // contains(...) without a null check.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    static String toast() {
        // String.valueOf turns "no toast yet" into the text "null" rather than null, so callers
        // can call string methods on the result.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static void tx(String kind, double amount, String summary) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("kind", kind);
        t.put("amount", amount);
        t.put("createdAt", "2026-01-02T10:00:00.000+08:00");
        t.put("summary", summary);
        // Inserted at index 0, so the new entry is the member's newest transaction; LinkedHashMap
        // keeps the keys in the order put.
        me().transactions.add(0, t);
    }

    /** Plays the payment service's notice: the server marks paid the payment the app is making. */
    public static void paymentServiceConfirms(String before) throws InterruptedException {
        // Polls every 20 ms for up to 5 s until the server's last payment id differs from before,
        // which means the app has created a new payment; the assert fails if none appears, then
        // that newest payment is marked paid. Pass the id seen before paying, or null when no
        // payment exists yet.
        long end = System.currentTimeMillis() + 5000;
        while (Objects.equals(server.lastPaymentId(), before) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertFalse(Objects.equals(server.lastPaymentId(), before));
        server.markPaid(server.lastPaymentId());
    }

    @Test
    public void walletShowsBalanceDepositAndCounts() {
        MainActivity home = signIn();
        me().credit = 12.5;
        me().foregift = 99;
        me().cash = 3;
        // Sets an expiry 51 hours ahead, which the wallet shows as "2 days 3 hours".
        me().seasonTicketExpiry = System.currentTimeMillis() + (2 * 24 + 3) * 3600_000L;
        server.bikes().addCoupon(MOBILE, "Ride ticket", 2, 10);
        // Two coupons are added and the wallet counts them as "2 tickets".
        server.bikes().addCoupon(MOBILE, "Ride ticket", 1, 10);
        MyWalletActivity wallet = wallet(home);
        // The balance loads after the screen opens, hence the wait; 12.5 is shown as "12.5", and 3
        // in cash appears as "3 yuan".
        assertTrue(idleUntil(() -> text(wallet, R.id.liandou_amount).equals("12.5"), 5000));
        assertEquals("2 days 3 hours", text(wallet, R.id.tvSeasonTicket));
        assertEquals("2 tickets", text(wallet, R.id.tvRideTicket));
        assertEquals("3 yuan", text(wallet, R.id.tvRedPacket));
        // With a deposit of 99 on record the paid marker shows and the unpaid one is hidden.
        assertTrue(wallet.findViewById(R.id.tvPaid).isShown());
        assertFalse(wallet.findViewById(R.id.tvUnPaid).isShown());
    }

    /** Opens recharge from the wallet and pays for the 50 + 5 card with the method in that row (0 Alipay, 1 WeChat). */
    static LiandouRechargeActivity recharge(MyWalletActivity wallet, int method) {
        wallet.findViewById(R.id.btn_liandou_recharge).performClick();
        LiandouRechargeActivity recharge = startNext(wallet, LiandouRechargeActivity.class);
        GridView cards = recharge.findViewById(R.id.grid_view);
        // Waits for the three recharge cards to load before picking position 1, the 50 + 5 card.
        assertTrue(idleUntil(() -> cards.getAdapter().getCount() == 3, 5000));
        cards.performItemClick(null, 1, 1);
        ((PayItem) ((ViewGroup) ((ViewGroup) recharge.findViewById(R.id.payview)).getChildAt(0)).getChildAt(method)).cbMethod.setChecked(true);
        // Starts the payment and returns at once; the caller decides how the payment app and the
        // server answer.
        recharge.findViewById(R.id.btn_bottom).performClick();
        return recharge;
    }

    /** Plays the WeChat app: once asked to pay, it opens the app's answer screen. */
    static void weChatAnswers(LiandouRechargeActivity recharge) {
        // Waits until the next intent the recharge screen started matches WXPayEntryActivity by
        // filterEquals (action, data, type, class, package, categories), then opens that screen as
        // WeChat would.
        assertTrue(idleUntil(() -> {
            Intent next = shadowOf(recharge).peekNextStartedActivity();
            return next != null && new Intent(recharge, WXPayEntryActivity.class).filterEquals(next);
        }, 5000));
        startNext(recharge, WXPayEntryActivity.class);
    }

    @Test
    public void weChatRechargeIsUnpaidUntilTheTestPaysThenTheBalanceRisesByAmountPlusGift() throws Exception {
        MyWalletActivity wallet = wallet(signIn());
        weChatAnswers(recharge(wallet, 1));
        // First attempt: the WeChat answer is not a success, so a failure dialog shows, the
        // payment stays Pending and nothing is credited.
        assertTrue(idleUntil(() -> dialog().contains("Payment failed"), 5000));
        assertEquals("Pending", server.bikes().payments.get(server.lastPaymentId()).get("status"));
        assertEquals(0, me().credit, 0);

        // 0 is WeChat's success code, so the next answer screen reports a success.
        WXAPIFactory.answer(0);
        // The failed payment's id is kept so paymentServiceConfirms waits for the second payment
        // rather than marking the first.
        String unpaid = server.lastPaymentId();
        LiandouRechargeActivity recharge = recharge(wallet, 1);
        // The server is marked paid before the WeChat answer arrives, so the app finds the payment
        // paid when it checks.
        paymentServiceConfirms(unpaid);
        weChatAnswers(recharge);
        assertTrue(idleUntil(recharge::isFinishing, 5000));
        LiandouRechargeSuccessActivity done = startNext(recharge, LiandouRechargeSuccessActivity.class);
        // 50 paid plus the 5 gift gives 55, on the success screen, on the server and on the still
        // open wallet.
        assertEquals("55", text(done, R.id.tvLiandou));
        assertEquals("Paid ¥50", text(done, R.id.tvPay));
        assertEquals(55, me().credit, 0);
        assertTrue(idleUntil(() -> text(wallet, R.id.liandou_amount).equals("55"), 5000));
    }

    @Test
    public void aPaymentTheServerHasNotRecordedCreditsNothing() {
        // Alipay answers paid, yet the server still has the payment Pending, so after 1.5 s the
        // screen stays open and the balance stays 0: the credit follows the server's record, not
        // the payment app's answer.
        MyWalletActivity wallet = wallet(signIn());
        PayTask.answerPaid(true);
        LiandouRechargeActivity recharge = recharge(wallet, 0);
        idle(1500);
        assertFalse(recharge.isFinishing());
        assertEquals("Pending", server.bikes().payments.get(server.lastPaymentId()).get("status"));
        assertEquals(0, me().credit, 0);
    }

    @Test
    public void payTheDepositThenRefundItWithAReason() throws Exception {
        MyWalletActivity wallet = wallet(signIn());
        wallet.findViewById(R.id.rlDeposit).performClick();
        CashDepositRechargeActivity deposit = startNext(wallet, CashDepositRechargeActivity.class);
        idle(1000);
        ((ViewGroup) deposit.findViewById(R.id.must_cash_depositview)).getChildAt(0).performClick();
        idle(300);
        // The dialog's text is the assert message, so a failure shows what the dialog said.
        assertTrue(dialog(), dialog().contains("¥99"));
        PayTask.answerPaid(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom).performClick();
        // null as the earlier id: no payment has been made yet in this test.
        paymentServiceConfirms(null);
        assertTrue(idleUntil(deposit::isFinishing, 5000));
        startNext(deposit, RechargeSuccessActivity.class);
        assertEquals(99, me().foregift, 0);
        assertTrue(idleUntil(() -> wallet.findViewById(R.id.tvPaid).isShown(), 5000));

        // With the deposit now paid, the same row opens the refund screen instead of the payment
        // dialog.
        wallet.findViewById(R.id.rlDeposit).performClick();
        deposit = startNext(wallet, CashDepositRechargeActivity.class);
        idle(1000);
        ((ViewGroup) deposit.findViewById(R.id.must_cash_depositview)).getChildAt(0).performClick();
        CashDepositRefundActivity refund = startNext(deposit, CashDepositRefundActivity.class);
        assertEquals("99", text(refund, R.id.tv_amount));
        refund.findViewById(R.id.btn_bottom).performClick();
        CashDepositRefundReasonActivity reason = startNext(refund, CashDepositRefundReasonActivity.class);
        // The refund button stays disabled until a reason is chosen; row 1 is the reason later
        // found on the server.
        assertFalse(reason.findViewById(R.id.tvRefund).isEnabled());
        ((ViewGroup) reason.findViewById(R.id.lvReasons)).getChildAt(1).performClick();
        reason.findViewById(R.id.tvRefund).performClick();
        assertTrue(idleUntil(reason::isFinishing, 5000));
        CashDepositRefundResultActivity result = startNext(reason, CashDepositRefundResultActivity.class);
        assertEquals("99", text(result, R.id.tv_amount));
        assertEquals(0, me().foregift, 0);
        assertEquals("I am moving to another city", server.bikes().refunds.get(0).get("reason"));
    }

    @Test
    public void aRefundFirstPaysWhatTheMemberOwes() {
        MainActivity home = signIn();
        me().foregift = 99;
        // A debt of 10 against a deposit of 99 makes the refund 99 - 10 = 89, and paying it off
        // brings the balance back to 0.
        me().credit = -10;
        MyWalletActivity wallet = wallet(home);
        assertEquals("-10", text(wallet, R.id.liandou_amount));
        // The refund screen is built directly rather than through the wallet.
        CashDepositRefundActivity refund = Robolectric.buildActivity(CashDepositRefundActivity.class).setup().get();
        assertEquals("89", text(refund, R.id.tv_amount));
        refund.findViewById(R.id.btn_bottom).performClick();
        CashDepositRefundReasonActivity reason = startNext(refund, CashDepositRefundReasonActivity.class);
        ((ViewGroup) reason.findViewById(R.id.lvReasons)).getChildAt(0).performClick();
        reason.findViewById(R.id.tvRefund).performClick();
        assertTrue(idleUntil(reason::isFinishing, 5000));
        CashDepositRefundResultActivity result = startNext(reason, CashDepositRefundResultActivity.class);
        assertEquals("89", text(result, R.id.tv_amount));
        assertEquals(0, me().credit, 0);
    }

    /** The credit service's page links to its verdict; the web view follows it as a tap would. */
    static void followPageLink(JDCreditAuthorizeWebView page) throws Exception {
        WebView web = page.findViewById(R.id.webview);
        // Fetches the loaded page from the server; the "\A" delimiter makes Scanner return the
        // whole stream as one token.
        String html = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        // (?s) lets . cross line breaks, and the greedy leading .* makes the match the last
        // single-quoted href in the page.
        String link = html.replaceAll("(?s).*href='([^']*)'.*", "$1");
        // Handing the link to the page's WebViewClient plays a tap on it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    @Test
    public void creditAuthorisationReplacesTheDepositOnceTheCreditServiceAgrees() throws Exception {
        MyWalletActivity wallet = wallet(signIn());
        wallet.findViewById(R.id.rlDeposit).performClick();
        CashDepositRechargeActivity deposit = startNext(wallet, CashDepositRechargeActivity.class);
        DepositView others = deposit.findViewById(R.id.no_cash_depositview);
        // The credit row answers clicks once the member's status arrives after the settings built it;
        // the status is asked again, as a return to the screen would.
        assertTrue(idleUntil(() -> others.getItemViewByKind(DepositView.Companion.getJd()) != null, 5000));
        UserInfoRequester.refreshUserInfo();
        String go = deposit.getString(R.string.go_authorized);
        // The row reads the go-authorize text once the member's status has arrived; only then is
        // it clicked.
        assertTrue(idleUntil(() -> go.equals(others.getItemViewByKind(DepositView.Companion.getJd()).getTvGo().getText().toString()), 5000));
        others.getItemViewByKind(DepositView.Companion.getJd()).performClick();
        CreditAuthorizedActivity credit = startNext(deposit, CreditAuthorizedActivity.class);
        idle(1000);
        // First pass: the verdict is "Unbound"; second pass: "Authorized". Each pass sets the
        // server's status before the link is followed, so the page reports that verdict.
        for (String verdict : new String[]{"Unbound", "Authorized"}) {
            credit.findViewById(R.id.btn_authorize).performClick();
            JDCreditAuthorizeWebView page = startNext(credit, JDCreditAuthorizeWebView.class);
            me().jdCreditAuthStatus = verdict;
            followPageLink(page);
            assertTrue(page.isFinishing());
            // Delivers the finished page's result code to the credit screen as its activity
            // result.
            shadowOf(credit).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
            idle(1000);
        }
        assertEquals("Authorized: you can ride without a deposit", text(credit, R.id.tv_tips));
        // After the second pass the tips show the authorized text and the member no longer needs a
        // deposit.
        assertFalse(app().getUserInfo().needForegift);
    }

    @Test
    public void anUnverifiedMemberIsSentToVerificationBeforePaying() {
        MainActivity home = signIn();
        // Verification is cleared on the server after sign-in, so both recharge and the deposit
        // row open the verification screen instead of paying.
        me().realNameVerified = false;
        MyWalletActivity wallet = wallet(home);
        wallet.findViewById(R.id.btn_liandou_recharge).performClick();
        startNext(wallet, AuthenticationActivity.class);
        idle(1000);
        wallet.findViewById(R.id.rlDeposit).performClick();
        startNext(wallet, AuthenticationActivity.class);
    }
}
