/*
 * Drives the bike scan screen of a signed-in rider through unlocking and checks both the screens
 * and the inherited server's bike and order records. Each test opens the scanner from home and
 * feeds it a code, either through the scanner view or through the typed-code entry. It then waits
 * on the main looper with idle or idleUntil until the UI reacts. Assertions read the server state
 * after the screens settle.
 */
package com.renladex.bike.ui.unlock;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.RideTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.philio.pinentry.PinEntryView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unlock by a scanned or a typed bike code; codes that must not unlock. */
public class UnlockTest extends RideTestBase {

    @Test
    public void scannedCodeUnlocksTheBikeAndHomeShowsTheRide() {
        MainActivity home = signInAtHome(10);
        GetBikeCodeActivity scanner = openScanner(home);
        // The assertion requires the scan to report true. A full URL whose code parameter is
        // 100001 is enough to unlock that bike and confirm an order.
        assertTrue(ZBarScannerView.scan("https://bike.example/q?code=100001"));
        unlocked(scanner);
        assertEquals("Confirmed", openOrder().status);
        // The unlock must also clear isLocked on the server's bike record, compared with Boolean
        // false.
        assertEquals(false, server.bikes().bike("100001").get("isLocked"));

        home = backHome();
        // The panel's collected text doubles as the failure message, so a failing run shows what
        // the panel held.
        String panel = texts(home.findViewById(R.id.home_top));
        assertTrue(panel, panel.contains("100001"));
    }

    @Test
    public void typedCodeMustNameANearbyBike() {
        // Moves bike 100002 away before sign-in, so it is a known bike that is not near the rider.
        server.bikes().moveBike("100002", 31.26, 121.4737);
        GetBikeCodeActivity scanner = openScanner(signInAtHome(10));
        scanner.findViewById(R.id.btn_input_code).performClick();
        // Gives the typed-code entry time to appear before its views are looked up.
        idle(300);
        EditText code = ((PinEntryView) scanner.findViewById(R.id.pin_entry_view)).editText;
        TextView error = scanner.findViewById(R.id.tv_code_error);
        View confirm = scanner.findViewById(R.id.btn_bottom);

        // 999999 names no bike, so the first error string is shown.
        code.setText("999999");
        assertTrue(idleUntil(() -> error.isShown(), 5000));
        assertEquals(scanner.getString(R.string.P1_2_1_S2_3), error.getText().toString());
        // 100002 exists but was moved, so the error changes to the second string and confirm stays
        // disabled.
        code.setText("100002");
        assertTrue(idleUntil(() -> error.getText().toString().equals(scanner.getString(R.string.P1_2_1_S2_4)), 5000));
        assertFalse(confirm.isEnabled());

        // Only 100001 is both known and near, so the error hides and confirm enables. The extra
        // idle lets the screen settle before the click.
        code.setText("100001");
        assertTrue(idleUntil(() -> confirm.isEnabled() && !error.isShown(), 5000));
        idle(900);
        confirm.performClick();
        unlocked(scanner);
        assertEquals("100001", openOrder().bikeCode);
    }

    @Test
    public void unknownOrFaultyBikeIsRefused() {
        // The faulty mark is set before sign-in. The scanner still passes this bike on, and the
        // unlock screen is where it gets refused.
        server.bikes().bike("100002").put("isFaulty", true);
        GetBikeCodeActivity scanner = openScanner(signInAtHome(10));
        assertTrue(ZBarScannerView.scan("999999"));
        // the "no such bike" dialog, which follows the loading one
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        // After the dialog closes, no screen has been started, so an unknown code stops at the
        // scanner.
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(shadowOf(scanner).peekNextStartedActivity());

        // Moves the main looper two seconds on, so the second scan does not come within two
        // seconds of the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ZBarScannerView.scan("100002"));
        assertTrue(idleUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null, 5000));
        UnlockBikeActivity unlock = startNext(scanner, UnlockBikeActivity.class);
        assertTrue(waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("out of order"), 5000));
        // Refusal leaves no open order, and the unlock screen stays up with its view switcher
        // shown.
        assertNull(openOrder());
        assertTrue(unlock.findViewById(R.id.view_switcher).isShown());
    }
}
