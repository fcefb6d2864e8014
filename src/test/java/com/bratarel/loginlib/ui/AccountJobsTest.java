/*
 * Runs each account job of the login library end to end inside the app: sign-in, registering an
 * unknown number, password recovery, password change, sign-out and the user agreement page. Each
 * test reaches the screens through the LoginTestBase helpers, which open the home drawer, type
 * into fields and click. It then waits with idleUntil for the outcome and checks it against the
 * fake server's member record and the library's session state.
 */
package com.bratarel.loginlib.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.LoginTestBase;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs of the login library, each from the app's own entry. */
public class AccountJobsTest extends LoginTestBase {

    /** A registered member signs in with phone and password from the drawer's entry. */
    @Test
    public void signInWithPhoneAndPassword() {
        signedInHome("secret1");
        // signedInHome has already waited for the drawer to hide its sign-in entry. These lines
        // check that the library itself holds the session and the number.
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
        assertEquals(MOBILE, LoginLibrary.getInstance().getUserLoginMobile());
    }

    /** An unknown number is offered registration: number, captcha, SMS code, password. */
    @Test
    public void unknownNumberRegistersWithCaptchaSmsAndPassword() {
        LoginEntryActivity login = openLogin(home());
        type(login, R.id.mobileField, MOBILE);
        type(login, R.id.passwordLayout, "secret1");
        click(login, R.id.loginClick);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        // Confirming the dialog for an unknown number moves on to registration. The next line
        // checks that the typed number is carried over.
        clickDialog(R.id.llloginsdk_ok);
        assertEquals(MOBILE, ((EditText) login.findViewById(R.id.mobileField)).getText().toString());

        // Passing true ticks the terms checkbox before the number step. The code the fake SMS
        // service received is typed straight back.
        enterSmsCode(login, numberAndCaptcha(login, true));
        type(login, R.id.passwordLayout, "newpass1");
        click(login, R.id.finishClick);
        assertTrue(idleUntil(login::isFinishing, 10000));
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
        // The server must hold the password set at the last registration step, not the one typed
        // at the failed sign-in.
        assertEquals("newpass1", server.member(MOBILE).password);
    }

    /** Forgot password: number, captcha, SMS code, new password, then the sign-in screen again. */
    @Test
    public void forgotPasswordSetsANewOne() {
        server.addMember(MOBILE, "secret1");
        LoginEntryActivity login = openLogin(home());
        click(login, R.id.forgetPassword);
        // Passing false leaves the terms checkbox untouched on the recovery path.
        enterSmsCode(login, numberAndCaptcha(login, false));
        type(login, R.id.passwordLayout, "newpass1");
        click(login, R.id.finishClick);
        // The wait is on the server record rather than the screen. After the reset, the library
        // starts a fresh sign-in screen, which startNext picks up on the next line.
        assertTrue(idleUntil(() -> "newpass1".equals(server.member(MOBILE).password), 10000));
        startNext(login, LoginEntryActivity.class);
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
    }

    /** Change password from the profile page. */
    @Test
    public void changePasswordFromProfile() {
        ChangePasswordActivity change = changePassword("secret1", "newpass1", "newpass1");
        assertTrue(idleUntil(change::isFinishing, 10000));
        assertEquals("newpass1", server.member(MOBILE).password);
        assertEquals(change.getString(R.string.llloginsdk_success_change_password), ShadowToast.getTextOfLatestToast());
    }

    /** Sign out from the settings; the app goes on with an anonymous session. */
    @Test
    public void signOutFromSettingsLeavesAnAnonymousSession() {
        MainActivity home = signedInHome("secret1");
        // The member's session is kept so the wait below can prove sign-out replaced it rather
        // than keeping it.
        String memberSession = LoginLibrary.getInstance().getSessionId();
        home.findViewById(R.id.settings).performClick();
        SettingsActivity settings = startNext(home, SettingsActivity.class);
        click(settings, R.id.btn_logout);
        clickDialog(R.id.llloginsdk_ok);
        // hasSessionId alone would already hold before sign-out completes, since the member
        // session is still there. Both conditions together mean a new, anonymous session has
        // arrived.
        assertTrue(idleUntil(() -> LoginLibrary.getInstance().hasSessionId()
                && !memberSession.equals(LoginLibrary.getInstance().getSessionId()), 10000));
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
        assertTrue(idleUntil(() -> home.findViewById(R.id.login_or_register).getVisibility() == View.VISIBLE, 5000));
    }

    /** The user agreement linked from registration opens as an article page. */
    @Test
    public void userAgreementArticle() {
        LoginEntryActivity login = openLogin(home());
        click(login, R.id.registerSn);
        click(login, R.id.licenseView);
        SDKArticleActivity article = startNext(login, SDKArticleActivity.class);
        WebView web = article.findViewById(R.id.webView);
        // The article's HTML is loaded through loadDataWithBaseURL, which the WebView shadow
        // records. The test waits until something has been recorded.
        assertTrue(idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Terms of the service: UserAgreement"));
    }
}
