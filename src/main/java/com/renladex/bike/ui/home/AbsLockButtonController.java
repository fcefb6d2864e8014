/*
 * Keeps an integer lock-button state and calls the subclass hook only when setState receives a
 * value different from the stored one. The nested annotation lists the allowed constants for lint
 * checks, and it is kept only in source.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class AbsLockButtonController {

    private int mState;

    public final int getState() {
        return mState;
    }

    public final void setState(@State int state) {
        // Setting the current value again does nothing, so the hook never fires twice in a row for
        // one state. The field starts at zero, which is NONE, so setState(NONE) on a fresh
        // controller is also silent.
        if (mState != state) {
            mState = state;
            onLockButtonStateChanged(mState);
        }
    }

    protected abstract void onLockButtonStateChanged(@State int state);

    @IntDef({State.NONE,
            State.UNLOCK_QR,
            State.UNLOCK_BT,
            State.UNLOCK_BOTH,
            State.LOCK_SINGLE,
            State.LOCK_NOT_SINGLE,
            State.LOCKING_SINGLE,
            State.LOCKING_NOT_SINGLE,
            State.LOCK_BOTH,
            State.LOCK_GO_ON})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {

        int NONE = 0;
        int UNLOCK_QR = 1;
        int UNLOCK_BT = 2;
        int UNLOCK_BOTH = 3;
        int LOCK_SINGLE = 4;
        int LOCK_NOT_SINGLE = 5;
        int LOCKING_SINGLE = 6;
        int LOCKING_NOT_SINGLE = 7;

        int LOCK_BOTH = 8;
        int LOCK_GO_ON = 9;
    }
}
