/*
 * Kinds of sign-in: a normal, an anonymous or a renewing one.
 */
package com.bratarel.loginlib.model.enums;

public enum SignInKind {
    SignIn, AnonymousSignIn, Renew
}
