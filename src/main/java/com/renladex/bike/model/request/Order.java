package com.renladex.bike.model.request;

import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.model.enums.LockStatus;
import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Order query (GET /me/orders) and order body (POST/PUT /me/orders, PUT /bikes).
 */
public class Order implements RequestModel {
    public String orderId;

    /** the order to modify (PUT) */
    public String id;

    public String bikeId;

    public String bikeCode;

    public String billingCode;

    public OrderStatus status;

    public Integer skip;

    public OrderInclude[] includes;

    public LockStatus lockStatus;

    public String lockCode;

    public Boolean isForced;
}
