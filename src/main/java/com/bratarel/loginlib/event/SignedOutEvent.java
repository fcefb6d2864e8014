package com.bratarel.loginlib.event;

/** Posted after sign-out; bPassive is true when another device signed in to the account. */
public class SignedOutEvent {
    public final boolean bPassive;

    public SignedOutEvent() {
        this(false);
    }

    public SignedOutEvent(boolean bPassive) {
        this.bPassive = bPassive;
    }
}
