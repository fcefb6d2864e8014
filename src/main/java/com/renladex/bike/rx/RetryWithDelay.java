/*
 * Counts retries in a field that is never reset, so one instance serves one retryWhen chain. If it
 * is shared, the count continues from where it stopped.
 */
package com.renladex.bike.rx;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * For retryWhen: resubscribes after delayMillis, up to maxRetries times, then passes the last error
 * on.
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private final int maxRetries;
    private final long delayMillis;
    private int retryCount;

    public RetryWithDelay(int maxRetries, long delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override public Observable<?> call(Observable<? extends Throwable> errors) {
        // With maxRetries 2, errors one and two each wait and then resubscribe. The third error
        // brings the count to 3 and is passed on.
        return errors.flatMap(throwable -> ++retryCount <= maxRetries
                ? Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                : Observable.<Long>error(throwable));
    }
}
