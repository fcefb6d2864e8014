package com.renladex.bike.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name verification (J31). */
public class VerificationTest extends AppTestBase {
    static final String MOBILE = "13800000002";

    /** Signs a new member in through the login screen; returns the home screen. */
    public static MainActivity signIn() {
        if (server.member(MOBILE) == null) server.addMember(MOBILE, "secret1");
        app().setServiceCityInfo(new LocationInfo("Shanghai", "310100"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText(MOBILE);
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        login.findViewById(R.id.loginClick).performClick();
        boolean ok = idleUntil(() -> LoginLibrary.getInstance().isUserSignedIn() && app().getUserInfo() != null, 10000);
        System.out.println(server.log() + " " + LoginLibrary.getInstance().isUserSignedIn() + texts(login.getWindow().getDecorView()));
        assertTrue(ok);
        return home;
    }

    @Test
    public void realNameIsRefusedWithAWrongCheckDigitThenVerifiedAndTheDepositStepFollows() {
        MainActivity home = signIn();
        home.findViewById(R.id.drawer_need_authentication_click).performClick();
        AuthenticationActivity auth = startNext(home, AuthenticationActivity.class);
        idleUntil(() -> auth.findViewById(R.id.et_identity) != null, 5000);
        ((EditText) auth.findViewById(R.id.et_name)).setText("Zhang San");
        ((CheckBox) auth.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) auth.findViewById(R.id.et_identity)).setText("110101199003070012");
        assertFalse(auth.findViewById(R.id.btn_confirm).isEnabled());
        ((EditText) auth.findViewById(R.id.et_identity)).setText("110101199003070011");
        auth.findViewById(R.id.btn_confirm).performClick();
        assertTrue(idleUntil(() -> auth.findViewById(R.id.payview) != null, 5000));
        assertTrue(server.member(MOBILE).realNameVerified);
        assertEquals("110101199003070011", server.member(MOBILE).idCardNo);
    }

    /** With no automatic attempts left, the member goes to manual verification and sends both sides of the ID card. */
    @Test
    public void noAttemptsLeftLeadsToManualVerificationWithBothIdPhotos() throws Exception {
        server.addMember(MOBILE, "secret1");
        server.member(MOBILE).verifyTriesLeft = 0;
        MainActivity home = signIn();
        home.findViewById(R.id.drawer_need_authentication_click).performClick();
        AuthenticationActivity auth = startNext(home, AuthenticationActivity.class);
        idleUntil(auth::isFinishing, 5000);
        ArtificialAuthActivity manual = startNext(auth, ArtificialAuthActivity.class);
        takePhoto(manual, R.id.rlPhoto, R.id.tvTakePhoto);
        takePhoto(manual, R.id.rlPhotoSide, R.id.tvTakePhotoSide);
        ((EditText) manual.findViewById(R.id.etName)).setText("Zhang San");
        ((EditText) manual.findViewById(R.id.etId)).setText("110101199003070011");
        ((CheckBox) manual.findViewById(R.id.checkBox)).setChecked(true);
        manual.findViewById(R.id.btnCommit).performClick();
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
        assertTrue(idleUntil(() -> "Passport".equals(server.member(MOBILE).idKind), 10000));
        assertEquals(1, server.member(MOBILE).idPhotos.size());
        assertEquals(null, server.member(MOBILE).portrait);
    }

    /** Chooses the camera in the photo dialog of the slot; the camera writes a picture where asked and returns. */
    static void takePhoto(Activity screen, int slot, int shownWhenDone) throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache"); // roots of an earlier test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        screen.findViewById(slot).performClick();
        idle(100);
        ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        items.getChildAt(1).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(screen.getExternalCacheDir(), target.getPath().substring(1)))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(idleUntil(() -> screen.findViewById(shownWhenDone).getVisibility() == View.VISIBLE, 5000));
        idle(600);
    }
}
