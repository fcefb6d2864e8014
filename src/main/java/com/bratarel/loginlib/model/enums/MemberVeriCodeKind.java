/*
 * Channels a verification code can travel through: SMS, voice or email.
 */
package com.bratarel.loginlib.model.enums;

public enum MemberVeriCodeKind {
    SMS, Voice, Email
}
