/*
 * Base Volley request for the login SDK: it serializes a RequestModel to a JSON body, parses the
 * reply into the response class given by the subclass, and keeps LoginLibrary's sign-in state in
 * step with successful sign-in and sign-out replies. Parsing runs in parseNetworkResponse, then
 * deliverResponse hands the result to the inner listener, which reads status headers, stores or
 * clears the session id, and either calls the ApiCallback or recovers from session errors by
 * resending this same request through SDKApiClient. The flag bNeedDestory ties the listener to
 * onFinish: when the request will be sent again, the flag stops onFinish from dropping the
 * listener and callback it still needs.
 */
package com.bratarel.loginlib.api.request;

import android.text.TextUtils;

import com.renladex.bike.R;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.annotation.RequestModelArray;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.callback.error.DefaultErrorListener;
import com.bratarel.loginlib.api.code.StatusCode;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.request.SignIn;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.SignOutResponse;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.JSONParser;
import com.bratarel.loginlib.util.NetworkResponseUtil;
import com.bratarel.loginlib.util.SDKSharedPreferencesUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * T is the type the callback receives, while the Volley-level type is the base ResponseModel, so
 * the parsed object is passed through as ResponseModel and cast back only in the callback.
 */
public abstract class ApiRequest<T extends ResponseModel> extends Request<ResponseModel> {

    /**
     * Target class for JSON parsing; parseNetworkResponse also compares it with SignInResponse and
     * SignOutResponse to decide whether to update stored sign-in data.
     */
    protected Class<T> clazz;
    protected ApiCallback<T> callback;
    protected RequestModel  model;

    /**
     * Stays null until addHeader first runs; from then on getHeaders returns this map, including
     * the sessionId header the session-error branches compare and rewrite.
     */
    private Map<String, String> headers;
    /**
     * Set to false by the listener when this object may be sent again, so onFinish keeps listener
     * and callback; onFinish sets it back to true afterwards so a later finish releases them.
     */
    protected boolean bNeedDestory = true;

    /**
     * A null clazz falls back to ResponseModel.class. The retry policy means a 10-second timeout
     * with 0 Volley retries, so every resend here comes from the listener's own handling, and
     * caching is off so session-dependent replies are never reused.
     */
    private ApiRequest(int method, String url, RequestModel model,
                       Class<T> clazz, ApiCallback<T> callback, Response.ErrorListener listener) {
        super(method, url, listener);

        this.model = model;
        this.clazz = (clazz == null) ? (Class<T>) ResponseModel.class : clazz;
        this.callback = callback;

        setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        setShouldCache(false);
    }

    public ApiRequest(int method, String url, RequestModel model,
                      Class<T> clazz, ApiCallback<T> callback) {
        // The error listener is built from the same callback, so network and parse errors reach
        // the caller through that callback too.
        this(method, url, model, clazz, callback, DefaultErrorListener.newInstance(callback));
    }

    public ApiCallback<T> getCallback() {
        return this.callback;
    }

    /**
     * An empty key is ignored and an empty value removes the key instead of storing it. On the
     * first call an empty base header map is replaced by a new HashMap rather than written into,
     * since the base map may not accept writes.
     */
    public void addHeader(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            if (headers == null) {
                if (super.getHeaders().isEmpty()) {
                    headers = new HashMap<>();
                } else {
                    headers = super.getHeaders();
                }
            }
            if (TextUtils.isEmpty(value)) {
                headers.remove(key);
            } else {
                headers.put(key, value);
            }
        } catch (AuthFailureError e) {
            // If the base headers cannot be read, the failure is only logged and the header is not
            // added.
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // The charset comes from getParamsEncoding, so the declared encoding follows any override
        // of that method.
        return "application/json; charset=" + getParamsEncoding();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (model == null) {
            return null;
        }
        String body = null;
        if (model.getClass().isAnnotationPresent(RequestModelArray.class)) {
            Field[] fields = model.getClass().getDeclaredFields();
            if (fields.length > 0) {
                for (Field field : fields) {
                    try {
                        field.setAccessible(true);
                        Object obj = field.get(model);
                        if (obj != null && obj.getClass().isArray()) {
                            body = JSONParser.toJson(obj);
                            break;
                        }
                    } catch (IllegalAccessException e) {
                        // A field that cannot be read is skipped and the search moves on to the
                        // next declared field.
                        DebugLog.d("数组序获取对象失败");
                    }
                }
                if (body == null) {
                    body = JSONParser.toJson(model);
                }
            } else {
                body = JSONParser.toJson(model);
            }
        } else {
            body = JSONParser.toJson(model);
        }
        DebugLog.d(body);
        return body.getBytes();
    }

