/*
 * Checks the settings screens of a signed-in member against the test server. Feedback must be
 * stored with its text as typed; an appeal becomes a report of kind "Appeal" whose body holds the
 * text; the cache button starts a cleaning service, which the test builds and runs itself, and a
 * file placed in the cache directory must be gone afterwards; the about page must show the service
 * phone number. A second test shows that an appeal of only spaces counts as empty: the button is
 * enabled, but a click shows the hint toast, sends nothing and leaves the screen open.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.service.CleanCacheService;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.weight.CharacterEditext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static com.renladex.bike.ui.user.VerificationTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: feedback, appeal, clean the cache, about. */
public class SettingsTest extends AppTestBase {

    @Test
    public void feedbackAndAppealAreSentTheCacheCleanedAndAboutShown() throws Exception {
        MainActivity home = signIn();
        home.findViewById(R.id.settings).performClick();
        SettingsActivity settings = startNext(home, SettingsActivity.class);

        settings.findViewById(R.id.feedback).performClick();
        SettingsFeedbackActivity feedback = startNext(settings, SettingsFeedbackActivity.class);
        ((CharacterEditext) feedback.findViewById(R.id.ce_addlable)).getEditext().setText("More bikes near the station please");
        feedback.findViewById(R.id.btn_bottom).performClick();
        assertTrue(idleUntil(feedback::isFinishing, 5000));
        // The first stored feedback holds the text exactly as typed.
        assertEquals("More bikes near the station please", server.members().memberFeedbacks.get(0).get("content"));

        settings.findViewById(R.id.appeal).performClick();
        SettingsAppealActivity appeal = startNext(settings, SettingsAppealActivity.class);
        ((EditText) appeal.findViewById(R.id.et_label)).setText("I was fined by mistake");
        appeal.findViewById(R.id.btn_bottom).performClick();
        assertTrue(idleUntil(appeal::isFinishing, 5000));
        Map<?, ?> report = server.bikes().reports.get(0);
        assertEquals("Appeal", report.get("kind"));
        // The appeal is stored as a report of kind "Appeal"; the body only has to contain the
        // text.
        assertTrue(report.get("body").toString().contains("I was fined by mistake"));

        File cached = new File(settings.getCacheDir(), "image.tmp");
        // A 2048-byte file in the cache directory gives the cleaner something to delete.
        try (FileOutputStream out = new FileOutputStream(cached)) { out.write(new byte[2048]); }
        settings.findViewById(R.id.clear_cache).performClick();
        // Robolectric records the service intent but does not run the service, so the test builds
        // it from that intent and delivers one start command.
        Intent clean = shadowOf(settings).getNextStartedService();
        Robolectric.buildService(CleanCacheService.class, clean).create().startCommand(0, 1);
        // Waits for the toast that reports the cleaning, then checks the file is gone.
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Cleared"), 5000));
        assertFalse(cached.exists());

        settings.findViewById(R.id.about).performClick();
        AboutActivity about = startNext(settings, AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.paragraph_4)).getText().toString().contains("400-000-0000"));
    }

    @Test
    public void blankAppealIsNotSent() throws Exception {
        MainActivity home = signIn();
        home.findViewById(R.id.settings).performClick();
        SettingsActivity settings = startNext(home, SettingsActivity.class);
        settings.findViewById(R.id.appeal).performClick();
        SettingsAppealActivity appeal = startNext(settings, SettingsAppealActivity.class);
        ((EditText) appeal.findViewById(R.id.et_label)).setText("   ");
        // The button is enabled even for spaces only; the blank check happens on click.
        assertTrue(appeal.findViewById(R.id.btn_bottom).isEnabled());
        appeal.findViewById(R.id.btn_bottom).performClick();
        idle(300);
        // The hint toast is shown, no report reaches the server and the screen stays open.
        assertEquals(appeal.getString(R.string.hint_appeal), ShadowToast.getTextOfLatestToast());
        assertTrue(server.bikes().reports.isEmpty());
        assertFalse(appeal.isFinishing());
    }
}
