/*
 * Checks that a signed-in member can change nickname and avatar from the profile screen and that
 * both reach the server. The nickname is typed with spaces around it and must come back trimmed;
 * the avatar goes through a gallery pick, then the screen's next request for a result is answered
 * with a picture, and the test waits for the server's stored portrait to reach the app's user
 * info.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;

import org.junit.Test;

import static com.renladex.bike.ui.user.VerificationTest.MOBILE;
import static com.renladex.bike.ui.user.VerificationTest.answerWithPicture;
import static com.renladex.bike.ui.user.VerificationTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile: nickname and avatar. */
public class ProfileTest extends AppTestBase {

    @Test
    public void nicknameAndAvatarAreChanged() throws Exception {
        MainActivity home = signIn();
        home.findViewById(R.id.avatar).performClick();
        PersonalInfoActivity info = startNext(home, PersonalInfoActivity.class);
        info.findViewById(R.id.nick_name).performClick();
        ChangeNicknameActivity change = startNext(info, ChangeNicknameActivity.class);
        ((EditText) change.findViewById(R.id.cet_changenickname)).setText(" Rider ");
        change.findViewById(R.id.btn_bottom).performClick();
        assertTrue(idleUntil(() -> "Rider".equals(((TextView) info.findViewById(R.id.nick_name)).getText().toString()), 5000));
        assertTrue(change.isFinishing());

        info.findViewById(R.id.avatar).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Plays the gallery returning an image URI to the pick request.
        shadowOf(info).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The pick leads the screen to start another request for a result, which answerWithPicture
        // answers.
        answerWithPicture(info, shadowOf(info).getNextStartedActivityForResult().intent);
        assertTrue(idleUntil(() -> server.member(MOBILE).portrait != null, 10000));
        // The app's cached user info must end up with the same portrait URL the server stored.
        assertTrue(idleUntil(() -> server.member(MOBILE).portrait.equals(app().getUserInfo().portraitUrl), 5000));
    }
}
