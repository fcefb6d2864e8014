package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Query for GET /me/coupons. Nothing sets a field yet.
 */
public class RideTicketRequest implements RequestModel {
}
