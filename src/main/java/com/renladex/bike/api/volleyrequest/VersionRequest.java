/*
 * GET of the latest version from the ads service: params goes after '?' exactly as given, and the
 * reply is parsed into VersionResponse.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

/**
 * GET /Versions/Latest?params on the ads base.
 */
public class VersionRequest extends ApiRequest<VersionResponse> {
    public VersionRequest(Object tag, ApiCallback<VersionResponse> callback, String params) {
        super(Method.GET, ApiClient.getAdsAbsoluteUrl(ApiClient.AdsApiConstants.ADS_VERSION) + "?" + params, null, VersionResponse.class, callback);
        setTag(tag);
    }
}
