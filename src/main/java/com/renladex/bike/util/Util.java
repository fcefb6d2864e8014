package com.renladex.bike.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renladex.bike.settings.AppSettings;

public class Util {

    /** Opens the dialler on the service number from the app settings; nothing when there is none. */
    public static void callServiceTel(Context context) {
        callServiceTel(context, AppSettings.getInstance().getAppSettings().tel);
    }

    public static void callServiceTel(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) return;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
