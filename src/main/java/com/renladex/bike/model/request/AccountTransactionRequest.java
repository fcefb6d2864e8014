package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Query for GET /me/accountTransactions. A null incomeAndExpensesKind asks for both directions.
 */
public class AccountTransactionRequest implements RequestModel {
    public AccountKind kind;

    public IncomeAndExpensesKind incomeAndExpensesKind;

    public int skip;

    public AccountTransactionRequest(AccountKind kind, IncomeAndExpensesKind incomeAndExpensesKind, int skip) {
        this.kind = kind;
        this.incomeAndExpensesKind = incomeAndExpensesKind;
        this.skip = skip;
    }
}
