/*
 * GET of the member profile at the absolute PROFILE URL, with no body, through the session-header
 * base class; setTag groups it so the queue can cancel it.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.GetProfileResponse;

public class GetProfileRequest extends SessionIdHeaderRequest<GetProfileResponse> {
    public GetProfileRequest(Object tag, ApiCallback<GetProfileResponse> callback) {
        super(Method.GET, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.PROFILE), null, GetProfileResponse.class, callback);
        setTag(tag);
    }
}
