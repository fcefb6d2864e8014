/*
 * Kinds of member credential: a mobile number or an email address.
 */
package com.bratarel.loginlib.model.enums;

public enum MemberCredentialKind {
    Mobile, Email
}
