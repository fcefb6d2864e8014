/*
 * Lazily created singleton that uses double-checked locking; because the field is volatile,
 * threads that skip the lock see only a fully built instance.
 */
package com.bratarel.loginlib.event;

import de.greenrobot.event.EventBus;

/** The login library's own event bus, separate from EventBus.getDefault(). */
public class SDKEventBus extends EventBus {
    private static volatile SDKEventBus defaultInstance;

    public static SDKEventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (SDKEventBus.class) {
                if (defaultInstance == null) defaultInstance = new SDKEventBus();
            }
        }
        return defaultInstance;
    }
}
