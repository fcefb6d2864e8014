/*
 * Purposes a verification code is requested for: sign-up or password recovery.
 */
package com.bratarel.loginlib.model.enums;

public enum MemberVeriCodeBusinessKind {
    SignUp, PasswordRecovery
}
