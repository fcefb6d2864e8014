package com.bratarel.loginlib.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.bratarel.loginlib.util.ToastUtil;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.ui.HomeTestBase;
import com.renladex.bike.ui.MainActivity;
import com.amap.api.location.AMapLocationClient;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.renladex.bike.job.LocationJob;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs of the login library (J6-J11), each from the app's own entry. */
public class AccountJobsTest extends AppTestBase {
    static final String MOBILE = "13912345678";

    /** The library is a singleton the JVM keeps across tests: set it up anew on this test's application. */
    @Before
    public void freshLoginLibrary() throws Exception {
        Field instance = LoginLibrary.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LoginLibrary.getInstance().init(app(), AppConstants.MEMBER_CREDENTIAL_KIND);
        SDKEventBus.getDefault().removeAllStickyEvents();
        ToastUtil.reset();
    }

    @After
    public void noLocation() {
        AMapLocationClient.setTestLocation(null);
    }

    /** The home screen, with the location permission the user granted at first start. */
    static MainActivity home() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeTestBase.at(31.2304, 121.4737);
        app().sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (JobRequest r : JobManager.instance().getAllJobRequestsForTag(LocationJob.TAG)) {
            JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), r.getJobId());
            JobRequest pending = common.getPendingRequest(true, true);
            if (pending != null) common.executeJobRequest(pending, null);
        }
        assertTrue(idleUntil(() -> home.getRentaBillingRules() != null, 5000));
        return home;
    }

    /** Opens the sign-in screen from the home drawer. */
    static LoginEntryActivity openLogin(MainActivity home) {
        home.findViewById(R.id.login_or_register).performClick();
        LoginEntryActivity login = startNext(home, LoginEntryActivity.class);
        idle(200);
        return login;
    }

    static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        (v instanceof PasswordEditText ? ((PasswordEditText) v).getClearEditText() : (EditText) v).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(a.getResources().getResourceEntryName(id) + " enabled", v.isEnabled());
        v.performClick();
        idle(200);
    }

    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(200);
    }

    /** Signs the member in from the drawer; returns the home screen once it shows the member. */
    static MainActivity signedInHome(String password) {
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

    /** The number step, image captcha and SMS code of registration and recovery; ends on the password step. */
    static void numberCaptchaAndSms(LoginEntryActivity a, boolean agree) {
        type(a, R.id.mobileField, MOBILE);
        if (agree) ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        click(a, R.id.nextClick);
        assertTrue(idleUntil(() -> a.findViewById(R.id.imgVerifyField) != null && server.captcha(MOBILE) != null, 10000));
        type(a, R.id.imgVerifyField, server.captcha(MOBILE));
        click(a, R.id.tv_countdown);
        assertTrue(idleUntil(() -> server.sms().lastCode(MOBILE) != null, 10000));
        type(a, R.id.veriCodeField, server.sms().lastCode(MOBILE));
        click(a, R.id.nextClick);
        assertTrue(idleUntil(() -> a.findViewById(R.id.finishClick) != null, 10000));
    }

    /** J6: a registered member signs in with phone and password from the drawer's entry. */
    @Test
    public void signInWithPhoneAndPassword() {
        signedInHome("secret1");
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
        assertEquals(MOBILE, LoginLibrary.getInstance().getUserLoginMobile());
    }

    /** J6 "not registered" and J7: the unknown number is offered registration: number, captcha, SMS code, password. */
    @Test
    public void unknownNumberRegistersWithCaptchaSmsAndPassword() {
        MainActivity home = home();
        LoginEntryActivity login = openLogin(home);
        type(login, R.id.mobileField, MOBILE);
        type(login, R.id.passwordLayout, "secret1");
        click(login, R.id.loginClick);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        clickDialog(R.id.llloginsdk_ok);
        assertEquals(MOBILE, ((EditText) login.findViewById(R.id.mobileField)).getText().toString());

        numberCaptchaAndSms(login, true);
        type(login, R.id.passwordLayout, "newpass1");
        click(login, R.id.finishClick);
        assertTrue(idleUntil(login::isFinishing, 10000));
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
        assertEquals("newpass1", server.member(MOBILE).password);
    }

    /** J8: forgot password: number, captcha, SMS code, new password, then the sign-in screen again. */
    @Test
    public void forgotPasswordSetsANewOne() {
        server.addMember(MOBILE, "secret1");
        LoginEntryActivity login = openLogin(home());
        click(login, R.id.forgetPassword);
        numberCaptchaAndSms(login, false);
        type(login, R.id.passwordLayout, "newpass1");
        click(login, R.id.finishClick);
        assertTrue(idleUntil(() -> "newpass1".equals(server.member(MOBILE).password), 10000));
        startNext(login, LoginEntryActivity.class);
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
    }

    /** J9: change password from the profile page. */
    @Test
    public void changePasswordFromProfile() {
        MainActivity home = signedInHome("secret1");
        home.findViewById(R.id.avatar).performClick();
        PersonalInfoActivity profile = startNext(home, PersonalInfoActivity.class);
        profile.findViewById(R.id.change_password).performClick();
        ChangePasswordActivity change = startNext(profile, ChangePasswordActivity.class);
        idle(200);
        type(change, R.id.passwordOldLayout, "secret1");
        type(change, R.id.passwordLayout, "newpass1");
        type(change, R.id.newPasswordLayout, "newpass1");
        click(change, R.id.changePasswordClick);
        assertTrue(idleUntil(change::isFinishing, 10000));
        assertEquals("newpass1", server.member(MOBILE).password);
        assertEquals(change.getString(R.string.llloginsdk_success_change_password), ShadowToast.getTextOfLatestToast());
    }

    /** J10: sign out from the settings; the app goes on with an anonymous session. */
    @Test
    public void signOutFromSettingsLeavesAnAnonymousSession() {
        MainActivity home = signedInHome("secret1");
        String memberSession = LoginLibrary.getInstance().getSessionId();
        home.findViewById(R.id.settings).performClick();
        SettingsActivity settings = startNext(home, SettingsActivity.class);
        click(settings, R.id.btn_logout);
        clickDialog(R.id.llloginsdk_ok);
        assertTrue(idleUntil(() -> LoginLibrary.getInstance().hasSessionId()
                && !memberSession.equals(LoginLibrary.getInstance().getSessionId()), 10000));
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
        assertTrue(idleUntil(() -> home.findViewById(R.id.login_or_register).getVisibility() == View.VISIBLE, 5000));
    }

    /** J11: the user agreement linked from registration opens as an article page. */
    @Test
    public void userAgreementArticle() {
        LoginEntryActivity login = openLogin(home());
        click(login, R.id.registerSn);
        click(login, R.id.licenseView);
        SDKArticleActivity article = startNext(login, SDKArticleActivity.class);
        WebView web = article.findViewById(R.id.webView);
        assertTrue(idleUntil(() -> shadowOf(web).getLastLoadData() != null, 10000));
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Terms of the service: UserAgreement"));
    }
}
