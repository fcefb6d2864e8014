package com.renladex.bike.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.ui.BuySeasonTicksActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.MyPointActivity;
import com.renladex.bike.ui.MyRideTicketActivity;
import com.renladex.bike.ui.user.wallet.AccountDetailsActivity;
import com.renladex.bike.ui.user.wallet.BusCardActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.renladex.bike.ui.user.WalletTest.*;

public class WalletExploreTest extends AppTestBase {
    static void show(Activity a) {
        idle(1500);
        System.out.println("=== " + a.getClass().getSimpleName());
        System.out.println(tree(a.getWindow().getDecorView()));
        System.out.println("DIALOG " + dialog() + " TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    static void tx(String kind, double amount, String summary) {
        java.util.Map<String, Object> t = new java.util.LinkedHashMap<>();
        t.put("kind", kind); t.put("amount", amount); t.put("createdAt", "2026-01-02T10:00:00.000+08:00"); t.put("summary", summary);
        me().transactions.add(t);
    }

    static android.view.View find(android.view.View v) {
        if (v instanceof android.webkit.WebView) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i)); if (f != null) return f; }
        return null;
    }

    @Test
    public void j25() throws Exception {
        MainActivity home = signIn();
        me().creditPoint = 95;
        me().freeDuration = 1800;
        me().credit = 20;
        tx("Credit", 20.0, "Recharge");
        tx("CreditPoint", 5.0, "Good parking");
        tx("CreditPoint", -10.0, "Bad parking");
        tx("FreeDuration", 1800.0, "Fault report");
        home.findViewById(R.id.flWallet).performClick();
        MyWalletActivity wallet = startNext(home, MyWalletActivity.class);
        idle(500);
        wallet.findViewById(R.id.wallet_see_detail).performClick();
        AccountDetailsActivity details = startNext(wallet, AccountDetailsActivity.class);
        show(details);
        home.findViewById(R.id.tvMyCredit2).performClick();
        MyCreditActivity credit = startNext(home, MyCreditActivity.class);
        show(credit);
        credit.findViewById(R.id.tv_view_more).performClick();
        MyCreditListActivity list = startNext(credit, MyCreditListActivity.class);
        show(list);
        idle(100); credit.findViewById(R.id.tv_credit_negative).performClick();
        list = startNext(credit, MyCreditListActivity.class);
        show(list);
        FreeRideTimeActivity.launchFrom(home);
        FreeRideTimeActivity free = startNext(home, FreeRideTimeActivity.class);
        show(free);
        free.getNavigationBar().getRightView().performClick();
        FreeRideTimeDetailsActivity fd = startNext(free, FreeRideTimeDetailsActivity.class);
        show(fd);
    }

    @Test
    public void j26to30() throws Exception {
        MyWalletActivity wallet = wallet();
        server.bikes().addGiftCard("AB12CD34", "Seasonticket", 3 * 24 * 60, 50, 30);
        wallet.getNavigationBar().getRightView().performClick();
        BusCardActivity bus = startNext(wallet, BusCardActivity.class);
        show(bus);
        ((EditText) bus.findViewById(R.id.tv_input_psd)).setText("AB12CD34");
        bus.findViewById(R.id.btn_enable).performClick();
        idle(1000);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println(tree(d.getWindow().getDecorView()));
        d.findViewById(R.id.tvIKnow).performClick();
        idle(1000);
        show(bus);
        System.out.println(org.robolectric.Shadows.shadowOf(bus).peekNextStartedActivity());

        me().credit = 100;
        me().cash = 12.5;
        server.bikes().addCoupon(MOBILE, "Ride ticket", 2, 10);
        wallet.findViewById(R.id.rlSeasonTicket).performClick();
        BuySeasonTicksActivity season = startNext(wallet, BuySeasonTicksActivity.class);
        show(season);
        android.widget.GridView grid = season.findViewById(R.id.gv_seasontick);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        season.findViewById(R.id.btn_buy_seasontick).performClick();
        idle(300);
        android.app.Dialog d2 = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d2.findViewById(R.id.llloginsdk_ok).performClick();
        idle(1000);
        com.renladex.bike.ui.BuySeasonTickReultActivity sr = startNext(season, com.renladex.bike.ui.BuySeasonTickReultActivity.class);
        show(sr);
        season.getNavigationBar().getRightView().performClick();
        com.renladex.bike.ui.BuySeasonTicksListActivity sl = startNext(season, com.renladex.bike.ui.BuySeasonTicksListActivity.class);
        show(sl);

        wallet.findViewById(R.id.rlRideTicket).performClick();
        MyRideTicketActivity tickets = startNext(wallet, MyRideTicketActivity.class);
        show(tickets);

        wallet.findViewById(R.id.rlRedPacket).performClick();
        MyRedPacketActivity red = startNext(wallet, MyRedPacketActivity.class);
        show(red);
        red.findViewById(R.id.tvWithdraw).performClick();
        WithdrawActivity w = startNext(red, WithdrawActivity.class);
        show(w);
        w.findViewById(R.id.tvApplyWithdraw).performClick();
        idle(1000);
        WithdrawSucceedActivity ws = startNext(w, WithdrawSucceedActivity.class);
        show(ws);
        red.getNavigationBar().getRightView().performClick();
        MyRedPacketDetailActivity rd = startNext(red, MyRedPacketDetailActivity.class);
        show(rd);
    }

    @Test
    public void j28() throws Exception {
        MainActivity home = signIn();
        me().bonusPoints = 120;
        home.findViewById(R.id.flpoint).performClick();
        MyPointActivity points = startNext(home, MyPointActivity.class);
        show(points);
        points.findViewById(R.id.btn_gomall).performClick();
        Intent i = org.robolectric.Shadows.shadowOf(points).peekNextStartedActivity();
        com.renladex.bike.webplugin.WebViewActivity mall = Robolectric.buildActivity(com.renladex.bike.webplugin.WebViewActivity.class, i).setup().get();
        show(mall);
        android.webkit.WebView web = (android.webkit.WebView) find(mall.getWindow().getDecorView());
        System.out.println(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
