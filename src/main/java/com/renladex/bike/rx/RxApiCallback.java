/*
 * Adapts a callback-style API call to an RxJava Subscriber. A success emits the response once and
 * then completes. A failure or an API status callback ends the stream with an error.
 */
package com.renladex.bike.rx;

import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.Map;
import java.util.UnknownFormatConversionException;

import rx.Subscriber;

public class RxApiCallback<T extends ResponseModel> extends ApiCallback<T> {

    private Subscriber<? super T> subscriber;

    public RxApiCallback(Subscriber<? super T> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String responseBody) {
        // The original throwable is forwarded unchanged, so subscribers see the transport error
        // itself.
        subscriber.onError(throwable);
    }

    @Override
    public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
        // The status code, headers and message are all dropped here, so subscribers only receive a
        // generic exception.
        subscriber.onError(new UnknownFormatConversionException("111"));
    }

    @Override
    public void onSuccess(Map<String, String> headers, T response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }
}
