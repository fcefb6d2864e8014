/*
 * POST to PASSWORD_RECOVERIES with phone, new password and SMS code wrapped in a
 * CredentialVeriCode body; it extends plain ApiRequest rather than SessionIdHeaderRequest.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.CredentialVeriCode;
import com.bratarel.loginlib.model.response.PasswordRecoveriesResponse;

/** Sets a new password for an account proven by its SMS code. */
public class PasswordRecoveriesRequest extends ApiRequest<PasswordRecoveriesResponse> {
    /**
     * The arguments reach CredentialVeriCode in the same order RegisterRequest uses, so both calls
     * send the same body shape.
     */
    public PasswordRecoveriesRequest(String phone, String password, String veriCode, ApiCallback<PasswordRecoveriesResponse> callback) {
        super(Method.POST, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.PASSWORD_RECOVERIES),
                new CredentialVeriCode(phone, password, veriCode), PasswordRecoveriesResponse.class, callback);
    }
}
