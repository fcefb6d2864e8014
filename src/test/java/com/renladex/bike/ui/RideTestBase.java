package com.renladex.bike.ui;

import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.ui.home.BikeManager;

import org.junit.After;
import org.robolectric.Robolectric;

import server.Member;

import static org.junit.Assert.assertTrue;

/** Ride jobs: a verified member with the deposit paid and some credit, signed in on the home screen. */
public abstract class RideTestBase extends AppTestBase {
    protected static final String MOBILE = "13900000012";

    @After
    public void resetRide() {
        AMapLocationClient.setTestLocation(null);
        BikeManager.getInstance().refresh(null, null);
    }

    protected static org.robolectric.android.controller.ActivityController<MainActivity> homeCtl;

    /** The home screen goes to the background while another screen is on top. */
    protected static void leaveHome() { homeCtl.pause().stop(); }

    /** Back on the home screen (the others above it finished, as FLAG_ACTIVITY_CLEAR_TOP does). */
    protected static MainActivity backHome() {
        homeCtl.newIntent(new android.content.Intent()).restart().resume();
        idle(1000);
        return homeCtl.get();
    }

    protected static MainActivity signInAtHome(double credit) {
        server.addMember(MOBILE, "secret1");
        Member me = server.member(MOBILE);
        me.foregift = 99;
        me.credit = credit;
        me.realNameVerified = true;
        me.realName = "Li Lei";
        AMapLocation here = new AMapLocation("test");
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setCity("Shanghai");
        here.setCityCode("310100");
        AMapLocationClient.setTestLocation(here);
        // As on a device, the sticky connectivity broadcast reaches each receiver registered for it.
        app().sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        homeCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = homeCtl.get();
        idle(300);
        android.app.Service service = Robolectric.setupService(com.evernote.android.job.v21.PlatformJobService.class);
        for (com.evernote.android.job.JobRequest r : com.evernote.android.job.JobManager.instance().getAllJobRequestsForTag(com.renladex.bike.job.LocationJob.TAG)) {
            com.evernote.android.job.JobProxy.Common common = new com.evernote.android.job.JobProxy.Common(service, new com.evernote.android.job.util.JobCat("test"), r.getJobId());
            com.evernote.android.job.JobRequest pending = common.getPendingRequest(true, true);
            if (pending != null) System.out.println("JOB " + common.executeJobRequest(pending, null));
        }
        idle(1000);
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText(MOBILE);
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret1");
        login.findViewById(R.id.loginClick).performClick();
        boolean ok = idleUntil(() -> LoginLibrary.getInstance().isUserSignedIn() && app().getUserInfo() != null, 10000);
        System.out.println("DBG " + LoginLibrary.getInstance().isUserSignedIn() + " " + app().getUserInfo() + " " + server.log() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(ok || idleUntil(() -> LoginLibrary.getInstance().isUserSignedIn() && app().getUserInfo() != null, 10000));
        idle(1000);
        return home;
    }
}
