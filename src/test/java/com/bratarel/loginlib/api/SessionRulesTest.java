package com.bratarel.loginlib.api;

import android.view.View;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.LoginTestBase;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** How requests react to the session status codes 401, 402 and 412. */
public class SessionRulesTest extends LoginTestBase {

    /** 401 while signed in: the member was signed in on another device, so the app signs out. */
    @Test
    public void signedInElsewhereSignsOutHere() {
        MainActivity home = signedInHome("secret1");
        server.signInElsewhere(MOBILE);
        UserInfoRequester.refreshUserInfo();
        assertTrue(idleUntil(() -> !LoginLibrary.getInstance().isUserSignedIn(), 10000));
        assertEquals(home.getString(R.string.llloginsdk_anotherplace_logined), ShadowToast.getTextOfLatestToast());
        assertTrue(idleUntil(() -> home.findViewById(R.id.login_or_register).getVisibility() == View.VISIBLE, 5000));
    }

    /** 401 without a session: an anonymous session is fetched and the request sent again with it. */
    @Test
    public void requestWithoutSessionGetsAnAnonymousOneAndIsResent() {
        AtomicInteger status = new AtomicInteger();
        Profile p = new Profile();
        p.nickname = "Rider";
        SDKApiClient.getInstance().requestPutProfile(p, new ApiCallback<PutProfileResponse>() {
            @Override public void onSuccess(Map<String, String> h, PutProfileResponse r) { status.set(200); }
            @Override public void onApiStatusCode(int code, Map<String, String> h, String m) { status.set(code); }
            @Override public void onFailure(int code, Map<String, String> h, Throwable t, String m) { status.set(-1); }
        });
        assertTrue(idleUntil(() -> status.get() != 0, 10000));
        assertEquals(403, status.get());
        assertTrue(LoginLibrary.getInstance().hasSessionId());
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
    }

    /** 402: the expired session is renewed and the request goes through with the new one. */
    @Test
    public void expiredSessionIsRenewedAndTheRequestResent() {
        signedInHome("secret1");
        String old = LoginLibrary.getInstance().getSessionId();
        server.expireSession(MOBILE);
        app().setUserInfo(null);
        UserInfoRequester.refreshUserInfo();
        assertTrue(idleUntil(() -> app().getUserInfo() != null, 10000));
        assertNotEquals(old, LoginLibrary.getInstance().getSessionId());
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
    }

    /** 412: a session that can no longer be renewed signs the member out. */
    @Test
    public void renewalRefusedSignsOut() {
        signedInHome("secret1");
        server.signInElsewhere(MOBILE);
        LoginLibrary.getInstance().requestRenew();
        assertTrue(idleUntil(() -> !LoginLibrary.getInstance().isUserSignedIn(), 10000));
    }
}
