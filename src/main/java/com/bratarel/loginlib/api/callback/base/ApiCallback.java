package com.bratarel.loginlib.api.callback.base;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.Map;

/** Result of an ApiRequest: success, an API status code, or a transport failure. */
public abstract class ApiCallback<T extends ResponseModel> {
    public abstract void onSuccess(Map<String, String> headers, T response);

    public abstract void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String body);

    public abstract void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String message);
}
