/*
 * Holds a parsed reply whose data is one Order.Item rather than a whole Order.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Order;
import com.bratarel.loginlib.model.response.ResponseModel;

public class PutAndPostOrderResponse extends ResponseModel {
    public Order.Item data;
}
