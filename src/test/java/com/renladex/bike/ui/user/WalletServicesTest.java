/*
 * Covers the wallet's secondary screens for the member signed in through WalletTest: account
 * details, credit, free ride time, gift cards, season tickets, points, red packets and ride
 * tickets. Each test first sets the member's values or server data, then opens the screen by its
 * entry and takes it with startNext. Fixed idles follow to let the screen load. Refusals are
 * checked through dialog or toast text and by the member's values staying unchanged.
 */
package com.renladex.bike.ui.user;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.ui.BuySeasonTickReultActivity;
import com.renladex.bike.ui.BuySeasonTicksActivity;
import com.renladex.bike.ui.BuySeasonTicksListActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.MyPointActivity;
import com.renladex.bike.ui.MyRideTicketActivity;
import com.renladex.bike.ui.user.wallet.AccountDetailsActivity;
import com.renladex.bike.ui.user.wallet.BusCardActivity;
import com.renladex.bike.ui.user.wallet.BusCardSuccessActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;
import com.renladex.bike.webplugin.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.renladex.bike.ui.user.WalletTest.MOBILE;
import static com.renladex.bike.ui.user.WalletTest.dialog;
import static com.renladex.bike.ui.user.WalletTest.me;
import static com.renladex.bike.ui.user.WalletTest.signIn;
import static com.renladex.bike.ui.user.WalletTest.text;
import static com.renladex.bike.ui.user.WalletTest.toast;
import static com.renladex.bike.ui.user.WalletTest.tx;
import static com.renladex.bike.ui.user.WalletTest.wallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Account details, credit, gift cards, season tickets, points, red packets, ride tickets. */
public class WalletServicesTest extends AppTestBase {

    @Test
    public void accountDetailsCreditScoreAndListAndFreeRideTime() {
        MainActivity home = signIn();
        me().creditPoint = 95;
        me().freeDuration = 1800;
        tx("Credit", 20, "Recharge");
        tx("Foregift", 99, "Deposit paid");
        tx("CreditPoint", 5, "Good parking");
        tx("CreditPoint", -10, "Bad parking");
        tx("FreeDuration", 1800, "Fault report");
        MyWalletActivity wallet = wallet(home);
        wallet.findViewById(R.id.wallet_see_detail).performClick();
        AccountDetailsActivity details = startNext(wallet, AccountDetailsActivity.class);
        // The expected text ends in a newline, so the title must end a line of the collected list
        // text.
        assertTrue(idleUntil(() -> texts(details.findViewById(R.id.x_recycler_view)).contains("Recharge\n"), 5000));
        ((RadioGroup) details.findViewById(R.id.rg_account_details_type)).check(R.id.rb_cash_deposit_details);
        // After switching to the deposit tab, the list text must start with Deposit paid, the only
        // Foregift entry.
        assertTrue(idleUntil(() -> texts(details.findViewById(R.id.x_recycler_view)).startsWith("Deposit paid\n"), 5000));

        home.findViewById(R.id.tvMyCredit2).performClick();
        MyCreditActivity credit = startNext(home, MyCreditActivity.class);
        idle(1000);
        assertEquals("95", text(credit, R.id.tv_credit_point));
        assertTrue(texts(credit.findViewById(R.id.item_credit)).contains("Good parking"));
        credit.findViewById(R.id.ll_credit_negative).performClick();
        MyCreditListActivity deductions = startNext(credit, MyCreditListActivity.class);
        idle(1000);
        String rows = texts(deductions.findViewById(R.id.x_recycler_view));
        // The deductions list shows only the negative entry, while the full list opened next also
        // shows the positive one.
        assertTrue(rows, rows.contains("Bad parking") && !rows.contains("Good parking"));
        credit.findViewById(R.id.tv_more_detail).performClick();
        MyCreditListActivity all = startNext(credit, MyCreditListActivity.class);
        idle(1000);
        assertTrue(texts(all.findViewById(R.id.x_recycler_view)).contains("Good parking"));

        FreeRideTimeActivity.launchFrom(home);
        FreeRideTimeActivity free = startNext(home, FreeRideTimeActivity.class);
        idle(1000);
        // 1800 free seconds are shown as 30, that is, 1800 / 60 minutes.
        assertEquals("30", text(free, R.id.tv_free_time));
        free.getNavigationBar().getRightView().performClick();
        FreeRideTimeDetailsActivity freeDetails = startNext(free, FreeRideTimeDetailsActivity.class);
        idle(1000);
        assertTrue(texts(freeDetails.getWindow().getDecorView()).contains("Fault report\n"));
    }

