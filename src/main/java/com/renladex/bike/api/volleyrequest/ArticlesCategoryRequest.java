/*
 * Plain GET for article categories on the ads service. params is appended after '?' as given, so
 * an empty string leaves a trailing '?'. The tag groups the request for cancellation.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ArticlesCategory;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

/**
 * GET /Articles/Categories?params on the ads base.
 */
public class ArticlesCategoryRequest extends ApiRequest<ArticlesCategory> {
    public ArticlesCategoryRequest(Object tag, ApiCallback<ArticlesCategory> callback, String params) {
        super(Method.GET, ApiClient.getAdsAbsoluteUrl(ApiClient.AdsApiConstants.ADS_ARTICLES_CATEGORIES) + "?" + params, null, ArticlesCategory.class, callback);
        setTag(tag);
    }
}
