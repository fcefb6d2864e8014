/*
 * An event carrying a single refresh flag that is fixed when the object is built.
 */
package com.renladex.bike.event;

public class RefreshRideAreaEvent {
    public final boolean refresh;

    public RefreshRideAreaEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
