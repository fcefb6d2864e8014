/*
 * POSTs a SignIn body to the absolute "/Members/SignedIn" URL and parses the reply as
 * SignInResponse. Each constructor only chooses which SignIn factory builds the body.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.request.SignIn;
import com.bratarel.loginlib.model.response.SignInResponse;

public class SignInRequest extends ApiRequest<SignInResponse> {
	
	public static final String URL = SDKApiClient.getAbsoluteUrl("/Members/SignedIn");

	/**
	 * Password sign-in, with the credential kind taken from the library's configuration.
	 */
	public SignInRequest(String mobile, String password, ApiCallback<SignInResponse> callback) {
		super(Method.POST, URL, SignIn.newInstance(mobile, password), SignInResponse.class, callback);
	}

    /**
     * Password sign-in with a credential kind chosen by the caller.
     */
    public SignInRequest(String mobile, String password, MemberCredentialKind memberCredentialKind, ApiCallback<SignInResponse> callback) {
        super(Method.POST, URL, SignIn.newInstance(mobile, password, memberCredentialKind), SignInResponse.class, callback);
    }

	/**
	 * Anonymous sign-in that sends device data and no credential.
	 */
	public SignInRequest(ApiCallback<SignInResponse> callback) {
		super(Method.POST, URL, SignIn.newInstance(), SignInResponse.class, callback);
	}
	
	/**
	 * Renews the given session id.
	 */
	public SignInRequest(String sessionId, ApiCallback<SignInResponse> callback) {
		super(Method.POST, URL, SignIn.newInstance(sessionId), SignInResponse.class, callback);
	}
	
}
