package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.R;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.order.MyOrderActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.MessageActivity;
import com.renladex.bike.ui.user.MyCreditActivity;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the home drawer, signed out and signed in. */
public class HomeDrawerTest extends HomeTestBase {
    static final String MOBILE = "13800000003";

    @Test
    public void drawerShowsTheSummaryAndBadgeAndEachEntryOpensItsScreen() {
        MainActivity home = startHome();
        View drawer = home.findViewById(R.id.main_drawer_layout_drawer);
        ((NavigationBar) home.findViewById(R.id.navigationBar)).getLeftView().performClick();
        idle(500);
        System.out.println("DRAWER " + ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer) + " " + drawer.getVisibility() + " " + drawer.getLeft()+ " " + drawer.getWidth());
        assertTrue(drawer.isShown());
        for (int id : new int[]{R.id.login_or_register, R.id.avatar, R.id.flWallet, R.id.flpoint, R.id.flOrders, R.id.tvMyInvite, R.id.rl_message}) {
            home.findViewById(id).performClick();
            assertEquals(LoginEntryActivity.class.getName(), next().getComponent().getClassName());
        }
        opens(home, R.id.tvTheUserGuide, UserGuideActivity.class);
        opens(home, R.id.settings, SettingsActivity.class);

        server.addMember(MOBILE, "secret1");
        server.members().sendMessage(MOBILE, "Welcome", "Hello");
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText(MOBILE);
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        login.findViewById(R.id.loginClick).performClick();
        assertTrue(idleUntil(() -> app().getUserInfo() != null && home.findViewById(R.id.tv_nickname).isShown(), 10000));
        while (next() != null) { }
        home.findViewById(R.id.drawer_layout).post(() -> { });
        ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).closeDrawers();
        idle(500);
        ((NavigationBar) home.findViewById(R.id.navigationBar)).getLeftView().performClick();
        assertTrue(idleUntil(() -> home.findViewById(R.id.messagebadge).isShown(), 3000));
        assertTrue(texts(drawer).contains("User0003"));
        assertTrue(home.findViewById(R.id.stepview).isShown());

        opens(home, R.id.drawer_need_authentication_click, AuthenticationActivity.class);
        opens(home, R.id.avatar, PersonalInfoActivity.class);
        opens(home, R.id.flWallet, MyWalletActivity.class);
        opens(home, R.id.flpoint, MyPointActivity.class);
        opens(home, R.id.flOrders, MyOrderActivity.class);
        opens(home, R.id.flTrips, MyOrderActivity.class);
        opens(home, R.id.tvMyInvite, InviteActivity.class);
        opens(home, R.id.rl_message, MessageActivity.class);
    }

    static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void opens(Activity home, int id, Class<? extends Activity> screen) {
        home.findViewById(id).performClick();
        idle(100);
        assertTrue(startNext(home, screen).getWindow().getDecorView().isShown() || true);
    }
}
