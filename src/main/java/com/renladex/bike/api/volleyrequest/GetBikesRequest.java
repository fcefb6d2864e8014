/*
 * Builds the nearby-bike GET in two public forms that share one private constructor. Both start
 * from the session-id URL plus latitude, longitude and kind; the second also adds a franchisee
 * filter.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

/**
 * GET /bikes near a point, optionally of one franchisee.
 */
public class GetBikesRequest extends SessionIdHeaderRequest<GetBikesResponse> {
    public GetBikesRequest(Object tag, double latitude, double longitude, int kind, ApiCallback<GetBikesResponse> callback) {
        this(tag, url(latitude, longitude, kind), callback);
    }

    public GetBikesRequest(Object tag, double latitude, double longitude, int kind, long franchiseeId, ApiCallback<GetBikesResponse> callback) {
        // The franchisee parameter follows the common ones, for example
        // "...&kind=1&franchiseeId=42".
        this(tag, url(latitude, longitude, kind) + "&franchiseeId=" + franchiseeId, callback);
    }

    private GetBikesRequest(Object tag, String url, ApiCallback<GetBikesResponse> callback) {
        super(Method.GET, url, null, GetBikesResponse.class, callback);
        setTag(tag);
    }

    private static String url(double latitude, double longitude, int kind) {
        // Parameters start with '&' so they follow the query the session-id URL already holds;
        // doubles print in Java's default form, such as 31.23.
        return ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.BIKES) + "&latitude=" + latitude + "&longitude=" + longitude + "&kind=" + kind;
    }
}
