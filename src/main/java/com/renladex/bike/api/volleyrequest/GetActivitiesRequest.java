/*
 * GET of the activities list. Unlike the ads requests here, its base comes from
 * getActivitiesAbsoluteUrl, followed by '?' and the given query.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ActivitiesResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

/**
 * GET /Activities?params on the ads base; params is an encoded query string.
 */
public class GetActivitiesRequest extends ApiRequest<ActivitiesResponse> {
    public GetActivitiesRequest(Object tag, ApiCallback<ActivitiesResponse> callback, String params) {
        super(Method.GET, ApiClient.getActivitiesAbsoluteUrl(ApiClient.AdsApiConstants.ACTIVITIES) + "?" + params, null, ActivitiesResponse.class, callback);
        setTag(tag);
    }
}
