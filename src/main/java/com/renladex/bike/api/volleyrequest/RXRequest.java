package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * Request without the session header: requestModel's fields are appended to the URL as
 * "&name=value", body is sent as JSON and the reply is parsed into cls.
 */
public class RXRequest extends ApiRequest {
    public RXRequest(Object tag, String url, int method, RequestModel requestModel, RequestModel body, Class cls, ApiCallback<ResponseModel> callback) {
        super(method, url + ApiClient.getParams(requestModel), body, cls, callback);
        setTag(tag);
    }
}
