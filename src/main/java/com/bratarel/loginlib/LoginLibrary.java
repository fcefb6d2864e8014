/*
 * Holds the process-wide state of a login SDK in a lazily created singleton. Once init has run, it
 * keeps the application context, the credential kind, encrypted preferences and the latest sign-in
 * data, and it launches the sign-in, register and password screens. Network calls go through
 * SDKApiClient, and results reach the app as SDKEventBus events or optional listeners. Most
 * methods call checkInitialized first and throw until init has run. A successful sign-out also
 * starts a new anonymous sign-in.
 */
package com.bratarel.loginlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.crash.SDKUncaughtExceptionHandler;
import com.bratarel.loginlib.event.RenewEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.SignOutResponse;
import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.bratarel.loginlib.util.SDKSharedPreferencesUtil;
import com.securepreferences.SecurePreferences;
import com.squareup.leakcanary.RefWatcher;

import java.util.Map;

/**
 * The InApp Login Library class.
 * The <a href="#init">init(Context)</a> method must be called before all the process.
 */
public class LoginLibrary {

    public static final boolean MOCK_VERI_CODE = false;

    /**
     * The callback listener for the result when `PutProfile` request is done.
     * <p>
     * When the request has succeeded, the {@code responseModel} parameter is a new {@link ResponseModel}.
     * When network request error or API status code error, the {@code responseModel} obj will be null,
     * and a toast error is shown at the same time.
     */
    public interface ResultCallbackListener {
        /**
         * Callback when the result from `PutProfile` request is done(success or failed).
         */
        void onResultCallbackListener(ResponseModel responseModel);
    }


    /**
     * "application_type" meta-data key(str) in AndroidManifest.xml.
     */
    private static final String META_DATA_KEY_APPLICATION_TYPE = "application_type";

    /**
     * Valid "application_type" meta-data value(str).
     */
    private static final String[] VALID_APPLICATION_TYPE_VALUE = {"WiFi", "LiCai", "Life", "LianDou", "Bike"};

    /**
     * Holds the "application_type" meta-data value read during init; after a successful init it is
     * one of VALID_APPLICATION_TYPE_VALUE.
     */
    public String sApplication;
    public long lRequestId;

    private static final String TAG = "LoginLibrary";

    /**
     * It is volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile LoginLibrary instance = null;

    /**
     * Encrypted preferences opened in init under the name "lllogin_sdk_prefs" and handed out by
     * getLoginLibrarySharedPreferences.
     */
    private SecurePreferences mPreferences;

