/*
 * Turns failed API calls into user feedback: a toast, a RequestStatusLayout state, or both, chosen
 * by the mode bit flags. handleApiStatusError deals with status codes the server returned, and
 * handleNetworkFailureError deals with transport or HTTP failures. Each handler reads the mode and
 * then calls its matching show…Toast method, the layout, or both. Toast text comes from the server
 * message, from StatusCode, or from string resources.
 */
package com.bratarel.loginlib.api;

import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.renladex.bike.R;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.code.StatusCode;
import com.bratarel.loginlib.ui.widget.RequestStatusLayout;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class ResponseErrorHandler {
    private static final String TAG = "ResponseErrorHandler";

    /**
     * Bit flags that can be combined, e.g. UX_MODE_TOAST | UX_MODE_LAYOUT = 0b0011 enables both
     * branches; a mode of 0 shows nothing.
     */
    public final static int UX_MODE_TOAST = 0b0001;
    public final static int UX_MODE_LAYOUT = 0b0010;

    /**
     * In layout mode a null layout is only logged, so the call still returns normally and any
     * toast branch has already run.
     */
    public static void handleApiStatusError(int code, String message, int mode, @Nullable RequestStatusLayout requestStatusLayout) {
        if ((mode & UX_MODE_TOAST) == UX_MODE_TOAST) {
            showApiStatusToast(code, message);
        }
        if ((mode & UX_MODE_LAYOUT) == UX_MODE_LAYOUT) {
            if (requestStatusLayout == null) {
                Log.w(TAG, "RequestStatusLayout should not be null at mode UX_MODE_LAYOUT.");
            } else {
                // Integer division groups every 5xx code, e.g. 503 / 100 = 5 and 599 / 100 = 5,
                // while 404 gets its own state.
                if (code / 100 == 5) {
                    requestStatusLayout.setState5xx();
                } else if (code == 404) {
                    requestStatusLayout.setState404();
                } else {
                    // For any other code the layout is reset to normal and the error is reported
                    // by toast instead.
                    requestStatusLayout.setStateNormal();
                    showApiStatusToast(code, message);
                }
            }
        }
    }

    /**
     * The message is logged only when it is non-empty; the switch then decides whether a toast
     * appears and where its text comes from.
     */
    public static void showApiStatusToast(int code, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.w(TAG, "[onApiStatusCode] code: " + code + ", message: " + message);
        }

        switch (code) {
            // the server message is shown as is
            case 403:
            case 424:
            case 427:
            case 426: {
                ToastUtil.showToast(message);
                break;
            }
            // no toast for these codes
            case 425:
            case 408:
                break;
            // 400 prefers the server message and falls back to the per-code text when the message
            // is null or empty.
            case 400: {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showToast(message);
                } else {
                    try {
                        ToastUtil.showToast(StatusCode.getErrorMessageByCode(code));
                    } catch (Resources.NotFoundException e) {
                        DebugLog.w(Log.getStackTraceString(e));
                        ToastUtil.showToast(LoginLibrary.getInstance().getApplicationContext().getResources().getString(R.string.llloginsdk_error_code_unknown, code));
                    }
                }
                break;
            }
            // 401 never produces a toast here.
            case 401:
                break;
            // Per-code text from StatusCode is used, and if that lookup throws
            // Resources.NotFoundException the code is shown in the generic unknown-code format
            // instead.
            default: {
                try {
                    ToastUtil.showToast(StatusCode.getErrorMessageByCode(code));
                } catch (Resources.NotFoundException e) {
                    DebugLog.w(Log.getStackTraceString(e));
                    ToastUtil.showToast(LoginLibrary.getInstance().getApplicationContext().getResources().getString(R.string.llloginsdk_error_code_unknown, code));
                }
                break;
            }
        }
    }

    /**
     * Layout selection here uses an explicit list of status codes rather than code / 100.
     */
    public static void handleNetworkFailureError(int statusCode, Throwable throwable, int mode, @Nullable RequestStatusLayout requestStatusLayout) {
        if ((mode & UX_MODE_TOAST) == UX_MODE_TOAST) {
            showNetworkFailureToast(statusCode, throwable);
        }
        if ((mode & UX_MODE_LAYOUT) == UX_MODE_LAYOUT) {
            if (requestStatusLayout == null) {
                Log.w(TAG, "RequestStatusLayout should not be null at mode UX_MODE_LAYOUT.");
            } else {
                // A code missing from this list, e.g. 506 or 0, falls to setStateNetworkFailure
                // rather than the 5xx state.
                switch (statusCode) {
                    // 5xx
                    case 500:
                    case 501:
                    case 502:
                    case 503:
                    case 504:
                    case 505:
                    case 507: {
                        requestStatusLayout.setState5xx();
                        break;
                    }
                    case 404: {
                        requestStatusLayout.setState404();
                        break;
                    }
                    // any other status
                    default: {
                        requestStatusLayout.setStateNetworkFailure();
                        break;
                    }
                }
            }
        }
    }

    /**
     * A positive statusCode wins over the throwable, so a 500 with a timeout exception still shows
     * the HTTP code; at 0 or below, the throwable's type picks the message, checking java.net and
     * Volley equivalents together.
     */
    public static void showNetworkFailureToast(int statusCode, Throwable throwable) {
        if (statusCode > 0) {
            ToastUtil.showToast(LoginLibrary.getInstance().getApplicationContext().getResources().getString(R.string.llloginsdk_toast_http_status_code_format, statusCode));
        } else if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutError) {
            ToastUtil.showToast(R.string.llloginsdk_toast_socket_timeout_exception);
        } else if (throwable instanceof UnknownHostException || throwable instanceof NoConnectionError) {
            ToastUtil.showToast(R.string.llloginsdk_toast_unknown_host_exception);
        } else if (throwable instanceof JSONException || throwable instanceof ParseError) {
            ToastUtil.showToast(R.string.llloginsdk_toast_json_exception);
        } else {
            ToastUtil.showToast(R.string.llloginsdk_toast_request_failure);
        }
    }
}
