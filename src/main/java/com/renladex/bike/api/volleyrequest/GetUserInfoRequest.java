/*
 * GET of the signed-in member's profile using the session-id URL; it has no body, the reply is
 * parsed into UserInfoResponse, and the tag allows cancellation.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

/**
 * GET /me
 */
public class GetUserInfoRequest extends SessionIdHeaderRequest<UserInfoResponse> {
    public GetUserInfoRequest(Object tag, ApiCallback<UserInfoResponse> callback) {
        super(Method.GET, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.MEMBERS_GET_INFO), null, UserInfoResponse.class, callback);
        setTag(tag);
    }
}
