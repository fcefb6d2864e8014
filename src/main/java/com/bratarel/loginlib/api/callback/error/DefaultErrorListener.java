/*
 * Volley error listener bound to one ApiCallback, which is created through newInstance; each
 * VolleyError becomes one onFailure call.
 */
package com.bratarel.loginlib.api.callback.error;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.util.NetworkResponseUtil;

/** Hands a Volley error to ApiCallback.onFailure with the HTTP status (0 without a response). */
public class DefaultErrorListener implements Response.ErrorListener {
    private final ApiCallback callback;

    private DefaultErrorListener(ApiCallback callback) {
        this.callback = callback;
    }

    public static DefaultErrorListener newInstance(ApiCallback callback) {
        return new DefaultErrorListener(callback);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // With no callback the error is ignored.
        if (callback == null) return;
        NetworkResponse r = error.networkResponse;
        // Volley gives no network response when no HTTP answer arrived, as when no connection
        // could be made, and then the status is 0 and the headers and body are null.
        if (r == null) {
            callback.onFailure(0, null, error, null);
        } else {
            callback.onFailure(r.statusCode, r.headers, error, NetworkResponseUtil.getDataString(r));
        }
    }
}
