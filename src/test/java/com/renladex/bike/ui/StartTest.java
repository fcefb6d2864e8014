/*
 * Drives the launch path in one test: the welcome screen first shows its default image, after a
 * 300 ms idle the guide pager is shown, jumping to its last page and clicking each child finishes
 * the welcome screen, and the next started activity is the home screen with its map shown.
 */
package com.renladex.bike.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.bratarel.loginlib.LoginLibrary;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start, from the launcher to the home screen. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsItsImageThenTheFirstRunGuideThenHome() {
        assertEquals("Bike", LoginLibrary.getInstance().sApplication);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ivDefaultAd).getVisibility());

        idle(300);
        ViewPager guide = welcome.findViewById(R.id.vpGuide);
        assertTrue(guide.isShown());
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        idle(100);
        // Every child is clicked rather than one, since a pager keeps neighbouring pages as
        // children too.
        for (int i = 0; i < guide.getChildCount(); i++) {
            guide.getChildAt(i).performClick();
        }
        idle(100);
        assertTrue(welcome.isFinishing());
        MainActivity home = startNext(welcome, MainActivity.class);
        assertTrue(home.findViewById(R.id.map).isShown());
    }
}
