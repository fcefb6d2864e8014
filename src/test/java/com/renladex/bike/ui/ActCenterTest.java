/*
 * Covers the activities centre opened from the home screen's navigation bar. Items are seeded on
 * the test server and listed; a linked item opens its page in the web view; the list pages ten
 * items at a time behind a tap-to-load footer. Sign-in and clicking by text come from
 * VerificationTest.
 */
package com.renladex.bike.ui;

import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.webkit.WebView;

import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.renladex.bike.AppTestBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renladex.bike.R;
import com.renladex.bike.model.response.ActivityItem;
import com.renladex.bike.webplugin.WebViewActivity;

import org.junit.Test;

import static com.renladex.bike.ui.user.VerificationTest.click;
import static com.renladex.bike.ui.user.VerificationTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activities centre. */
public class ActCenterTest extends AppTestBase {

    @Test
    public void activitiesAreListedAndOneOpensItsPage() throws Exception {
        // The server serves the bytes and returns the URL both items link to.
        String page = server.putFile("week.html", "text/html", "<h1>Ride week</h1>".getBytes());
        server.bikes().addActivity("Link", "Ride week", null, page);
        server.bikes().addActivity("Link", "Invite a friend", null, page);
        MainActivity home = signIn();
        ((NavigationBar) home.findViewById(R.id.navigationBar)).getRightView().performClick();
        ActCenterActivity acts = startNext(home, ActCenterActivity.class);
        View root = acts.getWindow().getDecorView();
        // The list loads from the server on other threads, so the test waits until the second
        // item's title is shown.
        assertTrue(idleUntil(() -> texts(root).contains("Invite a friend"), 5000));
        click(root, "Ride week");
        WebViewActivity web = startNext(acts, WebViewActivity.class);
        String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the start of the loaded URL is checked, so anything the app appends to the page URL
        // still passes; the URL doubles as the failure message.
        assertTrue(loaded, loaded.startsWith(page));
    }

    /** Ten a page: a full page offers more, the footer loads the next, a short page ends it. */
    @Test
    public void activitiesComeTenAPage() throws Exception {
        // Twelve items make one full page of ten and a short second page of two.
        for (int i = 1; i <= 12; i++) server.bikes().addActivity("Internal", "Act " + i, null, "MyWallet");
        MainActivity home = signIn();
        ((NavigationBar) home.findViewById(R.id.navigationBar)).getRightView().performClick();
        ActCenterActivity acts = startNext(home, ActCenterActivity.class);
        ListView list = ((PullToRefreshListView) acts.findViewById(R.id.ptrActCenter)).getRefreshableView();
        // The list wraps its adapter with the header and footer, so the inner adapter counts only
        // data items.
        Adapter shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(idleUntil(() -> shown.getCount() == 10, 5000));
        // Scrolling to the last row brings the load-more footer into view before it is tapped.
        list.setSelection(list.getCount() - 1);
        idle(100);
        click(acts.getWindow().getDecorView(), acts.getString(R.string.load_more_tap));
        assertTrue(idleUntil(() -> shown.getCount() == 12, 5000));
        idle(100);
        // Index 11 is the twelfth item, so the second page is appended after the first, in order.
        assertEquals("Act 12", ((ActivityItem) shown.getItem(11)).data.title);
        list.setSelection(list.getCount() - 1);
        idle(100);
        // The second page held 2 items, fewer than 10, so the footer switches to its no-more text.
        assertTrue(texts(list).contains(acts.getString(R.string.load_more_no_more)));
    }
}
