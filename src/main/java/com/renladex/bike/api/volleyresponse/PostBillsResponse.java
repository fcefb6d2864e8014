/*
 * Holds a parsed reply to creating a bill: its id and a payment instruction of
 * PostDepositResponse's type.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class PostBillsResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public long id;
        public PostDepositResponse.InstructionString instructionString;
    }
}
