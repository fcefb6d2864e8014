/*
 * Looks up a process name by reading the kernel's `/proc/<pid>/cmdline` file; it returns null if
 * the read fails.
 */
package com.renladex.bike.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessUtil {
    /**
     * Returns the first line of `cmdline`, trimmed. `trim()` removes characters up to U+0020, so
     * trailing NUL padding is stripped too.
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

}
