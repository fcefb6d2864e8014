/*
 * GET request for articles. Its URL is the ARTICLES system base URL, then "?", then the caller's
 * query string appended as given, so any encoding must be done beforehand. The tag lets the
 * request queue cancel it together with others.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;

/** Lists articles; params is the query string, e.g. "Application=Bike&Code=UserAgreement&Include=Bodys". */
public class ArticlesRequest extends ApiRequest<Articles> {
    public ArticlesRequest(Object tag, ApiCallback<Articles> callback, String params) {
        super(Method.GET, SDKApiClient.getBaseSystemUrl(SDKApiClient.ApiConstants.ARTICLES) + "?" + params, null, Articles.class, callback);
        setTag(tag);
    }
}
