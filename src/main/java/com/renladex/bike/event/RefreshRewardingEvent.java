/*
 * Empty event type; only its class carries meaning, with no data.
 */
package com.renladex.bike.event;

public class RefreshRewardingEvent {
}
