/*
 * Reply model whose data object maps the count field and a list of account transactions.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.AccountTransaction;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class AccountTransactionResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<AccountTransaction> items;
    }
}
