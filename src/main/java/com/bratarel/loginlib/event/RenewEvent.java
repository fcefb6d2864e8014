package com.bratarel.loginlib.event;

import com.bratarel.loginlib.model.response.SignInResponse;

/** Posted after the session was renewed. */
public class RenewEvent {
    public final SignInResponse response;

    public RenewEvent(SignInResponse response) {
        this.response = response;
    }
}
