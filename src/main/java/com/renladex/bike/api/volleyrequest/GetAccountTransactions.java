/*
 * GET of the member's account transactions, sent with the session header; the account kind, the
 * income or expense filter and the skip offset become query parameters.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

/**
 * GET /me/accountTransactions with the AccountTransactionRequest query.
 */
public class GetAccountTransactions extends SessionIdHeaderRequest<AccountTransactionResponse> {
    /**
     * ApiClient.getParams turns the request model's fields into a suffix appended to the
     * session-id URL; skip is passed through unchanged.
     */
    public GetAccountTransactions(Object tag, AccountKind kind, IncomeAndExpensesKind incomeAndExpensesKind, int skip, ApiCallback<AccountTransactionResponse> callback) {
        super(Method.GET, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.ACOUNTTRANSACTIONS)
                + ApiClient.getParams(new AccountTransactionRequest(kind, incomeAndExpensesKind, skip)), null, AccountTransactionResponse.class, callback);
        setTag(tag);
    }
}
