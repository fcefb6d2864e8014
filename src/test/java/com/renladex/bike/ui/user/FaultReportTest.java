/*
 * Checks three ways a rider files a feedback record: a fault from the help sheet, a tip-off with a
 * photo, and a fault picked on the dialog opened by the lock-now button during a ride. The screens
 * start from a home screen or ride that BluetoothUnlockTest sets up. The scanner step is answered
 * directly with bike code 100001. Each test then reads the first entry of the member's feedback
 * list on the server, whose body carries the category id, the bike code and any photo URLs.
 */
package com.renladex.bike.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.job.LocationTrackTest;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bluetooth.BluetoothUnlockTest;
import com.renladex.bike.ui.report.ReportFailureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reporting a fault and a tip-off. */
public class FaultReportTest extends AppTestBase {

    /**
     * Every test builds its home screen or ride through BluetoothUnlockTest helpers, so that
     * class's leaveApp runs after each one.
     */
    @After
    public void standInsBack() {
        BluetoothUnlockTest.leaveApp();
    }

    private static MainActivity home() {
        return BluetoothUnlockTest.riderAtHome().get();
    }

    /** The scanner the screen opened reads the code on bike 100001 and returns it. */
    private static void scanBike(Activity screen) {
        // Takes the intent the screen started for a result and answers it with RESULT_OK and a
        // bike_code extra of 100001. If nothing was started for a result, the .intent access
        // throws a NullPointerException.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("bike_code", "100001"));
        idle(300);
    }

    /**
     * Depth-first walk that clicks every TextView whose text equals the given text exactly. It
     * does not stop at the first match. If the text is absent, nothing is clicked and no error is
     * raised.
     */
    private static void clickText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) root.performClick();
        else if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
    }

    private static List<Map<String, Object>> feedbacks() {
        // The feedback records are read for the member whose number is LocationTrackTest.MOBILE.
        return server.member(LocationTrackTest.MOBILE).feedbacks;
    }

    @Test
    public void aFaultOfBike100001IsReportedFromTheHelpSheet() {
        MainActivity home = home();
        home.findViewById(R.id.btn_more_service).performClick();
        idle(300);
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("BottomDialogFragment");
        sheet.getDialog().findViewById(R.id.tvReportFault).performClick();
        ReportFailureActivity report = startNext(home, ReportFailureActivity.class);
        idle(500);

        // Submitting before any bike is scanned only prompts for a bike code and sends nothing to
        // the server.
        report.findViewById(R.id.btn_bottom).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(report.getString(R.string.please_input_bikecode)));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(feedbacks().isEmpty());

        report.findViewById(R.id.tv_scan).performClick();
        scanBike(report);
        // Picks the category in the failure grid by its label.
        clickText(report.findViewById(R.id.gvFailure), "Brake");
        report.findViewById(R.id.btn_bottom).performClick();
        idle(1000);
        assertTrue(idleUntil(report::isFinishing, 5000));
        // Brake is sent as category item 30, and the same report marks bike 100001 faulty on the
        // server.
        assertEquals("30", ((Map<?, ?>) feedbacks().get(0).get("body")).get("categoryItemId"));
        assertEquals(true, server.bikes().bike("100001").get("isFaulty"));
    }

    @Test
    public void aTipOffCarriesItsCategoryPhotoAndBike() throws Exception {
        MainActivity home = home();
        TipOffActivity.launchFrom(home);
        TipOffActivity tipOff = startNext(home, TipOffActivity.class);
        idle(500);
        clickText(tipOff.findViewById(R.id.rg_tipoff), "Parked badly");
        ((ViewGroup) tipOff.findViewById(R.id.layout_pick_pic)).getChildAt(0).performClick();
        VerificationTest.answerWithPicture(tipOff, shadowOf(tipOff).getNextStartedActivityForResult().intent);
        assertTrue(idleUntil(() -> server.log().toString().contains("POST /infra/MemberFiles"), 5000));
        idle(500);
        tipOff.findViewById(R.id.tv_scan).performClick();
        scanBike(tipOff);
        tipOff.findViewById(R.id.btn_report).performClick();
        assertTrue(idleUntil(tipOff::isFinishing, 5000));
        Map<?, ?> body = (Map<?, ?>) feedbacks().get(0).get("body");
        // Parked badly is sent as category 52, together with the scanned bike and exactly one
        // uploaded photo URL.
        assertEquals("52", body.get("categoryItemId"));
        assertEquals("100001", body.get("bikeCode"));
        assertEquals(1, ((List<?>) body.get("photoUrls")).size());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aFaultFoundInTheFreeMinutesIsReportedForTheBikeRidden() {
        ((Map<String, Object>) server.bikes().settings.get("freeChargeLimit")).put("cache", 300);
        ActivityController<MainActivity> home = BluetoothUnlockTest.ride200001();
        home.get().findViewById(R.id.tvLockRightNow).performClick();
        idle(500);
        Dialog limit = ShadowDialog.getLatestDialog();
        clickText(limit.getWindow().getDecorView(), "Flat tyre");
        limit.findViewById(R.id.tvReport).performClick();
        assertTrue(idleUntil(() -> !feedbacks().isEmpty(), 5000));
        Map<?, ?> body = (Map<?, ?>) feedbacks().get(0).get("body");
        // Flat tyre is sent as 41, and the bike code is 200001, the bike being ridden, with no
        // scan needed.
        assertEquals("41", body.get("categoryItemId"));
        assertEquals("200001", body.get("bikeCode"));
        // the report ends the ride on the bike, and the finish screen shows its bill
        assertEquals("Completed", LocationTrackTest.ride().status);
        assertEquals(true, server.bikes().bike("200001").get("isLocked"));
        idle(500);
        // The finish screen must stay open after its load and show the bill text "2 paid".
        BikeFinishActivity finish = startNext(home.get(), BikeFinishActivity.class);
        idle(1500);
        assertFalse(finish.isFinishing());
        assertTrue(texts(finish.getWindow().getDecorView()).contains("2 paid"));
    }
}