    @Override
    protected void deliverResponse(ResponseModel response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<ResponseModel> parseNetworkResponse(NetworkResponse response) {
        DebugLog.d("Http status code = " + response.statusCode + ".");
        DebugLog.v("networkTimeMs = " + response.networkTimeMs);

        try {
            String json = NetworkResponseUtil.getDataString(response);
            DebugLog.d(json);

            ResponseModel result = JSONParser.fromJson(json, clazz);
            result.headers = response.headers;
            // A successful sign-in reply stores its data first, so isUserSignedIn and the mobile
            // and email getters below read the new account.
            if (SignInResponse.class == clazz && result.success) {
                LoginLibrary.getInstance().saveSignInResponseData(((SignInResponse)result).data);
                if(LoginLibrary.getInstance().isUserSignedIn()) {
                    String latestAccount = LoginLibrary.getInstance().getUserLoginMobile();
                    MemberCredentialKind kind = MemberCredentialKind.Mobile;
                    // The latest-account record defaults to the mobile number and switches to the
                    // email address only when this request's SignIn model carries a credential
                    // whose kind is Email.
                    if((model instanceof SignIn) && model != null && ((SignIn) model).credential != null) {
                        kind = ((SignIn) model).credential.kind;
                    }
                    if(kind == MemberCredentialKind.Email) {
                        latestAccount = LoginLibrary.getInstance().getUserLoginEmail();
                    }
                    SDKSharedPreferencesUtil.saveLatestAccount(LoginLibrary.getInstance().getApplicationContext(), latestAccount);
                }
            } else if (SignOutResponse.class == clazz && result.success) {
                // A successful sign-out clears the stored sign-in data before the listener runs.
                LoginLibrary.getInstance().saveSignInResponseData(null);
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Throwable e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void onFinish() {
        if (bNeedDestory) {
            super.onFinish();
            listener = null;
            callback = null;
        }
        bNeedDestory = true;
    }

    /**
     * The listener is a field, not a final one, because onFinish sets it to null; a response
     * arriving after that would have nothing to deliver to.
     */
    private Response.Listener<ResponseModel> listener = new Response.Listener<ResponseModel>() {
        @Override
        public void onResponse(ResponseModel result) {
            String message = result.message;
            Map<String, String> headers = result.headers;
            disposeHeader(result, headers);
            saveSessionIdIfNecessary(result);

            if (result.success) {
                bNeedDestory = true;
                if (callback != null) {
                    ((ApiCallback) callback).onSuccess(headers, result);
                } else {
                    DebugLog.w("Null in " + callback + ".");
                }
            } else {
                switch (result.statusCode) {
                    // For 401 when a user is signed in, the session is treated as taken over
                    // elsewhere: stored data is cleared, a SignedOutEvent is posted and a toast is
                    // shown, with no callback. When no user is signed in, the sessionId this
                    // request sent decides: none sent means the request is queued with
                    // addRetryRequest (last argument false here, since 401 is not 412); a
                    // different non-empty current id means the header is replaced and the request
                    // resent; otherwise the callback gets the code with a null message.
                    case StatusCode.ERROR_SESSION_MISSING: {//401
                        bNeedDestory = false;

                        if (LoginLibrary.getInstance().isUserSignedIn()) {
                            //重复登录，挤下线
                            LoginLibrary.getInstance().saveSignInResponseData(null);

                            SignedOutEvent signedOutEvent = new SignedOutEvent(true);
                            SDKEventBus.getDefault().post(signedOutEvent);

                            ToastUtil.showToast(R.string.llloginsdk_anotherplace_logined);
                        } else {
                            try {
                                String oldSessionId = getHeaders().get("sessionId");
                                String curSessionId = LoginLibrary.getInstance().getSessionId();
                                if (TextUtils.isEmpty(oldSessionId)) {//会话过期
                                    SDKApiClient.getInstance().addRetryRequest(ApiRequest.this, result.statusCode,
                                            StatusCode.ERROR_NO_RENEWSESSION == result.statusCode);
                                } else if (!oldSessionId.equalsIgnoreCase(curSessionId)) {//切换用户
                                    if (!TextUtils.isEmpty(curSessionId)) {
                                        addHeader("sessionId", curSessionId);
                                        SDKApiClient.getInstance().performRequest(ApiRequest.this);
                                    } else {
                                        if (getCallback() != null) {
                                            getCallback().onApiStatusCode(result.statusCode, headers, null);
                                        } else {
                                            DebugLog.w("Null in " + ApiRequest.this + ".");
                                        }
                                    }
                                } else {//普通未登录
                                    if (getCallback() != null) {
                                        getCallback().onApiStatusCode(result.statusCode, headers, null);
                                    } else {
                                        DebugLog.w("Null in " + ApiRequest.this + ".");
                                    }
                                }
                            } catch (AuthFailureError authFailureError) {
                                authFailureError.printStackTrace();
                            }
                        }
                    }
                    break;
                    // For 402, if the stored session id differs from the one this request sent,
                    // the session was already renewed and the request is simply resent; the break
                    // leaves the switch. Otherwise it is queued with addRetryRequest, passing
                    // whether a user is currently signed in.
                    case StatusCode.ERROR_SESSION_EXPIRED: {//402
                        bNeedDestory = false;

                        try {
                            if (!LoginLibrary.getInstance().getSessionId().equals(getHeaders().get("sessionId"))) {
                                SDKApiClient.getInstance().performRequest(ApiRequest.this);
                                break;
                            }
                        } catch (AuthFailureError authFailureError) {
                            authFailureError.printStackTrace();
                        }
                        SDKApiClient.getInstance().addRetryRequest(ApiRequest.this, result.statusCode,
                                LoginLibrary.getInstance().isUserSignedIn());
                    }
                    break;
                    // Only a SessionIdHeaderRequest can regenerate its credential request id and
                    // be resent; any other request receiving 408 gets no callback and is released
                    // normally in onFinish.
                    case StatusCode.ERROR_CREDENTIAL_REQUEST_ID_INVALID: {//408
                        if (SessionIdHeaderRequest.class.isInstance(ApiRequest.this)) {
                            bNeedDestory = false;
                            ((SessionIdHeaderRequest) ApiRequest.this).makeCredentialRequestId(ApiRequest.this.getMethod());
                            SDKApiClient.getInstance().performRequest(ApiRequest.this);
                        }
                    }
                    break;
                    // Same handling as 401, except that the addRetryRequest flag evaluates to true
                    // because the status code here is 412.
                    case StatusCode.ERROR_NO_RENEWSESSION: {//412
                        bNeedDestory = false;

                        if (LoginLibrary.getInstance().isUserSignedIn()) {
                            //重复登录，挤下线
                            LoginLibrary.getInstance().saveSignInResponseData(null);

                            SignedOutEvent signedOutEvent = new SignedOutEvent(true);
                            SDKEventBus.getDefault().post(signedOutEvent);

                            ToastUtil.showToast(R.string.llloginsdk_anotherplace_logined);
                        } else {
                            try {
                                String oldSessionId = getHeaders().get("sessionId");
                                String curSessionId = LoginLibrary.getInstance().getSessionId();
                                if (TextUtils.isEmpty(oldSessionId)) {//会话过期
                                    SDKApiClient.getInstance().addRetryRequest(ApiRequest.this, result.statusCode,
                                            StatusCode.ERROR_NO_RENEWSESSION == result.statusCode);
                                } else if (!oldSessionId.equalsIgnoreCase(curSessionId)) {//切换用户
                                    if (!TextUtils.isEmpty(curSessionId)) {
                                        addHeader("sessionId", curSessionId);
                                        SDKApiClient.getInstance().performRequest(ApiRequest.this);
                                    } else {
                                        if (getCallback() != null) {
                                            getCallback().onApiStatusCode(result.statusCode, headers, null);
                                        } else {
                                            DebugLog.w("Null in " + ApiRequest.this + ".");
                                        }
                                    }
                                } else {//普通未登录
                                    if (getCallback() != null) {
                                        getCallback().onApiStatusCode(result.statusCode, headers, null);
                                    } else {
                                        DebugLog.w("Null in " + ApiRequest.this + ".");
                                    }
                                }
                            } catch (AuthFailureError authFailureError) {
                                authFailureError.printStackTrace();
                            }
                        }
                    }
                    break;
                    // Every other failure code reaches the caller through onApiStatusCode along
                    // with the server's message, and the request is released afterwards.
                    default: {
                        DebugLog.w("apiCode = " + result.statusCode);
                        DebugLog.w(message);

                        bNeedDestory = true;
                        if (callback != null) {
                            callback.onApiStatusCode(result.statusCode, headers, message);
                        } else {
                            DebugLog.w("Null in " + callback + ".");
                        }
                    }
                    break;
                }
            }
        }

        // Only successful sign-in and sign-out replies change the stored session: sign-in saves
        // the id together with the login mobile, unless the id is empty; sign-out clears both. The
        // log prints "***" so the id never appears in logs.
        private void saveSessionIdIfNecessary(ResponseModel result) {
            if (SignInResponse.class.isInstance(result)) {
                if (result.success) {
                    String sessionId = ((SignInResponse) result).data.getSessionId();
                    DebugLog.d("sessionId = " + (TextUtils.isEmpty(sessionId) ? "empty" : "***"));
                    if (!TextUtils.isEmpty(sessionId)) {
                        LoginLibrary.getInstance().saveSessionId(sessionId, ((SignInResponse) result).data.getUserLoginMobile());
                    }
                }
            } else if (SignOutResponse.class.isInstance(result)) {
                if (result.success) {
                    LoginLibrary.getInstance().saveSessionId(null, null);
                }
            }
        }

        // A StatusCode header overrides the code parsed from the body; a non-numeric value makes
        // Integer.valueOf throw out of the listener. A RequestId header is stored on LoginLibrary
        // so the id of the latest reply is available when tracing a failed call.
        private void disposeHeader(ResponseModel result, Map<String, String> headers) {
            if (headers == null || headers.isEmpty()) {
                return;
            }
            if (headers.containsKey("StatusCode")) {
                result.statusCode = Integer.valueOf(headers.get("StatusCode"));
            }
            if (headers.containsKey("RequestId")) {//记录每次请求的一个唯一Id，这样在请求失败的时候可以更好的去排查问题
                LoginLibrary.getInstance().lRequestId = Long.valueOf(headers.get("RequestId"));
            }
        }
    };
}
