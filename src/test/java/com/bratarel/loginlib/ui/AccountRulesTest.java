/*
 * Checks what the sign-in, registration, recovery and change-password screens refuse, and where
 * the number check sends known and unknown numbers. Each case drives the screens through the
 * LoginTestBase helpers against the fake server. It asserts a toast or dialog, and that the next
 * step's view is absent or the server record is unchanged.
 */
package com.bratarel.loginlib.ui;

import android.content.Intent;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.LoginTestBase;
import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.renladex.bike.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the sign-in, registration, recovery and change-password screens refuse, and where the number check leads. */
public class AccountRulesTest extends LoginTestBase {

    /**
     * A wrong password keeps the member on the sign-in screen. Then, on the recovery path, an SMS
     * code other than the one sent is refused.
     */
    @Test
    public void wrongPasswordAndWrongSmsCodeAreRefused() {
        server.addMember(MOBILE, "secret1");
        LoginEntryActivity login = openLogin(home());
        type(login, R.id.mobileField, MOBILE);
        type(login, R.id.passwordLayout, "secret2");
        click(login, R.id.loginClick);
        assertTrue(idleUntil(() -> "Wrong password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertFalse(login.isFinishing());
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());

        click(login, R.id.forgetPassword);
        String code = numberAndCaptcha(login, false);
        // The code typed always differs from the sent one. If the server sent 111111, 222222 is
        // typed; otherwise 111111 is.
        enterSmsCode(login, code.equals("111111") ? "222222" : "111111");
        assertEquals(login.getString(R.string.llloginsdk_error_code_435), ShadowToast.getTextOfLatestToast());
        // finishClick belongs to the password step, so its absence shows the refused code went no
        // further.
        assertNull(login.findViewById(R.id.finishClick));
    }

    /** Registering a known number offers its sign-in; recovering an unknown one is refused. */
    @Test
    public void numberCheckSendsKnownAndUnknownNumbersTheirWay() {
        LoginEntryActivity login = openLogin(home());
        click(login, R.id.forgetPassword);
        type(login, R.id.mobileField, MOBILE);
        click(login, R.id.nextClick);
        assertTrue(idleUntil(() -> login.getString(R.string.llloginsdk_reset_password_tip3).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        // The unknown number is stopped before the captcha step.
        assertNull(login.findViewById(R.id.imgVerifyField));

        // The member is added only now. Until here MOBILE was unknown for recovery, and from here
        // it is known for registration.
        server.addMember(MOBILE, "secret1");
        login.onBackPressed();
        idle(200);
        click(login, R.id.registerSn);
        type(login, R.id.mobileField, MOBILE);
        ((android.widget.CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        click(login, R.id.nextClick);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        clickDialog(R.id.llloginsdk_ok);
        // Confirming the dialog starts a new sign-in screen with the number passed as the "mobile"
        // extra.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginEntryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MOBILE, next.getStringExtra("mobile"));

        login.findViewById(R.id.nextClick).performClick();
        login.recreate(); // the answer reaches the step that the recreated screen left behind
        idle(1000);
    }

    /** A confirmation that differs never reaches the server; a wrong current password is refused there. */
    @Test
    public void changePasswordNeedsMatchingNewPasswordsAndTheRightOldOne() {
        // The two new passwords differ, so the screen refuses with its own toast before any
        // request.
        ChangePasswordActivity change = changePassword("secret1", "newpass1", "newpass2");
        assertEquals(change.getString(R.string.llloginsdk_error_again_password), ShadowToast.getTextOfLatestToast());

        // The first new password field still holds "newpass1" from the call above. Retyping the
        // confirmation makes both match, leaving only the wrong current password to be refused.
        type(change, R.id.passwordOldLayout, "secret9");
        type(change, R.id.newPasswordLayout, "newpass1");
        click(change, R.id.changePasswordClick);
        assertTrue(idleUntil(() -> change.getString(R.string.llloginsdk_error_old_password).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertFalse(change.isFinishing());
        // The server still holds the password signedInHome registered inside changePassword.
        assertEquals("secret1", server.member(MOBILE).password);
    }
}
