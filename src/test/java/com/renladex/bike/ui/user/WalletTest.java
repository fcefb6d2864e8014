package com.renladex.bike.ui.user;

import android.app.Activity;

import android.widget.EditText;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** Wallet and payments (J22-J30). */
public class WalletTest extends AppTestBase {
    static final String MOBILE = "13800000001";

    /** Signs a new member in through the login screen; returns the home screen. */
    static MainActivity signIn() {
        server.addMember(MOBILE, "secret1");
        app().setServiceCityInfo(new LocationInfo("Shanghai", "310100"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText(MOBILE);
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        login.findViewById(R.id.loginClick).performClick();
        boolean ok = idleUntil(() -> LoginLibrary.getInstance().isUserSignedIn() && app().getUserInfo() != null, 25000);
        System.out.println("DBG " + app().getServiceCityInfo() + app().getLastCityInfo() + LoginLibrary.getInstance().isUserSignedIn() + " " + app().getUserInfo() + " " + server.log() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(ok);
        return home;
    }

    @Test
    public void walletShowsBalanceDepositAndCounts() throws Exception {
        MainActivity home = signIn();
        home.findViewById(R.id.flWallet).performClick();
        MyWalletActivity wallet = startNext(home, MyWalletActivity.class);
        idle(1000);
        System.out.println("DBG " + server.log());
        System.out.println(tree(wallet.getWindow().getDecorView()));
    }
}
