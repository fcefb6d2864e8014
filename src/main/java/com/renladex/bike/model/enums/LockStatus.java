/*
 * Lock states: settled as Open or Locked, or moving toward one of them.
 */
package com.renladex.bike.model.enums;

public enum LockStatus {
    Open, Opening, Locked, Locking
}
