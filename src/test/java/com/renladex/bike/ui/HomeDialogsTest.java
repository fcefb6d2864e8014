/*
 * Drives the home screen's start-up dialogs against the server's member API. A newer version set
 * on the server makes the home screen show its version prompt. The prompt's update button starts
 * the CheckUpdate service, which the test builds and runs by hand. Closing the prompt then lets
 * the home pop-up ad appear, and the more-service button opens the bottom help sheet. The second
 * test makes the version mandatory and points its download at a URL the test expects to fail, then
 * checks that close is hidden and the same button restarts the download.
 */
package com.renladex.bike.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.service.CheckUpdate;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.dialog.BottomDialogFragment;
import com.renladex.bike.util.DiskCacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The newer-version prompt and its download, the home pop-up ad, the help sheet. */
public class HomeDialogsTest extends HomeTestBase {

    @Test
    public void newerVersionDownloadsThenThePopUpAdAndTheHelpSheetShow() {
        // The pop-up ad needs a real image: a 40×40 bitmap is compressed to PNG and stored on the
        // server as pop.png, and the reference putFile returns becomes the ad's picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.members().addAd("BikeAdvertGroup", "HomePop", "Link", server.putFile("pop.png", "image/png", png.toByteArray()), "https://example.org/");
        // The package body is 5000 zero bytes; only its length matters, compared after the
        // download with the size of the saved file.
        byte[] apk = new byte[5000];
        // The false leaves the version optional, so the prompt keeps its close button, which the
        // test uses later to move on to the ad.
        server.members().setLatestVersion("2.26.0", "Faster maps", false, apk);
        MainActivity home = startHome();
        // The prompt is looked up by the tag the home screen adds it under; startHome has already
        // idled the app until bikes and billing rules loaded, so the prompt is expected to exist
        // by then.
        DialogFragment prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion");
        assertTrue(texts(prompt.getDialog().getWindow().getDecorView()).contains("Faster maps"));

        // The click only records a started service on the shadow activity; the next two lines take
        // that intent and run CheckUpdate's create and startCommand by hand.
        prompt.getDialog().findViewById(R.id.btn_update).performClick();
        Intent download = shadowOf(home).getNextStartedService();
        Robolectric.buildService(CheckUpdate.class, download).create().startCommand(0, 1);
        // The download counts as done when the app starts an activity with ACTION_INSTALL_PACKAGE;
        // the condition pulls started activities off the application's queue until one matches or
        // 5 s pass.
        assertTrue(idleUntil(() -> { Intent i = shadowOf(app()).getNextStartedActivity(); return i != null && Intent.ACTION_INSTALL_PACKAGE.equals(i.getAction()); }, 5000));
        // The saved gonbike.apk in the app's update cache folder must be exactly 5000 bytes, the
        // size set on the server.
        assertEquals(apk.length, new File(DiskCacheUtil.getDownloadUpdateApk(app()), "gonbike.apk").length());

        // Closing the version prompt is what lets the home pop-up ad show; the wait checks that
        // the newest dialog is an AdsHomePopDialog and is showing.
        prompt.getDialog().findViewById(R.id.close).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AdsHomePopDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();

        // The help sheet is a BottomDialogFragment tagged with its class name; 200 ms of idling
        // lets its transaction run before its dialog is read.
        home.findViewById(R.id.btn_more_service).performClick();
        idle(200);
        assertTrue(((BottomDialogFragment) home.getSupportFragmentManager().findFragmentByTag("BottomDialogFragment")).getDialog().isShowing());
    }

    /** A mandatory version cannot be put off; a download that fails says so and the same button retries it. */
    @Test
    public void aMandatoryVersionCannotBeClosedAndAFailedDownloadIsRetried() {
        // The true makes this version mandatory; the 100-byte body is never fetched, because the
        // next line replaces the download URL.
        server.members().setLatestVersion("2.26.0", "Required", true, new byte[100]);
        // latestVersion holds the server's version record as a map, so overwriting "url" sends the
        // download to gone.apk under the server's file path.
        server.members().latestVersion.put("url", server.baseUrl() + "/infra/files/gone.apk");
        MainActivity home = startHome();
        DialogFragment prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion");
        // With a mandatory version, close is INVISIBLE rather than GONE, so the check is against
        // that exact constant.
        assertEquals(View.INVISIBLE, prompt.getDialog().findViewById(R.id.close).getVisibility());
        // The same TextView is kept across the retry: its text changes in place, and the second
        // click must come from it.
        TextView update = prompt.getDialog().findViewById(R.id.btn_update);
        update.performClick();
        Robolectric.buildService(CheckUpdate.class, shadowOf(home).getNextStartedService()).create().startCommand(0, 1);
        // The failure shows as the update button's own text, polled until it reads "Download
        // failed, retry" or 5 s pass.
        assertTrue(idleUntil(() -> "Download failed, retry".equals(update.getText().toString()), 5000));

        // The retry starts a fresh service whose new_version_info parcelable still carries code
        // 2.26.0.
        update.performClick();
        Intent retry = shadowOf(home).getNextStartedService();
        assertEquals("2.26.0", ((VersionResponse.Version) retry.getParcelableExtra("new_version_info")).code);
        // After the retry click the view switcher shows child 1, so the prompt has switched away
        // from its first child.
        assertEquals(1, ((ViewSwitcher) prompt.getDialog().findViewById(R.id.view_switcher)).getDisplayedChild());
    }
}
