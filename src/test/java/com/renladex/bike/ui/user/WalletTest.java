package com.renladex.bike.ui.user;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRefundActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRefundReasonActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRefundResultActivity;
import com.renladex.bike.ui.JDCreditAuthorizeWebView;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;
import com.renladex.bike.ui.weight.PayView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Wallet and payments (J22-J30), for a signed-in member. */
public class WalletTest extends AppTestBase {
    static final String MOBILE = "13800000001";

    @After
    public void unpaid() {
        PayTask.answerPaid(false);
        WXAPIFactory.SENT.clear();
    }

    /** Signs a new, verified member in through the login screen; returns the home screen. */
    static MainActivity signIn() {
        server.addMember(MOBILE, "secret1");
        me().realNameVerified = true;
        app().setServiceCityInfo(new LocationInfo("Shanghai", "310100"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText(MOBILE);
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        login.findViewById(R.id.loginClick).performClick();
        assertTrue(idleUntil(() -> LoginLibrary.getInstance().isUserSignedIn() && app().getUserInfo() != null, 10000));
        return home;
    }

    static Member me() {
        return server.member(MOBILE);
    }

    static MyWalletActivity wallet() {
        MainActivity home = signIn();
        home.findViewById(R.id.flWallet).performClick();
        MyWalletActivity wallet = startNext(home, MyWalletActivity.class);
        idle(500);
        return wallet;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Plays the payment service's notice: the server marks the payment the app is about to make paid. */
    static void paymentServiceConfirms(String before) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (java.util.Objects.equals(server.lastPaymentId(), before) && System.currentTimeMillis() < end) Thread.sleep(20);
        server.markPaid(server.lastPaymentId());
    }

    /** Texts of the dialog on top, if any. */
    static String dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    @Test
    public void walletShowsBalanceDepositAndCounts() throws Exception {
        MainActivity home = signIn();
        me().credit = 12.5;
        me().foregift = 99;
        me().cash = 3;
        me().seasonTicketExpiry = System.currentTimeMillis() + (2 * 24 + 3) * 3600_000L;
        server.bikes().addCoupon(MOBILE, "Ride ticket", 2, 10);
        server.bikes().addCoupon(MOBILE, "Ride ticket", 1, 10);
        home.findViewById(R.id.flWallet).performClick();
        MyWalletActivity wallet = startNext(home, MyWalletActivity.class);
        assertTrue(idleUntil(() -> text(wallet, R.id.liandou_amount).equals("12.5"), 5000));
        assertEquals("2 days 3 hours", text(wallet, R.id.tvSeasonTicket));
        assertEquals("2 tickets", text(wallet, R.id.tvRideTicket));
        assertEquals("3 yuan", text(wallet, R.id.tvRedPacket));
        assertTrue(wallet.findViewById(R.id.tvPaid).isShown());
        assertTrue(!wallet.findViewById(R.id.tvUnPaid).isShown());
    }

    static LiandouRechargeActivity recharge(MyWalletActivity wallet, int card, int method) {
        wallet.findViewById(R.id.btn_liandou_recharge).performClick();
        LiandouRechargeActivity recharge = startNext(wallet, LiandouRechargeActivity.class);
        GridView cards = recharge.findViewById(R.id.grid_view);
        assertTrue(idleUntil(() -> cards.getAdapter().getCount() == 3, 5000));
        cards.performItemClick(null, card, card);
        PayView pay = recharge.findViewById(R.id.payview);
        ((android.view.ViewGroup) pay.getChildAt(0)).getChildAt(method).performClick();
        idle(100);
        recharge.findViewById(R.id.btn_bottom).performClick();
        return recharge;
    }

    @Test
    public void rechargeIsUnpaidByDefaultAndPaidWhenTheTestSaysSo() throws Exception {
        MyWalletActivity wallet = wallet();
        LiandouRechargeActivity recharge = recharge(wallet, 1, 0);
        idle(1000);
        assertTrue(dialog(), dialog().contains("Payment failed"));
        assertEquals("Pending", server.bikes().payments.get(server.lastPaymentId()).get("status"));
        assertEquals(0, me().credit, 0);

        PayTask.answerPaid(true);
        String unpaid = server.lastPaymentId();
        recharge = recharge(wallet, 1, 0);
        paymentServiceConfirms(unpaid);
        idle(1000);
        LiandouRechargeSuccessActivity done = startNext(recharge, LiandouRechargeSuccessActivity.class);
        System.out.println(tree(done.getWindow().getDecorView()));
        assertEquals(55, me().credit, 0);
    }

    @Test
    public void payTheDepositRefundItWithAReasonAndAuthoriseCredit() throws Exception {
        MyWalletActivity wallet = wallet();
        wallet.findViewById(R.id.rlDeposit).performClick();
        CashDepositRechargeActivity deposit = startNext(wallet, CashDepositRechargeActivity.class);
        idle(1000);
        System.out.println(tree(deposit.getWindow().getDecorView()));
        android.view.ViewGroup must = deposit.findViewById(R.id.must_cash_depositview);
        must.getChildAt(0).performClick();
        idle(300);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println(tree(d.getWindow().getDecorView()));
        PayTask.answerPaid(true);
        d.findViewById(R.id.btn_bottom).performClick();
        paymentServiceConfirms(null);
        idle(1000);
        System.out.println(server.log());
        RechargeSuccessActivity paid = startNext(deposit, RechargeSuccessActivity.class);
        System.out.println(tree(paid.getWindow().getDecorView()));
        assertEquals(99, me().foregift, 0);
        idle(500);
        System.out.println(tree(wallet.getWindow().getDecorView()));
        wallet.findViewById(R.id.rlDeposit).performClick();
        deposit = startNext(wallet, CashDepositRechargeActivity.class);
        idle(1000);
        must = deposit.findViewById(R.id.must_cash_depositview);
        must.getChildAt(0).performClick();
        CashDepositRefundActivity refund = startNext(deposit, CashDepositRefundActivity.class);
        System.out.println(tree(refund.getWindow().getDecorView()));
        refund.findViewById(R.id.btn_bottom).performClick();
        CashDepositRefundReasonActivity reason = startNext(refund, CashDepositRefundReasonActivity.class);
        android.view.ViewGroup reasons = reason.findViewById(R.id.lvReasons);
        reasons.getChildAt(1).performClick();
        idle(300);
        System.out.println(tree(reason.getWindow().getDecorView()));
        reason.findViewById(R.id.tvRefund).performClick();
        idle(1000);
        CashDepositRefundResultActivity result = startNext(reason, CashDepositRefundResultActivity.class);
        System.out.println(tree(result.getWindow().getDecorView()));
        System.out.println(server.bikes().refunds);
        assertEquals(0, me().foregift, 0);

        deposit.findViewById(R.id.no_cash_depositview);
        android.view.ViewGroup others = deposit.findViewById(R.id.no_cash_depositview);
        others.getChildAt(others.getChildCount() - 1).performClick();
        CreditAuthorizedActivity credit = startNext(deposit, CreditAuthorizedActivity.class);
        idle(1000);
        System.out.println(tree(credit.getWindow().getDecorView()));
        credit.findViewById(R.id.btn_authorize).performClick();
        JDCreditAuthorizeWebView page = startNext(credit, JDCreditAuthorizeWebView.class);
        idle(1000);
        System.out.println(tree(page.getWindow().getDecorView()));
        android.webkit.WebView web = page.findViewById(R.id.webview);
        System.out.println(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
