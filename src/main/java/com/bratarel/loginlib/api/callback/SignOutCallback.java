/*
 * Adapts the generic ApiCallback to sign-out. Success and API status codes go to onSignOutSuccess
 * and onSignOutFailure, while onFailure stays abstract, so subclasses still handle transport
 * errors themselves.
 */
package com.bratarel.loginlib.api.callback;

import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.SignOutResponse;

import java.util.Map;

/** Sign-out result: success, or an API status code with its message. */
public abstract class SignOutCallback extends ApiCallback<SignOutResponse> {
    public abstract void onSignOutSuccess(Map<String, String> headers, SignOutResponse response);

    public abstract void onSignOutFailure(int statusCode, String message);

    @Override
    public void onSuccess(Map<String, String> headers, SignOutResponse response) {
        onSignOutSuccess(headers, response);
    }

    @Override
    public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String message) {
        // Only the status code and message reach the subclass, and the headers are dropped here.
        onSignOutFailure(apiStatusCode, message);
    }
}
