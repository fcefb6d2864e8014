/*
 * An empty event object that carries no data; receivers react to its type alone.
 */
package com.renladex.bike.event;

public class BillRulesChanagedEvent {
}
