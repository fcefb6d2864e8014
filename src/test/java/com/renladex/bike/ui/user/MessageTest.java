/*
 * Checks the message list against messages the server holds for the member signed in through
 * VerificationTest. Opening one message marks only that one read. Read-all marks every message
 * after its confirm dialog is answered. The messages are sent on the server after sign-in and
 * before the list opens, so the list's first load shows them.
 */
package com.renladex.bike.ui.user;

import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.renladex.bike.ui.user.VerificationTest.MOBILE;
import static com.renladex.bike.ui.user.VerificationTest.click;
import static com.renladex.bike.ui.user.VerificationTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Messages. */
public class MessageTest extends AppTestBase {

    @Test
    public void messagesAreListedAndTheOpenedOneIsMarkedRead() throws Exception {
        MainActivity home = signIn();
        server.members().sendMessage(MOBILE, "Older", "First message");
        server.members().sendMessage(MOBILE, "Newer", "Your ride ticket arrived");
        home.findViewById(R.id.rl_message).performClick();
        MessageActivity list = startNext(home, MessageActivity.class);
        assertTrue(idleUntil(() -> texts(list.getWindow().getDecorView()).contains("Older"), 5000));
        click(list.getWindow().getDecorView(), "Newer");
        MessageDetailActivity detail = startNext(list, MessageDetailActivity.class);
        // Clicking Newer, the second message sent, must mark index 0 read while index 1, Older,
        // stays unread, so the server keeps the latest message first.
        assertTrue(idleUntil(() -> (Boolean) server.member(MOBILE).messages.get(0).get("isRead"), 5000));
        assertEquals(false, server.member(MOBILE).messages.get(1).get("isRead"));
    }

    @Test
    public void readAllMarksEveryMessageReadAfterConfirming() throws Exception {
        MainActivity home = signIn();
        server.members().sendMessage(MOBILE, "One", "First");
        server.members().sendMessage(MOBILE, "Two", "Second");
        home.findViewById(R.id.rl_message).performClick();
        MessageActivity list = startNext(home, MessageActivity.class);
        assertTrue(idleUntil(() -> texts(list.getWindow().getDecorView()).contains("One"), 5000));
        click(list.getWindow().getDecorView(), list.getString(R.string.message_list_all_read));
        // Read-all acts only after the confirm button in the dialog it opens is clicked.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.message_sure));
        assertTrue(idleUntil(() -> server.member(MOBILE).messages.stream().allMatch(m -> (Boolean) m.get("isRead")), 5000));
        // Lets the list redraw after the server reports all messages read, before the rows are
        // inspected.
        idle(200);
        ViewGroup rows = list.findViewById(R.id.x_recycler_view);
        int dots = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View dot = rows.getChildAt(i).findViewById(R.id.vUnread);
            if (dot != null) { dots++; assertEquals(View.INVISIBLE, dot.getVisibility()); }
        }
        // Exactly two rows carry an unread dot, one for each message, and every one of those dots
        // is INVISIBLE.
        assertEquals(2, dots);
    }
}
