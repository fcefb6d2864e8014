/*
 * Passes a session id, a sign-out code, the app version and the app channel to the JavaScript
 * callback.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

public class LLYJsCallbackGetUserTokenExecutor extends LLYJsCallbackExecutor {

    public void executeCallback(String nativeSessionId, boolean isUserSignedIn, String appVersion, String appChannel) {
        // Signed in gives 0, and signed out gives 1.
        int signOutCode = isUserSignedIn ? 0 : 1;
        super.executeCallback(nativeSessionId, signOutCode, appVersion, appChannel);
    }
}
