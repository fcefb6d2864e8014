package com.renladex.bike.event;

/**
 * Download progress in percent, 0 to 100.
 */
public class ProgressEvent {
    public final float progress;

    public ProgressEvent(float progress) {
        this.progress = progress;
    }
}
