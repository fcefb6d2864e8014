/*
 * Body carrying a single integer number of points.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class StorePointConsume implements RequestModel {

    public int points;

}
