/*
 * Binds the device's push registration id to the logged-in member as a JPush alias. The receiver
 * passes each registration id through startNotificationId to this IntentService. The service's
 * worker thread caches the id and, when it has changed, schedules bindAlias. bindAlias runs five
 * seconds later on the main thread. It either resumes push and sets the alias, retrying on
 * timeout, or stops push and broadcasts the clean-notifications action when no member is logged
 * in. The cached id and the retry counter are static, so every caller shares them.
 */
package com.renladex.bike.jpush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.renladex.bike.MainApplication;

import java.util.Set;

public class SendNotificationIdService extends IntentService {
    private static final String EXTRA_NOTIFICATION_ID = "com.renladex.bike.Notification_ID";
    private static final int JPUSH_ERROR_TIMEOUT = 6002;
    private static final int MAX_RETRY_TIMES = 3;
    /**
     * Bound to the main looper so the delayed task still runs after the IntentService worker
     * thread stops.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static String sLatestNotificationID;

    /**
     * Counts timeout retries across calls; only a successful alias set resets it to 0.
     */
    public static int sTryTime = 0;

    public static String getsLatestNotificationID() {
        if (sLatestNotificationID == null) {
            // Falls back to the id stored by the SDK when no registration broadcast has been
            // cached yet.
            sLatestNotificationID =
                JPushInterface.getRegistrationID(MainApplication.getApplication());
        }

        return sLatestNotificationID;
    }

    //Set the alias for this device in JPush.
    public static void bindAlias() {
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {
                String notification_id = getsLatestNotificationID();
                if ((notification_id != null) && (MainApplication.getApplication().getMemberId() != null)) {
                    resumeJPush();
                    // Set alias of JPush for notification; retry on timeout.
                    JPushInterface.setAlias(MainApplication.getApplication(),
                        MainApplication.getApplication().getMemberId(), new TagAliasCallback() {
                            @Override public void gotResult(int responseCode, String alias, Set<String> tags) {
                                if (responseCode == 0) {
                                    sTryTime = 0;
                                } else {
                                    stopJPush();
                                    // Only timeout code 6002 retries, at most three times:
                                    // sTryTime goes 0, 1, 2, 3, and each retry waits another five
                                    // seconds. Push stays stopped until a retry reaches
                                    // resumeJPush.
                                    if (((JPUSH_ERROR_TIMEOUT == responseCode) && (sTryTime < MAX_RETRY_TIMES))) {
                                        sTryTime = sTryTime + 1;
                                        SendNotificationIdService.bindAlias();
                                    }
                                }
                            }
                        });
                } else if (MainApplication.getApplication().getMemberId() == null) {
                    //用户已退出登录
                    try {
                        Intent intent =
                            new Intent(JPushReceiver.ACTION_CLEAN_NOTIFICATIONS);
                        MainApplication.getApplication().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopJPush();
                } else {
                    // Reached when a member is logged in but no registration id is known yet.
                    stopJPush();
                }
            }
        }, 5 * 1000);
    }

    private static void stopJPush() {
        JPushInterface.stopPush(MainApplication.getApplication());
    }

    private static void resumeJPush() {
        JPushInterface.resumePush(MainApplication.getApplication());
    }

    public static void startNotificationId(Context context, String notification_id) {
        Intent intent = new Intent(context, SendNotificationIdService.class);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notification_id);
        context.startService(intent);
    }

    public SendNotificationIdService() {
        super("SendNotificationIdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String notificaiton_id = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
            handleSendNotification(notificaiton_id);
        }
    }

    /**
     * Rebinds when an id different from the cached one arrives, the first id included.
     */
    private void handleSendNotification(String notification_id) {
        // A null id is ignored, and the cache keeps its previous value.
        if (notification_id != null && !notification_id.equals(
            sLatestNotificationID)) {
            sLatestNotificationID = notification_id;
            bindAlias();
        }
    }
}
