/*
 * The direction of an account movement: money coming in or going out.
 */
package com.renladex.bike.model.request;

public enum IncomeAndExpensesKind {
    Income,
    Outgo,
}
