/*
 * Builds the ad-groups GET by joining the ads URL and the caller's query string with '?'. It has
 * no body, and the tag lets queued requests be cancelled together.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

/**
 * GET /AdGroups?params on the ads base.
 */
public class AdGroupsRequest extends ApiRequest<AdGroupsResponse> {
    public AdGroupsRequest(Object tag, ApiCallback<AdGroupsResponse> callback, String params) {
        super(Method.GET, ApiClient.getAdsAbsoluteUrl(ApiClient.AdsApiConstants.ADS_GROUPS) + "?" + params, null, AdGroupsResponse.class, callback);
        setTag(tag);
    }
}
