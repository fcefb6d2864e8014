/*
 * Request model pairing an order id with a photo URL.
 */
package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

public class RentalPhotoRequest implements RequestModel {
    public String orderId;

    public String url;
}
