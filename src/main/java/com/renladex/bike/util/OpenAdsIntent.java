/*
 * Routes an ad or jump description to the screen it names. The `openIntent` overloads fill in
 * defaults and reach the five-argument form, which first checks the kind. It then sends the user
 * to sign in when the data requires a signed-in user. Otherwise it opens a web page for links or
 * hands the target string to `openInternalIntent`. Each per-target helper builds an `Intent` and
 * passes it to `startActivity`, which attaches the back-press and notification extras and starts
 * the activity from whatever context was given.
 */
package com.renladex.bike.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.event.RefreshRideAreaEvent;
import com.renladex.bike.model.common.InternalTargetParameters;
import com.renladex.bike.model.common.JumpKindData;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.BatteryChargingForMobileActivity;
import com.renladex.bike.ui.BuySeasonTicksActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.user.CreditAuthorizedActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class OpenAdsIntent {
    private static final String TAG = "OpenAdsIntent";

    /**
     * Kinds are matched with case-sensitive `equals`. `Image` and `Text` match neither the link
     * branch nor the internal/message branch, so `openIntent` logs them as unsupported.
     */
    public static final String KIND_INTERNAL = "Internal";
    public static final String KIND_LINK = "Link";
    public static final String KIND_IMAGE = "Image";
    public static final String KIND_TEXT = "Text";
    public static final String KIND_MESSAGE = "Message";

    /**
     * Sentinel for "no notification". `startActivity` only attaches the id when it is greater than
     * zero, so 0 and negative ids are both left off the intent.
     */
    public static final int NOTIFICATION_NO_ID =0;

    public static void openIntent(Context context, Ads ad) {
        openIntent(context, ad, false);
    }

    public static void openIntent(Context context, Ads ad, boolean openMainActivityOnBackPressed) {
        openIntent(context, ad, openMainActivityOnBackPressed, NOTIFICATION_NO_ID);
    }

    /**
     * A null ad is ignored silently; otherwise its `kind` and `data` fields are unpacked into the
     * main overload.
     */
    public static void openIntent(Context context, Ads ad, boolean openMainActivityOnBackPressed, int testNotificationId) {
        if (ad == null) {
            return;
        }

        openIntent(context, ad.kind, ad.data, openMainActivityOnBackPressed, testNotificationId);
    }

    public static void openIntent(Context context, String kind, @NonNull JumpKindData jumpKindData) {
        openIntent(context, kind, jumpKindData, false, NOTIFICATION_NO_ID);
    }

    /**
     * An empty or null kind is logged and nothing opens. When `authorizedOnly` is set and nobody
     * is signed in, only the sign-in flow starts, and this code does not resume the requested
     * destination afterwards.
     */
    public static void openIntent(Context context, String kind, @NonNull JumpKindData jumpKindData, boolean openMainActivityOnBackPressed, int testNotificationId) {
        if (TextUtils.isEmpty(kind)) {
            Log.w(TAG, "no kind defined.");
            return;
        }

        if (jumpKindData.authorizedOnly && !LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            // `kind` is known to be non-null here because of the `isEmpty` check, so calling
            // `equals` on it cannot throw.
            if (kind.equals(KIND_LINK)) {
                String processedUrl = jumpKindData.getProcessedUrl();
                Intent intent = WebViewActivity.launchFromIntent(context, WebViewIntentExtras.newInstance(processedUrl, jumpKindData.header, false, jumpKindData.title));
                startActivity(context, intent, openMainActivityOnBackPressed, testNotificationId);
            } else if (kind.equals(KIND_INTERNAL) || kind.equals(KIND_MESSAGE)) {
                openInternalIntent(context, jumpKindData.target, jumpKindData.parameters, openMainActivityOnBackPressed);
            } else {
                Log.w(TAG, "unsupported kind \"" + kind + "\".");
            }
        }
    }

    public static void openInternalIntent(Context context, String target, @NonNull InternalTargetParameters parameters) {
        OpenAdsIntent.openInternalIntent(context, target, parameters, false, NOTIFICATION_NO_ID);
    }

    private static void openInternalIntent(Context context, String target, @NonNull InternalTargetParameters parameters, boolean openMainActivityOnBackPressed) {
        OpenAdsIntent.openInternalIntent(context, target, parameters, openMainActivityOnBackPressed, NOTIFICATION_NO_ID);
    }

    /**
     * The `isEmpty` check must come before the `switch`, because switching on a null `String`
     * throws a `NullPointerException`. Targets match case-sensitively, and unknown targets are
     * only logged.
     */
    private static void openInternalIntent(Context context, String target, @NonNull InternalTargetParameters parameters, boolean openMainActivityOnBackPressed, int testNotificationId) {
        if (TextUtils.isEmpty(target)) {
            Log.w(TAG, "no target defined.");
        } else {
            switch (target) {
                case "BikeChargingGuide":
                    ToastUtil.showToast(R.string.debug_toast_still_developing);
                    break;
                case "PhoneChargingGuide":
                    openPhoneChargingGuide(context, openMainActivityOnBackPressed);
                    break;
                case "LiandouTopUp":
                    openLiandouRecharge(context, openMainActivityOnBackPressed);
                    break;
                case "Invitation":
                    openInvitation(context, openMainActivityOnBackPressed);
                    break;

                // `Home` and `Me` share one branch that launches `MainActivity` directly. It does
                // not go through `startActivity`, so the back-press flag is not applied.
                case "Home":
                case "Me":
                    MainActivity.launchFrom(context);
                    break;
                case "UserFAQ":
                    openUserGuide(context, openMainActivityOnBackPressed);
                    break;
                case "XiaoLeiFeng":
                    openXiaoLeiFeng(context, openMainActivityOnBackPressed);
                    break;
                case "SeasonTickets":
                    openSeasonTickets(context,openMainActivityOnBackPressed);
                    break;
                case "JDCreditAuthorization":
                    openJDCreditAuthoriz(context);
                    Log.w(TAG, "unsupported target \"" + target + "\".");
                    break;
                case "ShowRidingArea":
                    showRidingArea();
                    break;
                default:
                    Log.w(TAG, "unsupported target \"" + target + "\".");
                    break;
            }
        }
    }

    private static void openPhoneChargingGuide(Context context, boolean openMainActivityOnBackPressed) {
        Intent intent = new Intent(context, BatteryChargingForMobileActivity.class);
        startActivity(context, intent, openMainActivityOnBackPressed);
    }

    /**
     * Requires sign-in on its own, even when the jump data did not set `authorizedOnly`. A
     * signed-out user gets the sign-in flow instead of the recharge screen.
     */
    private static void openLiandouRecharge(Context context, boolean openMainActivityOnBackPressed) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            Intent intent = new Intent(context, LiandouRechargeActivity.class);
            startActivity(context,intent,openMainActivityOnBackPressed);
        }
    }

    /**
     * After the sign-in check, a signed-in user only sees the still-developing toast; no screen is
     * opened.
     */
    private static void openInvitation(Context context, boolean openMainActivityOnBackPressed) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            ToastUtil.showToast(R.string.debug_toast_still_developing);
        }
    }

    private static void openUserGuide(Context context, boolean openMainActivityOnBackPressed) {
        Intent intent = new Intent(context, UserGuideActivity.class);
        startActivity(context, intent, openMainActivityOnBackPressed);
    }

    /**
     * Same pattern as `openInvitation`: a signed-out user is sent to sign in, and a signed-in user
     * only gets a toast.
     */
    private static void openXiaoLeiFeng(Context context, boolean openMainActivityOnBackPressed) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            ToastUtil.showToast(R.string.debug_toast_still_developing);
        }
    }

    /**
     * Launches through the activity's companion `launchFrom`, so no extras or `NEW_TASK` flag from
     * `startActivity` are added here.
     */
    private static void openJDCreditAuthoriz(Context context) {
        CreditAuthorizedActivity.Companion.launchFrom(context);
    }

    private static void openSeasonTickets(Context context, boolean openMainActivityOnBackPressed) {
        Intent intent = new Intent(context, BuySeasonTicksActivity.class);
        startActivity(context, intent, openMainActivityOnBackPressed);
    }

    /**
     * Posts the refresh event only when the foreground activity is `MainActivity`; from any other
     * screen, or with no top activity, nothing happens. The `instanceof` test is already false for
     * null.
     */
    private static void showRidingArea() {
        Activity topActivity = MainApplication.getApplication().getTopActivity();
        if (topActivity != null && topActivity instanceof MainActivity) {
            EventBus.getDefault().post(new RefreshRideAreaEvent(true));
        }
    }

    private static void startActivity(Context context, Intent intent, boolean openMainActivityOnBackPressed) {
        startActivity(context, intent, openMainActivityOnBackPressed, NOTIFICATION_NO_ID);
    }

    /**
     * A null intent or context makes this return silently. The back-press extra is written only
     * when true, and the notification id only when positive, so both are absent in the default
     * case.
     */
    private static void startActivity(Context context, Intent intent, boolean openMainActivityOnBackPressed, int testNotificationId) {
        if (intent == null || context == null) {
            return;
        }

        if (openMainActivityOnBackPressed) {
            intent.putExtra("start_main_on_back_pressed", openMainActivityOnBackPressed);
        }

        if (testNotificationId > 0) {
            intent.putExtra("notification_id", testNotificationId);
        }

        // Starting an activity from a non-`Activity` context, such as the application context,
        // needs `FLAG_ACTIVITY_NEW_TASK` on Android; an `Activity` context starts it in its own
        // task without the flag.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
