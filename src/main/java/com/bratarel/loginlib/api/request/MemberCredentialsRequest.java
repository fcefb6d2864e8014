/*
 * Builds a GET request that looks up the member credentials of an account, passing the account and
 * LoginLibrary's current credential kind as query parameters.
 */
package com.bratarel.loginlib.api.request;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.MemberCredentialsResponse;

public class MemberCredentialsRequest extends ApiRequest<MemberCredentialsResponse> {

    /**
     * The account is encoded with Uri.encode; for example "a b@x" becomes "a%20b%40x", so spaces
     * and reserved characters cannot break the query. The kind is appended as its string form,
     * giving a URL ending in "code=a%20b%40x&kind=" followed by that value.
     */
    public static MemberCredentialsRequest newInstance(@NonNull String account, ApiCallback<MemberCredentialsResponse> callback) {
        StringBuilder actionBuilder = new StringBuilder(SDKApiClient.getAbsoluteUrl("/MemberCredentials"))
                .append("?")
                .append("code=").append(Uri.encode(account))
                .append("&kind=").append(LoginLibrary.getInstance().getMemberCredentialKind());
        return new MemberCredentialsRequest(actionBuilder.toString(), callback);
    }

    /**
     * Private so the URL is always built by newInstance.
     */
    private MemberCredentialsRequest(String url, ApiCallback<MemberCredentialsResponse> callback) {
        super(Method.GET, url, null, MemberCredentialsResponse.class, callback);
    }
}
