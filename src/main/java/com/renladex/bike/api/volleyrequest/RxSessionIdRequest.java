/*
 * Generic request for any HTTP method. The request model's fields become a URL suffix through
 * ApiClient.getParams, the body model is passed separately, and the reply is parsed into cls.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * Same as RXRequest, but sent with the sessionId header.
 */
public class RxSessionIdRequest extends SessionIdHeaderRequest {
    public RxSessionIdRequest(Object tag, String url, int method, RequestModel requestModel, RequestModel body, Class cls, ApiCallback<ResponseModel> callback) {
        super(method, url + ApiClient.getParams(requestModel), body, cls, callback);
        setTag(tag);
    }
}
