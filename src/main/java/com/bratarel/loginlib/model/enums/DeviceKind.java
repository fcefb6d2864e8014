/*
 * Kinds of device; Mobile is the only value.
 */
package com.bratarel.loginlib.model.enums;

public enum DeviceKind {
    Mobile
}
