/*
 * Builds a single Volley request queue backed by an OkHttp stack and exposes one method per
 * membership API call, each wrapping its arguments in an ApiRequest and queueing it. Base URLs are
 * read once from system properties at class load. Session recovery goes through addRetryRequest:
 * requests that failed with 401 or 402 are collected in a shared list. The first entry in that
 * list starts an anonymous sign-in or a renewal. When that call finishes, every collected request
 * is resent with the new sessionId header or given the outcome through its own callback, and the
 * list is cleared.
 */
package com.bratarel.loginlib.api;

import android.support.annotation.Nullable;

import com.renladex.bike.api.okhttp3.OkHttp3Stack;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.api.request.ArticlesRequest;
import com.bratarel.loginlib.api.request.GetProfileRequest;
import com.bratarel.loginlib.api.request.ImageVeriCodesRequest;
import com.bratarel.loginlib.api.request.MemberCredentialsRequest;
import com.bratarel.loginlib.api.request.PasswordRecoveriesRequest;
import com.bratarel.loginlib.api.request.PasswordRequest;
import com.bratarel.loginlib.api.request.PutProfileRequest;
import com.bratarel.loginlib.api.request.RegisterRequest;
import com.bratarel.loginlib.api.request.SignInRequest;
import com.bratarel.loginlib.api.request.SignOutRequest;
import com.bratarel.loginlib.api.request.ValidateVeriCodesRequest;
import com.bratarel.loginlib.api.request.VeriCodesRequest;
import com.bratarel.loginlib.event.RenewEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.model.response.GetProfileResponse;
import com.bratarel.loginlib.model.response.ImageVeriCodesResponse;
import com.bratarel.loginlib.model.response.MemberCredentialsResponse;
import com.bratarel.loginlib.model.response.PasswordRecoveriesResponse;
import com.bratarel.loginlib.model.response.PasswordResponse;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.ValidateVeriCodesResponse;
import com.bratarel.loginlib.model.response.VeriCodesResponse;
import com.bratarel.loginlib.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SDKApiClient {

    private static final boolean isSSLVerify = false;
    public static final boolean isTestUrl = false;
    /**
     * Both base URLs are fixed at class initialization; setting the system properties afterwards
     * has no effect, and without them the built-in defaults are used.
     */
    public static final String BASE_URL;
    public static final String BASE_SYSTEM_URL;

    static {
        BASE_SYSTEM_URL = System.getProperty("infrastructure.api.url", "https://api-infrastructures.service.example");
        BASE_URL = System.getProperty("membership.api.url", "https://api-membership.service.example");
    }

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * client to other threads.
     */
    private static volatile SDKApiClient mApiClient = null;
    private RequestQueue mRequestQueue;
    /**
     * The list's size doubles as the "call in flight" signal: an entry added to an empty list
     * starts the sign-in or renewal, and later entries only wait until a callback drains and
     * clears the list.
     */
    private List<ApiRequest> pendingRetries = new ArrayList<>();

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a queue.
     */
    public static SDKApiClient getInstance() {
        if (mApiClient == null) {
            synchronized (SDKApiClient.class) {
                if (mApiClient == null) {
                    mApiClient = new SDKApiClient();
                }
            }
        }
        return mApiClient;
    }

    /**
     * Plain concatenation, e.g. ApiConstants.PROFILE gives BASE_URL + "/Me/Profile"; the argument
     * is expected to start with a slash.
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    public static String getBaseSystemUrl(String relativeUrl) {
        return BASE_SYSTEM_URL + relativeUrl;
    }

    /**
     * URLs
     */

    public static final class ApiConstants {

        public static final String MEMBERS = "/Members";
        public static final String SIGNED_IN = "/Members/SignedIn";
        public static final String SIGNED_OUT = "/Me/SignedOut";
        public static final String MEMBER_CREDENTIALS = "/MemberCredentials";
        public static final String PASSWORD_RECOVERIES = "/PasswordRecoveries";
        public static final String VERI_CODES = "/VeriCodes";
        public static final String GRAPHIC_VERICODES = "/VeriCodes/Graphic";
        public static final String PASSWORD = "/Me/Password";
        public static final String PROFILE = "/Me/Profile";
        public static final String ARTICLES = "/Articles";
    }

    /**
     * Needs LoginLibrary to already hold an application context, because the queue is created on
     * first getInstance call.
     */
    private SDKApiClient() {
        mRequestQueue = Volley.newRequestQueue(LoginLibrary.getInstance().getApplicationContext(), new OkHttp3Stack());
    }

    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }

    public void requestSignIn(String userName, String password, MemberCredentialKind kind, ApiCallback<SignInResponse> callback) {
        ApiRequest<SignInResponse> request = new SignInRequest(userName, password, kind, callback);
        performSecRequestIfNecessary(request);
    }

    /**
     * The callback-only SignInRequest constructor is used for anonymous sign-in, which
     * addRetryRequest also uses to restore a missing session.
     */
    public void requestAnonymousSignIn(ApiCallback<SignInResponse> callback) {
        ApiRequest<SignInResponse> request = new SignInRequest(callback);
        performSecRequestIfNecessary(request);
    }

    public void requestRenew(String renewalToken, ApiCallback<SignInResponse> callback) {
        // Without a session there is nothing to renew, so a null placeholder is queued under 401
        // with bHasLogged false to start an anonymous sign-in; the draining loops skip the null
        // entry.
        if (LoginLibrary.getInstance().getSessionId() == null) {
            // anonymous auth missing
            addRetryRequest(null, 401, false);
        } else {
            // This request is queued rather than sent; on renewal success its URL matches
            // SignInRequest.URL, so its callback receives the renewal response directly.
            ApiRequest<SignInResponse> request = new SignInRequest(renewalToken, callback);
            addRetryRequest(request, 402, LoginLibrary.getInstance().isUserSignedIn());
        }
    }

    /**
     * Sends a renewal immediately, bypassing the retry list; only the 402 path of addRetryRequest
     * calls it.
     */
    private void requestRenewInner(String renewalToken, ApiCallback<SignInResponse> callback) {
        ApiRequest<SignInResponse> request = new SignInRequest(renewalToken, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestSignedOut(SignOutCallback callback) {
        ApiRequest request = new SignOutRequest(callback);
        performSecRequestIfNecessary(request);
    }

    public void requestMemberCredentials(String account, ApiCallback<MemberCredentialsResponse> callback) {
        ApiRequest request = MemberCredentialsRequest.newInstance(account, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestPostMembers(String phone, String password, String veriCode, ApiCallback<SignInResponse> callback) {
        ApiRequest<SignInResponse> request = new RegisterRequest(phone, password, veriCode, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestPostPasswordRecoveries(String phone, String password, String veriCode, ApiCallback<PasswordRecoveriesResponse> callback) {
        ApiRequest request = new PasswordRecoveriesRequest(phone, password, veriCode, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestPostVeriCodes(String phone, VeriCodes veriCodes, ApiCallback<VeriCodesResponse> callback) {
        ApiRequest request = new VeriCodesRequest(phone, veriCodes, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestGetVeriCodes(String phone, boolean isTypeCorrect, MemberVeriCodeBusinessKind businessKind, String veriCode, ApiCallback<ValidateVeriCodesResponse> callback) {
        ApiRequest request = ValidateVeriCodesRequest.newInstance(phone, isTypeCorrect, businessKind, veriCode, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestGetImageVeriCodes(Object tag, String gID, ApiCallback<ImageVeriCodesResponse> callback) {
        ApiRequest request = new ImageVeriCodesRequest(tag, callback, gID);
        performSecRequestIfNecessary(request);
    }

    public void getMockVeriCode(String tempsignature, MemberVeriCodeBusinessKind businessKind, Response.Listener<JSONObject> listener) {
    }

    public void requestChangePassword(String oldPassword, String newPassword, String confirmPassword, ApiCallback<PasswordResponse> callback) {
        ApiRequest request = new PasswordRequest(oldPassword, newPassword, confirmPassword, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestGetProfile(Object tag, ApiCallback<GetProfileResponse> callback) {
        ApiRequest<GetProfileResponse> request = new GetProfileRequest(tag, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestPutProfile(Profile profile, ApiCallback<PutProfileResponse> callback) {
        ApiRequest<PutProfileResponse> request = new PutProfileRequest(profile, callback);
        performSecRequestIfNecessary(request);
    }

    /**
     * Goes to performRequest directly; the result is the same because performSecRequestIfNecessary
     * only forwards there.
     */
    public void requestGetArticles(Object tag, ApiCallback<Articles> callback, String type) {
        ArticlesRequest request = new ArticlesRequest(tag, callback, type);
        performRequest(request);
    }

    /**
     * A null request is ignored; otherwise the request is logged and handed to the Volley queue,
     * which sends it asynchronously and reports through the request's own callback.
     */
    public void performRequest(ApiRequest request) {
        if (request != null) {
            DebugLog.v(request.toString());
            mRequestQueue.add(request);
        }
    }

    /**
     * Forwards to performRequest with no extra step, so every request method above ends in the
     * same queue.
     */
    public void performSecRequestIfNecessary(ApiRequest request) {
        performRequest(request);
    }

    public void performImageRequest(ImageRequest imageRequest) {
        if (imageRequest != null) {
            DebugLog.v(imageRequest.toString());
            mRequestQueue.add(imageRequest);
        }
    }

    /**
     * A null tag is ignored; otherwise Volley cancels all queued requests carrying that tag, e.g.
     * a screen's requests when it closes.
     */
    public void cancelAll(Object tag) {
        if (tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Only 401 and 402 are acted on; any other errorCode does nothing, and the request is neither
     * queued nor sent. bHasLogged is captured by the 401 callback and read when the anonymous
     * sign-in finishes, not when it is called.
     */
    public void addRetryRequest(@Nullable ApiRequest request, int errorCode, boolean bHasLogged) {
        if (errorCode == 401) {
            // Null is accepted so requestRenew can start an anonymous sign-in without a real
            // request to retry.
            pendingRetries.add(request);
            // only the first pending request triggers the anonymous sign-in
            if (pendingRetries.size() == 1) {
                requestAnonymousSignIn(new ApiCallback<SignInResponse>() {
                    @Override
                    public void onSuccess(Map<String, String> headers, SignInResponse response) {
                        // A transport-level success can still carry success false, which is
                        // handled below by giving each waiting request the response's own
                        // statusCode.
                        if (response.success) {
                            SDKEventBus.getDefault().post(new SignedInEvent(response));
                            // For a user who was not signed in, the new anonymous session is
                            // enough, so waiting requests are resent with its sessionId. For a
                            // signed-in user they are not resent and each callback receives the
                            // original 401 instead.
                            if (!bHasLogged) {
                                for (ApiRequest request : pendingRetries) {
                                    if (request != null) {
                                        request.addHeader("sessionId", response.data.getSessionId());
                                        SDKApiClient.getInstance().performRequest(request);
                                    }
                                }
                            } else {
                                for (ApiRequest request : pendingRetries) {
                                    if (request != null) {
                                        if (request.getCallback() != null) {
                                            request.getCallback().onApiStatusCode(errorCode, headers, null);
                                        } else {
                                            DebugLog.w("Null in " + request + ".");
                                        }
                                    }
                                }
                            }
                        } else {
                            int code = response.statusCode;
                            for (ApiRequest request : pendingRetries) {
                                if (request != null) {
                                    if (request.getCallback() != null) {
                                        request.getCallback().onApiStatusCode(code, headers, null);
                                    } else {
                                        DebugLog.w("Null in " + request + ".");
                                    }
                                }
                            }
                        }
                        // Clearing after draining lets the next 401 start a fresh anonymous
                        // sign-in.
                        pendingRetries.clear();
                    }

                    @Override
                    public void onApiStatusCode(int code, Map<String, String> headers, String body) {
                        // The sign-in failed with a status code, so every waiting request receives
                        // that code; the body is passed as null.
                        for (ApiRequest request : pendingRetries) {
                            if (request != null) {
                                if (request.getCallback() != null) {
                                    request.getCallback().onApiStatusCode(code, headers, null);
                                } else {
                                    DebugLog.w("Null in " + request + ".");
                                }
                            }
                        }
                        pendingRetries.clear();
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String body) {
                        // Entries that are null or have no callback are only logged, so
                        // placeholders from requestRenew are skipped here as well.
                        for (ApiRequest request : pendingRetries) {
                            if (request != null && request.getCallback() != null) {
                                request.getCallback().onFailure(statusCode, headers, throwable, body);
                            } else {
                                DebugLog.w("Null in " + request + ".");
                            }
                        }
                        pendingRetries.clear();
                    }
                });
            }
        } else if (errorCode == 402) {
            // The list is shared with the 401 path, so the loops below skip null entries that it
            // may hold.
            pendingRetries.add(request);
            // only the first pending request triggers the renewal
            if (pendingRetries.size() == 1) {
                // This runs only when the list was empty before the add; if 401 entries are still
                // waiting, this request joins them and is drained by the anonymous sign-in
                // callback instead. The renewal token sent is the current sessionId.
                requestRenewInner(LoginLibrary.getInstance().getSessionId(), new ApiCallback<SignInResponse>() {
                    @Override
                    public void onSuccess(Map<String, String> headers, SignInResponse response) {
                        SDKEventBus.getDefault().post(new RenewEvent(response));
                        for (ApiRequest request : pendingRetries) {
                            if (request == null) {
                                continue;
                            }
                            // The renewal request that requestRenew queued is recognized by its
                            // URL and given the response directly; sending it again would repeat
                            // the renewal.
                            if (request.getUrl().contains(SignInRequest.URL)) {
                                request.getCallback().onSuccess(headers, response);
                            } else {
                                // Every other waiting request is resent with the renewed sessionId
                                // header.
                                request.addHeader("sessionId", response.data.getSessionId());
                                performRequest(request);
                            }
                        }
                        pendingRetries.clear();
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String responseBody) {
                        // A transport failure of the renewal is passed to every waiting request
                        // unchanged, and the list is then cleared.
                        for (ApiRequest request : pendingRetries) {
                            if (request != null) {
                                request.getCallback().onFailure(statusCode, headers, throwable, responseBody);
                            }
                        }
                        pendingRetries.clear();
                    }

                    @Override
                    public void onApiStatusCode(int code, Map<String, String> headers, String body) {
                        // Unlike the 401 path, the response body is passed through to each waiting
                        // callback.
                        for (ApiRequest request : pendingRetries) {
                            if (request != null) {
                                request.getCallback().onApiStatusCode(code, headers, body);
                            }
                        }
                        pendingRetries.clear();
                    }
                });
            }
        }
    }
}
