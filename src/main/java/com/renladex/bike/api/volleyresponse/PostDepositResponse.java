/*
 * Holds a parsed reply to creating a deposit: its id plus an instruction object holding an order
 * string, a type PostBillsResponse uses as well.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class PostDepositResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public String depositId;
        public InstructionString instructionString;
    }

    /**
     * What the payment SDK is started with.
     */
    public static class InstructionString {
        public String orderString;
    }
}
