package com.bratarel.loginlib;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.amap.api.location.AMapLocationClient;
import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.ui.HomeTestBase;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** Sign-in screens from the home screen, on a login library set up anew for each test. */
public abstract class LoginTestBase extends AppTestBase {
    public static final String MOBILE = "13912345678";

    @After
    public void noLocation() {
        AMapLocationClient.setTestLocation(null);
    }

    /** The home screen at the seed city, with the location permission granted and the location job run. */
    public static MainActivity home() {
        HomeTestBase.at(31.2304, 121.4737);
        MainActivity home = HomeTestBase.launchHome();
        assertTrue(idleUntil(() -> home.getRentaBillingRules() != null, 5000));
        return home;
    }

    /** Opens the sign-in screen from the home drawer. */
    public static LoginEntryActivity openLogin(MainActivity home) {
        home.findViewById(R.id.login_or_register).performClick();
        LoginEntryActivity login = startNext(home, LoginEntryActivity.class);
        idle(200);
        return login;
    }

    public static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        (v instanceof PasswordEditText ? ((PasswordEditText) v).getClearEditText() : (EditText) v).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(a.getResources().getResourceEntryName(id) + " enabled", v.isEnabled());
        v.performClick();
        idle(200);
    }

    public static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(200);
    }

    /** Signs MOBILE in from the drawer; returns the home screen once it shows the member. */
    public static MainActivity signedInHome(String password) {
        server.addMember(MOBILE, password);
        MainActivity home = home();
        LoginEntryActivity login = openLogin(home);
        type(login, R.id.mobileField, MOBILE);
        type(login, R.id.passwordLayout, password);
        click(login, R.id.loginClick);
        assertTrue(idleUntil(() -> login.isFinishing()
                && home.findViewById(R.id.login_or_register).getVisibility() == View.GONE, 10000));
        return home;
    }

    /** Signed in, the change-password screen opened from the profile page, with the current and two new passwords typed. */
    public static ChangePasswordActivity changePassword(String old, String first, String again) {
        MainActivity home = signedInHome("secret1");
        home.findViewById(R.id.avatar).performClick();
        PersonalInfoActivity profile = startNext(home, PersonalInfoActivity.class);
        profile.findViewById(R.id.change_password).performClick();
        ChangePasswordActivity change = startNext(profile, ChangePasswordActivity.class);
        idle(200);
        type(change, R.id.passwordOldLayout, old);
        type(change, R.id.passwordLayout, first);
        type(change, R.id.newPasswordLayout, again);
        click(change, R.id.changePasswordClick);
        return change;
    }

    /** The number step and image captcha of registration or recovery, up to the SMS sent; returns the code. */
    public static String numberAndCaptcha(LoginEntryActivity a, boolean agree) {
        type(a, R.id.mobileField, MOBILE);
        if (agree) ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        click(a, R.id.nextClick);
        assertTrue(idleUntil(() -> a.findViewById(R.id.imgVerifyField) != null && server.captcha(MOBILE) != null, 10000));
        SimpleDraweeView captcha = a.findViewById(R.id.sdvVerifyImage);
        assertTrue(idleUntil(() -> captcha.getHierarchy().hasImage(), 5000));
        type(a, R.id.imgVerifyField, server.captcha(MOBILE));
        click(a, R.id.tv_countdown);
        assertTrue(idleUntil(() -> server.sms().lastCode(MOBILE) != null, 10000));
        return server.sms().lastCode(MOBILE);
    }

    public static void enterSmsCode(LoginEntryActivity a, String code) {
        type(a, R.id.veriCodeField, code);
        click(a, R.id.nextClick);
        idleUntil(() -> a.findViewById(R.id.finishClick) != null, 3000);
    }
}
