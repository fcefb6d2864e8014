/*
 * Carries the data part of a sign-in response, plus a flag that marks a sign-in made right after
 * registration. The one-argument constructor leaves that flag false.
 */
package com.bratarel.loginlib.event;

import com.bratarel.loginlib.model.response.SignInResponse;

public class SignedInEvent {

    public final SignInResponse.Data signInResponseData;

    public boolean isRegisterSign = false;

    public SignedInEvent(SignInResponse response) {
        // Reads response.data directly, so response must not be null.
        signInResponseData = response.data;
    }

    public SignedInEvent(SignInResponse response, boolean isRegisterSign) {
        signInResponseData = response.data;
        this.isRegisterSign = isRegisterSign;
    }

}
