package com.renladex.bike.rx;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Once-a-second second counters.
 */
public class TimerObservable {

    /**
     * Counts down: emits seconds, seconds - 1, ... 0, one per second starting now, then completes.
     * A count of 0 or less emits 0 once.
     */
    public static Observable<Integer> createReverseSecObservable(double seconds) {
        final int total = Math.max(0, (int) seconds);
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(total + 1)
                .map(tick -> total - tick.intValue());
    }

    /**
     * Counts up: emits the whole seconds elapsed since startMillis (epoch milliseconds), one per
     * second starting now, until unsubscribed.
     */
    public static Observable<Integer> createSurplusSecObservable(long startMillis) {
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .map(tick -> (int) ((System.currentTimeMillis() - startMillis) / 1000));
    }
}
