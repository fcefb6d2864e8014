/*
 * Resolves the app's distribution channel name and falls back to a fixed default when none is
 * found. getChannel reads it through the Walle channel reader. The deprecated
 * getChannelFromMetaInf scans the installed package archive for a marker entry, and
 * getChannelFromManifest reads a manifest meta-data value through DeviceUtil.
 */
package com.bratarel.loginlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meituan.android.walle.WalleChannelReader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {

    /**
     * Returned by getChannel and getChannelFromMetaInf when the package carries no channel.
     */
    private static final String DEFAULT_CHANNEL = "LinkFrog.Android";

    public static String getChannel(Context context) {
        return WalleChannelReader.getChannel(context.getApplicationContext(), DEFAULT_CHANNEL);
    }

    /**
     * get channel information from META-INF/CHANNEL_** file
     *
     * @deprecated
     */
    @Deprecated
    public static String getChannelFromMetaInf(Context context) {
        // Starts empty so that, when no entry matches or the archive cannot be opened, the split
        // below yields one element and the default is returned.
        String channel = "";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Only the first matching entry is used, and the scan stops there.
                if (entryName.startsWith("META-INF/CHANNEL_")) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        // Keeps everything after the first underscore, so "META-INF/CHANNEL_abc_v2" splits into
        // three parts and returns "abc_v2"; a bare "META-INF/CHANNEL_" splits into one part
        // because trailing empty strings are dropped, so the default is returned.
        String[] split = channel.split("_");
        if (split != null && split.length >= 2) {
            return channel.substring(split[0].length() + 1);
        }

        return DEFAULT_CHANNEL;
    }

    /**
     * get channel from android manifest meta data with key UMENG_CHANNEL
     *
     * @deprecated
     */
    @Deprecated
    public static String getChannelFromManifest() {
        return DeviceUtil.getStringFromMetaData("UMENG_CHANNEL");
    }
}
