/*
 * POST with no body. The photo id travels as a query parameter appended with '&' to the session-id
 * URL, and only the generic reply model is parsed.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;
import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * POST /rentalPhotoLikes: the signed-in member likes the parking photo photoId.
 */
public class PostPhotoLikeRequest extends SessionIdHeaderRequest<ResponseModel> {
    public PostPhotoLikeRequest(Object tag, String photoId, ApiCallback<ResponseModel> callback) {
        super(Method.POST, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.PHOTO_LIKE) + "&photoId=" + photoId, null, ResponseModel.class, callback);
        setTag(tag);
    }
}
