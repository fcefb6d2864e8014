/*
 * POST of a CredentialVeriCode body to the MEMBERS URL through plain ApiRequest; the answer is
 * parsed as SignInResponse, the same type a sign-in gives, so a completed registration can be
 * handled like a sign-in.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.CredentialVeriCode;
import com.bratarel.loginlib.model.response.SignInResponse;

/** Signs up a new member; the answer is a signed-in session. */
public class RegisterRequest extends ApiRequest<SignInResponse> {
    public RegisterRequest(String phone, String password, String veriCode, ApiCallback<SignInResponse> callback) {
        super(Method.POST, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.MEMBERS),
                new CredentialVeriCode(phone, password, veriCode), SignInResponse.class, callback);
    }
}
