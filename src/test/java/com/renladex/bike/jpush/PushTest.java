/*
 * Delivers JPush broadcasts to the app the way the push service would and checks what the app does
 * with them. Once a registration id arrives, the member's id is bound as the alias. Order pushes
 * update the unlock screen, while other kinds and bad JSON are ignored, and a speed-zero event
 * opens the unlock screen. Signing out clears the notification and stops push. The static
 * registrationId, alias and stopped fields of JPushInterface serve as the observable push state
 * and are reset after each test, together with LocationTrackTest's location and job state.
 */
package com.renladex.bike.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bratarel.loginlib.LoginLibrary;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.job.LocationTrackTest;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import server.BikeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages (registration and alias, order pushes). */
public class PushTest extends AppTestBase {
    /**
     * Public so that LocationTrackTest can end a ride with an order push.
     */
    public static final String MESSAGE = "cn.jpush.android.intent.MESSAGE_RECEIVED", EXTRA = "cn.jpush.android.EXTRA";
    static final String OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    @After
    public void resetPush() {
        JPushInterface.registrationId = null;
        JPushInterface.alias = null;
        JPushInterface.stopped = false;
        ReflectionHelpers.setStaticField(SendNotificationIdService.class, "sLatestNotificationID", null);
        // These tests start rides through LocationTrackTest, so its location, place and upload
        // state is cleared here too.
        new LocationTrackTest().resetStandIns();
    }

    /** Sends the broadcast the push service would deliver to the app. */
    public static void push(String action, String key, String value) {
        app().sendBroadcast(new Intent(action).addCategory(app().getPackageName()).putExtra(key, value));
        // Gives the receiver's work and any server request it starts time to finish before the
        // caller checks the result.
        idle(200);
    }

    /**
     * Builds the payload by hand: an order with id 7 and bike 3 gives
     * {"kind":"Order","data":{"id":"7","status":"Confirmed","bikeId":"3","bikeLocked":false}}. Ids
     * are quoted as strings and bikeLocked is a bare boolean.
     */
    public static String orderPush(BikeApi.Order order, String status, boolean bikeLocked) {
        return "{\"kind\":\"Order\",\"data\":{\"id\":\"" + order.id + "\",\"status\":\"" + status + "\",\"bikeId\":\""
                + order.bikeId + "\",\"bikeLocked\":" + bikeLocked + "}}";
    }

    static String unlockTexts(UnlockBikeActivity unlock) {
        return texts(unlock.getWindow().getDecorView());
    }

    @Test
    public void registrationBindsMemberAliasAndOrderPushUpdatesUnlockScreen() {
        MainActivity home = LocationTrackTest.startHome(31.2310, 121.4740);
        LocationTrackTest.signIn();
        // After 5 virtual seconds with no registration id, push is expected to be stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(JPushInterface.stopped);          // no registration id yet
        JPushInterface.registrationId = "reg-41";
        push("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "reg-41");
        // Robolectric only records a started service without running it, so the recorded intent is
        // run through the intent service by hand.
        Intent started = shadowOf(app()).getNextStartedService();
        Robolectric.buildIntentService(SendNotificationIdService.class, started).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The alias is the member's server id written as a string, and push resumes once it is
        // bound.
        assertEquals(String.valueOf(server.member(LocationTrackTest.MOBILE).id), JPushInterface.alias);
        assertFalse(JPushInterface.stopped);

        UnlockBikeActivity unlock = LocationTrackTest.unlock(home);
        // Checked first so that the success title below is known to come from the push.
        assertFalse(unlockTexts(unlock).contains(unlock.getString(R.string.title_unlock_success)));
        push(MESSAGE, EXTRA, orderPush(LocationTrackTest.ride(), "Confirmed", false));
        assertTrue(unlockTexts(unlock).contains(unlock.getString(R.string.title_unlock_success)));
    }

    @Test
    public void onlyOrderPushesReachTheUnlockScreenAndOnlySpeedZeroOpensTheApp() {
        MainActivity home = LocationTrackTest.startHome(31.2310, 121.4740);
        LocationTrackTest.signIn();
        UnlockBikeActivity unlock = LocationTrackTest.unlock(home);
        String confirmed = orderPush(LocationTrackTest.ride(), "Confirmed", false);
        // Clears earlier starts, so the null check further down sees only activities started by
        // the three pushes that follow.
        shadowOf(app()).clearNextStartedActivities();
        // The same order body under kind "Message", then malformed JSON, then the order sent as an
        // opened notification: none of them may mark the unlock as done, start tracking or open a
        // screen.
        push(MESSAGE, EXTRA, confirmed.replace("\"Order\"", "\"Message\""));
        push(MESSAGE, EXTRA, "{not json");
        push(OPENED, EXTRA, confirmed);
        assertFalse(unlockTexts(unlock).contains(unlock.getString(R.string.title_unlock_success)));
        LocationTrackTest.runJobs(0);
        assertTrue(server.bikes().tracks.isEmpty());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Only an opened notification carrying the RidingSpeedZero event opens the unlock screen.
        push(OPENED, EXTRA, "{\"kind\":\"event\",\"data\":{\"eventCode\":\"RidingSpeedZero\"}}");
        assertEquals(UnlockBikeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingOutCleansTheOrderNotificationAndStopsPush() {
        LocationTrackTest.startHome(31.2310, 121.4740);
        LocationTrackTest.signIn();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification id 1, the one sign-out is expected to remove.
        manager.notify(1, new Notification());
        LoginLibrary.getInstance().requestSignedOut();
        assertTrue(idleUntil(() -> !LoginLibrary.getInstance().isUserSignedIn(), 5000));
        // Sign-out work is posted with delays, so virtual time is advanced and then the replies
        // are given real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idle(200);
        assertNull(shadowOf(manager).getNotification(1));
        assertTrue(JPushInterface.stopped);
    }
}