    public static LoginLibrary getInstance() {
        // The check runs again inside the lock, so two threads that both pass the first check
        // still create only one instance.
        if (instance == null) {
            synchronized (LoginLibrary.class) {
                if (instance == null) {
                    instance = new LoginLibrary();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain the object.
     */
    private LoginLibrary() {

    }

    public void init(Context context, MemberCredentialKind memberCredentialKind) {
        // Only the first call has any effect; later calls are ignored, even with a different
        // credential kind. The initialized flag is set before the meta-data check, which may
        // throw.
        if (!initialized) {
            initialized = true;
            // The application context is kept rather than the caller's context, so an Activity
            // passed here is not retained.
            applicationContext = context.getApplicationContext();
            this.memberCredentialKind = memberCredentialKind;
            mPreferences = new SecurePreferences(applicationContext, "", "lllogin_sdk_prefs");
            // Restores the last persisted sign-in data so that the session getters work right
            // after startup.
            signInResponseData = SDKSharedPreferencesUtil.getLatestSignInResponseData();

            loadApplicationTypeMetaData(context);

            // Replaces the process-wide default uncaught exception handler for every thread.
            Thread.setDefaultUncaughtExceptionHandler(new SDKUncaughtExceptionHandler(context));
        }

    }

    private void checkInitialized() {
        if (!initialized) {
            throw new RuntimeException("The init(Context) method must be called before all operations.");
        }
    }

    /**
     * Reads "application_type" from the manifest and fails init when the value is missing or not
     * in the allowed list.
     */
    private void loadApplicationTypeMetaData(Context context) {
        try {

            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data at all leaves metaData null, so getString throws the
            // NullPointerException that is rethrown below with a clearer message; a missing key
            // only yields null.
            sApplication = applicationInfo.metaData.getString(META_DATA_KEY_APPLICATION_TYPE);

        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFound, sApplication stays unset, so the check below then throws unless it
            // already held an allowed value.
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            throw new NullPointerException("\"" + META_DATA_KEY_APPLICATION_TYPE + "\" meta-data must be defined in AndroidManifest.xml");
        }

        // check "application_type" meta-data value
        boolean isValidType = false;
        // The match is exact and case-sensitive: "wifi" or a null value fails, while "WiFi"
        // passes.
        for (String s : VALID_APPLICATION_TYPE_VALUE) {
            if (s.equals(sApplication)) {
                isValidType = true;
                break;
            }
        }
        if (!isValidType) {
            throw new IllegalArgumentException("\"" + META_DATA_KEY_APPLICATION_TYPE + "\"" + " value must be one of the following: " + "\"" + VALID_APPLICATION_TYPE_VALUE[0] + "\", \"" + VALID_APPLICATION_TYPE_VALUE[1] + "\", \"" + VALID_APPLICATION_TYPE_VALUE[2] + "\".\n");
        }
    }

    /**
     * Launch sign in page({@link LoginEntryActivity}).
     */
    public void goSignIn() {
        checkInitialized();
        LoginEntryActivity.launchFrom(applicationContext);
    }

    /**
     * Launch register page({@link LoginEntryActivity}).
     */
    public void goRegister() {
        checkInitialized();
        LoginEntryActivity.launchFrom(applicationContext, true);
    }

    /**
     * Launch login library {@link ChangePasswordActivity}.
     */
    public void goChangePassword() {
        checkInitialized();
        ChangePasswordActivity.launchFrom(applicationContext);
    }

    public void requestAnonymousSignIn() {
        checkInitialized();

        // On success, posts a SignedInEvent carrying the response; network and API-status failures
        // only show a toast.
        SDKApiClient.getInstance().requestAnonymousSignIn(new ApiCallback<SignInResponse>() {

            @Override
            public void onSuccess(Map<String, String> mapHeaders, SignInResponse signInResponse) {
                SDKEventBus.getDefault().post(new SignedInEvent(signInResponse));
            }

            @Override
            public void onFailure(int requestCode, Map<String, String> mapHeaders, Throwable throwable, String str) {
                ResponseErrorHandler.showNetworkFailureToast(requestCode, throwable);
            }

            @Override
            public void onApiStatusCode(int apiStatusCode, Map<String, String> mapHeaders, String msg) {
                ResponseErrorHandler.showApiStatusToast(apiStatusCode, msg);
            }

        });
    }

    /**
     * Request renew.
     */
    public void requestRenew() {
        checkInitialized();

        // Renews the current session id, which is "" when no sign-in data is stored. Success posts
        // a RenewEvent, and both failure paths are dropped silently.
        SDKApiClient.getInstance().requestRenew(getInstance().getSessionId(), new ApiCallback<SignInResponse>() {

            @Override
            public void onSuccess(Map<String, String> map, SignInResponse signInResponse) {
                SDKEventBus.getDefault().post(new RenewEvent(signInResponse));
            }

            @Override
            public void onFailure(int i, Map<String, String> map, Throwable throwable, String s) {
                // Ignore error handle
            }

            @Override
            public void onApiStatusCode(int i, Map<String, String> map, String s) {
                // Ignore error handle
            }
        });
    }

    public void requestSignedOut() {
        // Same as requestSignedOut(SignOutCallback) with no caller callback, so only the library's
        // own sign-out handling runs.
        requestSignedOut(null);
    }

    public void requestSignedOut(SignOutCallback callback) {
        checkInitialized();
        // Wrapping the caller's callback lets the library react to a successful sign-out before
        // the caller hears of it.
        SDKApiClient.getInstance().requestSignedOut(new MySignOutCallback(callback));
    }

    public void requestPutProfile(Profile profile, final ResultCallbackListener callbackListener) {
        checkInitialized();

        // A null profile sends no request and reports an empty ResponseModel, the same value that
        // a successful update gives.
        if (profile == null) {
            if (callbackListener != null) {
                callbackListener.onResultCallbackListener(new ResponseModel());
            }
            return;
        }

        SDKApiClient.getInstance().requestPutProfile(profile, new ApiCallback<PutProfileResponse>() {

            @Override
            public void onSuccess(Map<String, String> requestHeaders, PutProfileResponse o) {
                // Success gives a new, empty ResponseModel. Both failure paths show a toast and
                // then pass null, so callers tell the outcomes apart by checking for null.
                sendCallback(new ResponseModel());
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable responseBody, String error) {
                ResponseErrorHandler.showNetworkFailureToast(statusCode, responseBody);
                sendCallback(null);
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> requestHeaders, String message) {
                ResponseErrorHandler.showApiStatusToast(statusCode, message);
                sendCallback(null);
            }

            void sendCallback(ResponseModel responseModel) {
                if (callbackListener != null) {
                    callbackListener.onResultCallbackListener(responseModel);
                }
            }
        });
    }

    /**
     * Set once by init and never reset; checkInitialized reads it.
     */
    private boolean initialized;

    private Context applicationContext;

    private MemberCredentialKind memberCredentialKind;

    /**
     * It is volatile so that sign-in data saved on one thread is seen by the getters on other
     * threads.
     */
    private volatile SignInResponse.Data signInResponseData;

    /**
     * Only watchObject reads this field, and while it is null watchObject does nothing.
     */
    private RefWatcher refWatcher;

    public MemberCredentialKind getMemberCredentialKind() {
        checkInitialized();
        return memberCredentialKind;
    }

    public void setMemberCredentialKind(MemberCredentialKind memberCredentialKind) {
        // This setter has no init check, so it can be called before init; the first init then
        // overwrites the value.
        this.memberCredentialKind = memberCredentialKind;
    }

    public boolean isMemberCredentialKindMobile() {
        checkInitialized();
        // Calls equals on the constant, so a null kind gives false instead of throwing.
        return MemberCredentialKind.Mobile.equals(memberCredentialKind);
    }

    public boolean isMemberCredentialKindEmail() {
        checkInitialized();
        return MemberCredentialKind.Email.equals(memberCredentialKind);
    }

    public SignInResponse.Data getSignInResponseData() {
        checkInitialized();
        return signInResponseData;
    }

    public String getSessionId() {
        checkInitialized();
        // The session, mobile and email getters return "" instead of null when no sign-in data is
        // stored.
        return signInResponseData != null ? signInResponseData.getSessionId() : "";
    }

    public String getUserLoginMobile() {
        checkInitialized();
        return signInResponseData != null ? signInResponseData.getUserLoginMobile() : "";
    }

    public String getUserLoginEmail() {
        checkInitialized();
        return signInResponseData != null ? signInResponseData.getUserLoginEmail() : "";
    }

    public String getNickName() {
        checkInitialized();
        // Also falls back to "" when the stored data has no profile.
        return (signInResponseData != null && signInResponseData.getProfile() != null) ? signInResponseData.getProfile().nickname : "";
    }

    public boolean isUserSignedIn() {
        checkInitialized();
        // Returns false both before any sign-in and when the stored data says the user is not
        // signed in.
        return signInResponseData != null && signInResponseData.isUserSignedIn();
    }

    public boolean hasSessionId() {
        // An empty session id, including the "" fallback, counts as none; the call goes through
        // getSessionId, so it also needs init.
        return !TextUtils.isEmpty(getSessionId());
    }

    /**
     * No-op; use {@link #saveSignInResponseData(SignInResponse.Data)}.
     */
    @Deprecated
    public void saveSessionId(String sessionId, String loginMobile) {
    }

    public void saveSignInResponseData(SignInResponse.Data signInResponseData) {
        checkInitialized();
        // Updates the in-memory copy first, then persists it so that the next init restores it
        // through getLatestSignInResponseData.
        this.signInResponseData = signInResponseData;

        SDKSharedPreferencesUtil.saveLatestSignInResponseData(signInResponseData);
    }

    public Context getApplicationContext() {
        checkInitialized();
        return applicationContext;
    }

    public SharedPreferences getLoginLibrarySharedPreferences() {
        checkInitialized();
        return mPreferences;
    }

    public void watchObject(Object watchedReference) {
        // Does nothing while refWatcher is null, and the init check runs only when a watcher
        // exists.
        if (refWatcher != null) {
            checkInitialized();
            refWatcher.watch(watchedReference);
        }
    }

    /**
     * Wraps an optional caller SignOutCallback and forwards each result to it, when present, after
     * the library's own work.
     */
    private class MySignOutCallback extends SignOutCallback {

        private SignOutCallback mCallback;

        public MySignOutCallback(SignOutCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void onSignOutSuccess(Map<String, String> headers, SignOutResponse signOutResponse) {
            // The order is: SignedOutEvent first, then a new anonymous sign-in request, then the
            // caller's callback.
            SDKEventBus.getDefault().post(new SignedOutEvent());

            requestAnonymousSignIn();
            if (mCallback != null) {
                mCallback.onSignOutSuccess(headers, signOutResponse);
            }
        }

        @Override
        public void onSignOutFailure(int statusCode, String msg) {
            // Failures are only forwarded; the library posts no event and keeps its stored sign-in
            // data.
            if (mCallback != null) {
                mCallback.onSignOutFailure(statusCode, msg);
            }
        }

        @Override
        public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorMsg) {
            if (mCallback != null) {
                mCallback.onFailure(statusCode, headers, throwable, errorMsg);
            }
        }

    }
}
