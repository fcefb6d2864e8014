/*
 * POST with no body to SIGNED_OUT through the session-header base class; its SignOutCallback turns
 * the results into sign-out success or failure calls.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.model.response.SignOutResponse;

/** Ends the current session. */
public class SignOutRequest extends SessionIdHeaderRequest<SignOutResponse> {
    public SignOutRequest(SignOutCallback callback) {
        super(Method.POST, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.SIGNED_OUT), null, SignOutResponse.class, callback);
    }
}
