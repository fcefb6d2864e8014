package com.bratarel.loginlib.event;

/** Posted after sign-out; kickedOut is true when another device signed in to the account. */
public class SignedOutEvent {
    public final boolean kickedOut;

    public SignedOutEvent() {
        this(false);
    }

    public SignedOutEvent(boolean kickedOut) {
        this.kickedOut = kickedOut;
    }
}
