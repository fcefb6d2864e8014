/*
 * Body naming one season ticket by id, with a city code.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class SeasonTick implements RequestModel {
    public long id;

    public String cityCode;
}
