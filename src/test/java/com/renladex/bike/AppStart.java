/*
 * Runs the app's first start under Robolectric and prints what each screen shows. main runs the
 * start test through JUnit, prints each failure's trace, and exits with 0 on success or 1
 * otherwise. start builds WelcomeActivity and shows it. If the guide pager is visible, it steps
 * through the guide. It then takes the MainActivity the welcome screen starts and shows that too.
 */
package com.renladex.bike;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

/**
 * Starts the app the way its users do: the launcher activity, then the screen it goes on to, each
 * printed (view tree and texts) and saved as a screenshot. Run with `mvn -q test-compile exec:exec`.
 */
public class AppStart extends AppTestBase {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome, "welcome");
        idle(300);
        ViewPager guide = welcome.findViewById(R.id.vpGuide);
        if (guide.isShown()) {
            show(welcome, "guide");
            // Jumps to the last guide page without animation, so its page is laid out before the
            // clicks below.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            idle(100);
            for (int i = 0; i < guide.getChildCount(); i++) {
                guide.getChildAt(i).performClick();
            }
        }
        // Gives the welcome screen time to start its next screen, which startNext then expects to
        // be MainActivity.
        idle(2000);
        Activity home = startNext(welcome, MainActivity.class);
        idle(2000);
        show(home, "home");
    }

    /**
     * Prints a header with the activity's class name, its view tree, a texts section, and finally
     * the path the screenshot was saved to.
     */
    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.println(tree(activity.getWindow().getDecorView()));
        System.out.println("-- texts --");
        System.out.println(texts(activity.getWindow().getDecorView()));
        System.out.println("screenshot: " + screenshot(activity, name));
    }
}