    /**
     * Opens the gift card screen through the wallet's right navigation view, types the code and
     * taps enable. The screen is returned after a 1 second idle so the caller can check the
     * outcome.
     */
    static BusCardActivity enterGiftCard(MyWalletActivity wallet, String code) {
        wallet.getNavigationBar().getRightView().performClick();
        BusCardActivity card = startNext(wallet, BusCardActivity.class);
        ((EditText) card.findViewById(R.id.tv_input_psd)).setText(code);
        card.findViewById(R.id.btn_enable).performClick();
        idle(1000);
        return card;
    }

    @Test
    public void activateAGiftCard() {
        MyWalletActivity wallet = wallet(signIn());
        // The card's 3 * 24 * 60 = 4320 is shown as 3d, so that argument is in minutes. The 50
        // becomes bonus points.
        server.bikes().addGiftCard("AB12CD34", "Seasonticket", 3 * 24 * 60, 50, 30);
        BusCardActivity card = enterGiftCard(wallet, "AB12CD34");
        assertTrue(dialog(), dialog().contains("Free riding for 3d") && dialog().contains("Bonus 50 points"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvIKnow).performClick();
        idle(1000);
        startNext(card, BusCardSuccessActivity.class);
        assertEquals(50, me().bonusPoints, 0);
        // The expiry must lie at least three days ahead, less one minute of slack: 3 × 86,400,000
        // ms = 259,200,000 ms, minus 60,000.
        assertTrue(me().seasonTicketExpiry > System.currentTimeMillis() + 3 * 86400_000L - 60_000);
    }

    @Test
    public void anUnknownUsedOrExpiredGiftCardIsRefused() {
        MyWalletActivity wallet = wallet(signIn());
        server.bikes().addGiftCard("USED0001", "Seasonticket", 60, 0, 30).put("isUsed", true);
        // The last argument is 30 for the valid and used cards and -1 for the one refused as
        // expired.
        server.bikes().addGiftCard("OLD00001", "Seasonticket", 60, 0, -1);
        // The accepted codes have eight characters, while the seven-character SHORT12 leaves the
        // enable button disabled.
        assertFalse(enterGiftCard(wallet, "SHORT12").findViewById(R.id.btn_enable).isEnabled());
        enterGiftCard(wallet, "NONE0001");
        assertEquals("Wrong card code", toast());
        enterGiftCard(wallet, "USED0001");
        assertEquals("This card has been used", toast());
        enterGiftCard(wallet, "OLD00001");
        assertEquals("This card has expired", toast());
        // None of the refused codes gives the member a season ticket.
        assertEquals(0, me().seasonTicketExpiry);
    }

    static BuySeasonTicksActivity buySeasonTicket(MyWalletActivity wallet, int option) {
        wallet.findViewById(R.id.rlSeasonTicket).performClick();
        BuySeasonTicksActivity season = startNext(wallet, BuySeasonTicksActivity.class);
        idle(1000);
        GridView grid = season.findViewById(R.id.gv_seasontick);
        // The option index serves as child index, position and id, so it assumes the grid's
        // children start at position 0.
        grid.performItemClick(grid.getChildAt(option), option, option);
        season.findViewById(R.id.btn_buy_seasontick).performClick();
        idle(300);
        // The purchase is confirmed through the login library's OK button in the dialog that
        // follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        idle(1000);
        return season;
    }

    @Test
    public void buyASeasonTicketAndSeeItInTheRecords() {
        MainActivity home = signIn();
        me().credit = 100;
        MyWalletActivity wallet = wallet(home);
        BuySeasonTicksActivity season = buySeasonTicket(wallet, 1);
        BuySeasonTickReultActivity result = startNext(season, BuySeasonTickReultActivity.class);
        // Option 1 shows 100 and 50, and the 50 is taken from the credit of 100, leaving 50.
        assertEquals("100", text(result, R.id.tvPeriod));
        assertEquals("50", text(result, R.id.tvLiandou));
        assertEquals(50, me().credit, 0);

        season.getNavigationBar().getRightView().performClick();
        BuySeasonTicksListActivity records = startNext(season, BuySeasonTicksListActivity.class);
        idle(1000);
        assertTrue(texts(records.getWindow().getDecorView()).contains("Purchase\n"));
    }

    @Test
    public void aSeasonTicketNeedsEnoughBalance() {
        MainActivity home = signIn();
        // A credit of 10 is too low for option 0, so the buy screen stays open and no ticket is
        // set.
        me().credit = 10;
        BuySeasonTicksActivity season = buySeasonTicket(wallet(home), 0);
        assertTrue(dialog(), dialog().contains("Your balance is too low"));
        assertFalse(season.isFinishing());
        assertEquals(0, me().seasonTicketExpiry);
    }

    @Test
    public void pointsAndTheMallPage() throws Exception {
        MainActivity home = signIn();
        me().bonusPoints = 120;
        home.findViewById(R.id.flpoint).performClick();
        MyPointActivity points = startNext(home, MyPointActivity.class);
        idle(1000);
        assertEquals("120", text(points, R.id.points_amount));
        ((EditText) points.findViewById(R.id.et_points)).setText("150");
        assertTrue(points.findViewById(R.id.tv_error).isShown());
        ((EditText) points.findViewById(R.id.et_points)).setText("12345678901");
        assertTrue(points.findViewById(R.id.tv_error).isShown());
        assertFalse(points.findViewById(R.id.btn_enable).isEnabled());
        ((EditText) points.findViewById(R.id.et_points)).setText("100");
        assertTrue(points.findViewById(R.id.btn_enable).isEnabled());

        points.findViewById(R.id.btn_gomall).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(points).getNextStartedActivity();
        WebViewActivity mall = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl();
        // The \A delimiter reads the whole stream as one token, so page holds the full body served
        // at the mall URL.
        String page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("Points mall") && page.contains("Your points: 120"));
    }

