/*
 * Request model carrying a single order id, set once in the constructor.
 */
package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

public class RewardRequest implements RequestModel {
    public String orderId;

    public RewardRequest(String orderId) {
        this.orderId = orderId;
    }
}
