/*
 * An event carrying a failure message string that is fixed at construction.
 */
package com.renladex.bike.event;

public class DownloadApkFailedEvent {
    public final String message;

    public DownloadApkFailedEvent(String message) {
        this.message = message;
    }
}
