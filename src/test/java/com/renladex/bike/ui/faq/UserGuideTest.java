/*
 * Seeds one FAQ article and one Parking article on the server, then walks from the home screen's
 * more-services sheet to the FAQ, expands an answer, and goes from the guide categories to the
 * Parking articles and one article's body. The sign-in and the click-by-text come from
 * VerificationTest's home and click helpers.
 */
package com.renladex.bike.ui.faq;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.ui.FAQActivity;
import com.renladex.bike.ui.MainActivity;

import org.junit.Test;

import static com.renladex.bike.ui.user.VerificationTest.click;
import static com.renladex.bike.ui.user.VerificationTest.home;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Help: FAQ, guide categories and their articles. */
public class UserGuideTest extends AppTestBase {

    @Test
    public void faqAnswersOpenThenGuideCategoriesLeadToTheirArticles() throws Exception {
        server.members().addArticle("FrequentlyAskedQuestions", "Q1", "How do I unlock?", "<p>Scan the code on the bike.</p>");
        server.members().addArticle("Parking", "P1", "Where to park", "<p>Inside a station.</p>");
        MainActivity home = home();
        home.findViewById(R.id.btn_more_service).performClick();
        idle(200);
        // The sheet is a DialogFragment found by its tag; its buttons live on its dialog, not in
        // the activity's views.
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("BottomDialogFragment");
        sheet.getDialog().findViewById(R.id.tvCommonQuestion).performClick();
        FAQActivity faq = startNext(home, FAQActivity.class);
        View faqRoot = faq.getWindow().getDecorView();
        assertTrue(idleUntil(() -> texts(faqRoot).contains("How do I unlock?"), 5000));
        // Answers stay folded until their question is clicked.
        assertFalse(texts(faqRoot).contains("Scan the code on the bike."));
        click(faqRoot, "How do I unlock?");
        // The answer shows right after the click, with no wait.
        assertTrue(texts(faqRoot).contains("Scan the code on the bike."));

        faq.findViewById(R.id.tvMore).performClick();
        UserGuideActivity guide = startNext(faq, UserGuideActivity.class);
        assertTrue(idleUntil(() -> texts(guide.getWindow().getDecorView()).contains("Parking"), 5000));
        click(guide.getWindow().getDecorView(), "Parking");
        UserGuideDetailsActivity details = startNext(guide, UserGuideDetailsActivity.class);
        View detailsRoot = details.getWindow().getDecorView();
        assertTrue(idleUntil(() -> texts(detailsRoot).contains("Where to park"), 5000));
        // The Parking category lists only its own articles, not the FAQ one.
        assertFalse(texts(detailsRoot).contains("How do I unlock?"));
        click(detailsRoot, "Where to park");
        idle(100);
        assertTrue(texts(detailsRoot).contains("Inside a station."));
    }
}
