/*
 * Request model with no fields of its own.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class WithdrawRequest implements RequestModel {

}
