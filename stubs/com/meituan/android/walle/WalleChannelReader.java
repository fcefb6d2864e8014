// Stand-in for the Walle channel reader (com.meituan.android.walle), which reads the channel written
// into a signed APK's signing block. No such APK exists here, so the default channel is returned.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
