/*
 * Receives JPush broadcasts and a local clean-notifications broadcast, and picks a branch by the
 * action string. A registration id is handed to SendNotificationIdService for alias binding.
 * Custom messages and received notifications carry an extra JSON payload. processOrderPush parses
 * it with the shared Gson into OrderPush, then posts order events on EventBus, starts or stops
 * track upload, or flags a zero-speed ride on the application. Tapping a notification brings the
 * app forward only when isSpeedZeroOrder matches its payload. The clean action, sent by
 * SendNotificationIdService when no member is logged in, cancels the order notification.
 */
package com.renladex.bike.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

public class JPushReceiver extends BroadcastReceiver {

  public static final String ACTION_CLEAN_NOTIFICATIONS =
      "com.renladex.bike.CLEAN_NOTIFICATIONS";
  /**
   * Fixed id under which showNotification posts and clearNotification cancels, so a newer
   * notification replaces the older one instead of stacking.
   */
  private static final int NOTIFICATION_ID_ORDER = 1;
  private final Gson gson = new Gson();

  /**
   * Null on a fresh instance until the clean branch or showNotification fetches it;
   * clearNotification does nothing while it is null.
   */
  private NotificationManager mNotificationManager;

  @Override public void onReceive(Context context, Intent intent) {
    Bundle bundle = intent.getExtras();
    DebugLog.d("[JPush] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

    // Each branch calls equals on a constant with the action as the argument, so a null action
    // falls through to the final log branch.
    if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
      String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
      DebugLog.d("[JPush] 接收Registration Id : " + regId);
      //注册成功, 发送极光推送id
      SendNotificationIdService.startNotificationId(context, regId);
    } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
      DebugLog.d("[JPush] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
      DebugLog.d(
          "[JPush] 接收到推送下来的自定义消息的ID: " + bundle.getString("cn.jpush.android.MSG_ID"));
      String customJson = bundle.getString("cn.jpush.android.EXTRA");
      DebugLog.d("[JPush] 自定义JSON: " + customJson);

      // Custom messages and displayed notifications go through the same handler, so a payload has
      // the same effect whichever way it is delivered.
      processOrderPush(customJson);
    } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
      DebugLog.d("[JPush] 接收到推送下来的通知");
      int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
      String customJson = bundle.getString("cn.jpush.android.EXTRA");
      DebugLog.d("[JPush] 接收到推送下来的通知的ID: " + notificationId);
      DebugLog.d("[JPush] 自定义JSON: " + customJson);

      processOrderPush(customJson);
    } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
      DebugLog.d("[JPush] 用户点击打开了通知");
      int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
      String customJson = bundle.getString("cn.jpush.android.EXTRA");

      DebugLog.d("[JPush] 用户点击通知的ID: " + notificationId);
      DebugLog.d("[JPush] 用户点击的JSON: " + customJson);

      // Only a zero-speed event payload opens the app; order updates and unparsable extras leave
      // the app where it is.
      boolean shouldOpenApp = isSpeedZeroOrder(customJson);
      DebugLog.i("shouldOpenApp: " + shouldOpenApp);
      if (shouldOpenApp) {
        MainApplication.getApplication().bringAppToForeground();
      }
    } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
      DebugLog.d("[JPush] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
    } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
      boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
      DebugLog.d("[JPush] " + intent.getAction() + " connected state change to " + connected);
    } else if (ACTION_CLEAN_NOTIFICATIONS.equals(intent.getAction())) {
      DebugLog.d("[JPush] 用户退出登录,关闭所有通知");
      // Each broadcast gets a new receiver instance, so the manager is fetched here.
      mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      clearNotification();
    } else {
      DebugLog.d("[JPush]  Unhandled intent - " + intent.getAction());
    }
  }

  // 打印所有的 intent extra 数据
  private static String printBundle(Bundle bundle) {
    StringBuilder sb = new StringBuilder();
    // A missing extras bundle logs as an empty string.
    if (bundle == null) return "";
    // The two non-string extras are read with their typed getters, because Bundle.getString
    // returns null for a value of another type and would hide the real id or connection flag in
    // the log.
    for (String key : bundle.keySet()) {
      if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
        sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
      } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
        sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
      } else {
        sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
      }
    }
    return sb.toString();
  }

  private void processCustomMessage(Context context, Bundle bundle) {
  }

  private void processOrderPush(String extraJson) {
    try {
      // Gson returns null for a null string, so a missing extra leads to a NullPointerException on
      // the next line, which the catch below swallows just as it does malformed JSON.
      OrderPush orderPush = gson.fromJson(extraJson, OrderPush.class);
      // kind must be exactly "Order", while "Event" below matches in any case; for example,
      // "event" also passes.
      if ("Order".equals(orderPush.kind)) {
        EventBus.getDefault().post(new OrderPushEvent(orderPush.data));

        // Track upload follows the lock state: a locked bike stops it, and any other order update
        // starts it for the bike id, with 0L given as the fallback argument for parsing.
        if (orderPush.data.bikeLocked) {
          //stop uploading track
          AMapLocationService.stopUploadTrack(MainApplication.getApplication());
        } else {
          //start uploading track
          AMapLocationService.startUploadTrack(MainApplication.getApplication(),
              NumericUtil.parseLongFromString(orderPush.data.bikeId, 0L));
        }
      } else if ("Event".equalsIgnoreCase(orderPush.kind)) {
        if ("RidingSpeedZero".equalsIgnoreCase(orderPush.data.eventCode)) {

          // Prefers id and falls back to orderId when id is null or empty; for example, id "" with
          // orderId "42" saves "42".
          String orderId =
              TextUtils.isEmpty(orderPush.data.id) ? orderPush.data.orderId : orderPush.data.id;
          SharedPreferencesUtil.saveRideSpeedZeroOrder(MainApplication.getApplication(), orderId);

          // The flag is kept on the application, so it outlives this receiver instance, which is
          // discarded after onReceive.
          MainApplication.getApplication().setHasSpeedZeroOrder(true);
          //inform the front end to update order state
          MainApplication.getApplication().checkOrderState();
        }
      }
    } catch (Exception e) {
      //ignore json resolving error
    }
  }

  private boolean isSpeedZeroOrder(String extraJson) {
    boolean shouldOpenApp = false;
    try {
      OrderPush orderPush = gson.fromJson(extraJson, OrderPush.class);
      // Same match as the speed-zero branch of processOrderPush, ignoring case on both kind and
      // event code; any parse failure leaves the result false.
      shouldOpenApp = "Event".equalsIgnoreCase(orderPush.kind)
          && "RidingSpeedZero".equalsIgnoreCase(orderPush.data.eventCode);
    } catch (Exception e) {
      //ignore json resolving error
    }
    return shouldOpenApp;
  }

  private void showNotification(Context context, String title, String content) {
    // Fetched only on first use within this instance.
    if (mNotificationManager == null) {
      mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(context).setSmallIcon(R.drawable.llloginsdk_ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(content);

    mNotificationManager.notify(NOTIFICATION_ID_ORDER, builder.build());
  }

  private void clearNotification() {
    // Only the notification posted under NOTIFICATION_ID_ORDER is cancelled; other notifications
    // stay visible.
    if (mNotificationManager != null) {
      mNotificationManager.cancel(NOTIFICATION_ID_ORDER);
    }
  }
}