    @Test
    public void redPacketsAndAWithdrawWithinTheLimitsThenOneOverTheLimit() {
        MainActivity home = signIn();
        me().cash = 12.5;
        tx("Cash", 12.5, "Ride reward");
        MyWalletActivity wallet = wallet(home);
        wallet.findViewById(R.id.rlRedPacket).performClick();
        MyRedPacketActivity red = startNext(wallet, MyRedPacketActivity.class);
        idle(1000);
        // The red packet balance of 12.5 is withdrawn in full, leaving 0.
        assertEquals("Balance: ¥12.5", text(red, R.id.tvBalance));
        red.getNavigationBar().getRightView().performClick();
        MyRedPacketDetailActivity detail = startNext(red, MyRedPacketDetailActivity.class);
        idle(1000);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("12.5"));

        red.findViewById(R.id.tvWithdraw).performClick();
        WithdrawActivity withdraw = startNext(red, WithdrawActivity.class);
        withdraw.findViewById(R.id.tvApplyWithdraw).performClick();
        idle(1000);
        WithdrawSucceedActivity sent = startNext(withdraw, WithdrawSucceedActivity.class);
        assertEquals("12.5 yuan", text(sent, R.id.tvAmount));
        assertEquals(0, me().cash, 0);

        // A second withdrawal, now with 15, is refused with no withdrawals left, and the cash
        // stays at 15.
        me().cash = 15;
        wallet.findViewById(R.id.rlRedPacket).performClick();
        red = startNext(wallet, MyRedPacketActivity.class);
        idle(1000);
        red.findViewById(R.id.tvWithdraw).performClick();
        assertTrue(dialog(), dialog().contains("No withdrawals left"));
        assertEquals(15, me().cash, 0);
    }

    @Test
    public void aWithdrawBelowTheThresholdIsRefused() {
        MainActivity home = signIn();
        me().cash = 5;
        MyWalletActivity wallet = wallet(home);
        wallet.findViewById(R.id.rlRedPacket).performClick();
        MyRedPacketActivity red = startNext(wallet, MyRedPacketActivity.class);
        idle(1000);
        red.findViewById(R.id.tvWithdraw).performClick();
        // 5 is below the threshold of 10, so the withdrawal is refused with a dialog.
        assertTrue(dialog(), dialog().contains("You can withdraw from 10"));
    }

    @Test
    public void rideTicketsListed() {
        MainActivity home = signIn();
        // Two coupons, worth 2 and 3, must both be listed with their credits.
        server.bikes().addCoupon(MOBILE, "Ride ticket", 2, 10);
        server.bikes().addCoupon(MOBILE, "Ride ticket", 3, 10);
        MyWalletActivity wallet = wallet(home);
        wallet.findViewById(R.id.rlRideTicket).performClick();
        MyRideTicketActivity tickets = startNext(wallet, MyRideTicketActivity.class);
        idle(1000);
        String shown = texts(tickets.getWindow().getDecorView());
        assertTrue(shown, shown.contains("2 credits") && shown.contains("3 credits"));
    }
}
