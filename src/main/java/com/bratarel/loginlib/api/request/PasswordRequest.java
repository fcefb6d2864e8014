/*
 * PUT to the PASSWORD URL through the session-header base class, with a Password body made from
 * the old, new and confirmation values, which are sent as given without being compared here.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.Password;
import com.bratarel.loginlib.model.response.PasswordResponse;

/** Changes the signed-in member's password. */
public class PasswordRequest extends SessionIdHeaderRequest<PasswordResponse> {
    public PasswordRequest(String oldPassword, String newPassword, String confirmPassword, ApiCallback<PasswordResponse> callback) {
        super(Method.PUT, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.PASSWORD),
                new Password(oldPassword, newPassword, confirmPassword), PasswordResponse.class, callback);
    }
}
