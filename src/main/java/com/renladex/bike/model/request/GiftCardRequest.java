/*
 * Body carrying a single gift card code, set through the constructor.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class GiftCardRequest implements RequestModel {

    public String code;

    public GiftCardRequest(String code) {
        this.code = code;
    }

}
