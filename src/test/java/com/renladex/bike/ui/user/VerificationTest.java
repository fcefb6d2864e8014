/*
 * Walks a member through real-name verification by ID number, by manual ID photos and by passport,
 * and checks what the server records. It also holds the view and sign-in helpers that the other
 * user tests import. signIn sets up home and then logs in through the login library's own screen,
 * waiting until the app's user info matches the server member. Photo steps answer the camera
 * intent by writing a JPEG to the URI the intent names and returning RESULT_OK.
 */
package com.renladex.bike.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name verification. */
public class VerificationTest extends AppTestBase {
    /**
     * The member number is shared through static imports with MessageTest and other tests.
     */
    public static final String MOBILE = "13800000002";

    /** Clicks the row (or button) showing the text. */
    public static void click(View root, String text) {
        // Takes the first TextView matching the text, then climbs its ancestors. The first one
        // with an OnClickListener is clicked. If a view's parent is an AdapterView, that view is
        // item-clicked at its position and id instead. The climb ends when the parent is no longer
        // a View.
        View v = find(root, text);
        assertTrue("no " + text, v != null);
        for (; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) { v.performClick(); return; }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                return;
            }
        }
        throw new AssertionError("nothing to click at " + text);
    }

    /**
     * Depth-first search in child order returning the first TextView whose text equals the given
     * text exactly, or null if there is none.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The home screen of a returning user: city chosen, location allowed. */
    public static MainActivity home() throws Exception {
        // The permission and city are set before setup, because setup runs the activity through
        // onCreate to onResume.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app().setServiceCityInfo(new LocationInfo("Shanghai", "310100"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Signs a new member in through the login screen; returns the home screen. */
    public static MainActivity signIn() throws Exception {
        // The member is added only if absent, so a record a test prepared first, such as one with
        // zero verify tries, is kept.
        if (server.member(MOBILE) == null) server.addMember(MOBILE, "secret1");
        LoginLibrary.getInstance().saveSignInResponseData(null); // the library outlives an earlier test's app
        MainActivity home = home();
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText(MOBILE);
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        login.findViewById(R.id.loginClick).performClick();
        String me = String.valueOf(server.member(MOBILE).id); // not a late answer from an earlier test
        // Waits up to 10 seconds for all three: the library signed in, user info loaded, and its
        // id equal to this member's.
        assertTrue(idleUntil(() -> LoginLibrary.getInstance().isUserSignedIn() && app().getUserInfo() != null && me.equals(app().getUserInfo().id), 10000));
        return home;
    }

    /** The real-name screen opened from the drawer, its agreement ticked. */
    private static AuthenticationActivity realNameScreen() throws Exception {
        MainActivity home = signIn();
        home.findViewById(R.id.drawer_need_authentication_click).performClick();
        AuthenticationActivity auth = startNext(home, AuthenticationActivity.class);
        idleUntil(() -> auth.findViewById(R.id.et_identity) != null, 5000);
        ((CheckBox) auth.findViewById(R.id.checkBox)).setChecked(true);
        return auth;
    }

    @Test
    public void realNameIsRefusedWithAWrongCheckDigitThenVerifiedAndTheDepositStepFollows() throws Exception {
        AuthenticationActivity auth = realNameScreen();
        ((EditText) auth.findViewById(R.id.et_name)).setText("Zhang San");
        ((EditText) auth.findViewById(R.id.et_identity)).setText("110101199003070012");
        // With a name filled in, this number, which differs from the accepted one only in its last
        // digit, keeps confirm disabled.
        assertFalse(auth.findViewById(R.id.btn_confirm).isEnabled());
        ((EditText) auth.findViewById(R.id.et_name)).setText("");
        ((EditText) auth.findViewById(R.id.et_identity)).setText("110101199003070011");
        // The accepted number with an empty name also keeps it disabled.
        assertFalse(auth.findViewById(R.id.btn_confirm).isEnabled());
        ((EditText) auth.findViewById(R.id.et_name)).setText("Zhang San"); // the name typed last enables it too
        assertTrue(auth.findViewById(R.id.btn_confirm).isEnabled());
        auth.findViewById(R.id.btn_confirm).performClick();
        // The deposit payment view appears only after verification succeeds, and the server then
        // holds the verified flag and the ID number.
        assertTrue(idleUntil(() -> auth.findViewById(R.id.payview) != null, 5000));
        assertTrue(server.member(MOBILE).realNameVerified);
        assertEquals("110101199003070011", server.member(MOBILE).idCardNo);

        // The pay answer is set to paid before Alipay is chosen and the recharge is sent. The
        // screen must then finish, open the recharge success screen, and leave a foregift of 99.
        PayTask.answerPaid(true);
        click(auth.getWindow().getDecorView(), "Alipay");
        auth.findViewById(R.id.btn_recharge).performClick();
        WalletTest.paymentServiceConfirms(null);
        assertTrue(idleUntil(auth::isFinishing, 5000));
        startNext(auth, RechargeSuccessActivity.class);
        assertEquals(99, server.member(MOBILE).foregift, 0);
    }

    /** The ID check's answer reaching a screen that was recreated meanwhile leaves the app running. */
    @Test
    public void realNameAnswerAfterTheScreenIsRecreated() throws Exception {
        AuthenticationActivity auth = realNameScreen();
        ((EditText) auth.findViewById(R.id.et_name)).setText("Zhang San");
        ((EditText) auth.findViewById(R.id.et_identity)).setText("110101199003070011");
        auth.findViewById(R.id.btn_confirm).performClick();
        // Recreates the screen right after confirming, so the ID check's answer arrives at a new
        // instance.
        auth.recreate();
        assertTrue(idleUntil(() -> server.member(MOBILE).realNameVerified, 5000));
        idle(500);
        assertTrue(ShadowLog.getLogsForTag("LLLoginSDK").stream().noneMatch(log -> log.msg.startsWith("Uncaught"))); // no crash
    }

    @After
    public void unpaid() {
        // Resets the pay answer to unpaid after every test, so a paid answer never carries into
        // the next test.
        PayTask.answerPaid(false);
    }

    /** With no automatic attempts left, the member goes to manual verification and sends both sides of the ID card. */
    @Test
    public void noAttemptsLeftLeadsToManualVerificationWithBothIdPhotos() throws Exception {
        server.addMember(MOBILE, "secret1");
        // With zero tries set before sign-in, the real-name screen finishes by itself and opens
        // the manual screen.
        server.member(MOBILE).verifyTriesLeft = 0;
        MainActivity home = signIn();
        home.findViewById(R.id.drawer_need_authentication_click).performClick();
        AuthenticationActivity auth = startNext(home, AuthenticationActivity.class);
        assertTrue(idleUntil(auth::isFinishing, 5000));
        ArtificialAuthActivity manual = startNext(auth, ArtificialAuthActivity.class);
        takePhoto(manual, R.id.rlPhoto, R.id.tvTakePhoto);
        takePhoto(manual, R.id.rlPhotoSide, R.id.tvTakePhotoSide);
        ((EditText) manual.findViewById(R.id.etName)).setText("Zhang San");
        ((EditText) manual.findViewById(R.id.etId)).setText("110101199003070011");
        ((CheckBox) manual.findViewById(R.id.checkBox)).setChecked(true);
        manual.findViewById(R.id.btnCommit).performClick();
        // Both photo slots must reach the server, for up to 10 seconds, stored with kind IDCard.
        assertTrue(idleUntil(() -> server.member(MOBILE).idPhotos.size() == 2, 10000));
        assertEquals("IDCard", server.member(MOBILE).idKind);
    }

    @Test
    public void passportVerificationSendsThePassportPhoto() throws Exception {
        MainActivity home = signIn();
        home.findViewById(R.id.drawer_need_authentication_click).performClick();
        AuthenticationActivity auth = startNext(home, AuthenticationActivity.class);
        idleUntil(() -> auth.findViewById(R.id.tvPassportAuth) != null, 5000);
        auth.findViewById(R.id.tvPassportAuth).performClick();
        PassportAuthActivity passport = startNext(auth, PassportAuthActivity.class);
        ((EditText) passport.findViewById(R.id.etName)).setText("John Smith");
        ((EditText) passport.findViewById(R.id.etId)).setText("E12345678");
        takePhoto(passport, R.id.rlPhoto, R.id.tvTakePhoto);
        passport.findViewById(R.id.btnCommit).performClick();
        // A passport sends one photo and no portrait.
        assertTrue(idleUntil(() -> "Passport".equals(server.member(MOBILE).idKind), 10000));
        assertEquals(1, server.member(MOBILE).idPhotos.size());
        assertEquals(null, server.member(MOBILE).portrait);
    }

    /** Chooses the camera in the photo dialog of the slot; the camera takes a picture and returns. */
    static void takePhoto(Activity screen, int slot, int shownWhenDone) throws Exception {
        // Opens the slot's dialog and clicks child 1 of its content's first child as the camera
        // item. It answers the camera intent that follows, then waits until the view shownWhenDone
        // is VISIBLE.
        screen.findViewById(slot).performClick();
        idle(100);
        ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        items.getChildAt(1).performClick();
        answerWithPicture(screen, shadowOf(screen).getNextStartedActivityForResult().intent);
        assertTrue(idleUntil(() -> screen.findViewById(shownWhenDone).getVisibility() == View.VISIBLE, 5000));
    }

    /** The camera or crop screen the intent asks for writes a picture to its output (a file of the app's provider) and returns OK. */
    public static void answerWithPicture(Activity screen, Intent asked) throws Exception {
        // The output URI's path, without its leading slash, is taken relative to the external
        // cache dir, so the URI must point to a file under that dir.
        Uri target = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(new File(screen.getExternalCacheDir(), target.getPath().substring(1)))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the screen has to read the picture from the 64×48 blue
        // JPEG written to its output.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, null);
    }
}
