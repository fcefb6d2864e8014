/*
 * PUT to the same PROFILE URL that GetProfileRequest reads, through the session-header base class,
 * with the Profile object itself as the body and PutProfileResponse as the parsed answer.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.PutProfileResponse;

/** Updates the fields set in profile (e.g. nickname or portrait). */
public class PutProfileRequest extends SessionIdHeaderRequest<PutProfileResponse> {
    public PutProfileRequest(Profile profile, ApiCallback<PutProfileResponse> callback) {
        super(Method.PUT, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.PROFILE), profile, PutProfileResponse.class, callback);
    }
}
