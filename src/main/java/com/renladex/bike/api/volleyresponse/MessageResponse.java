/*
 * Holds a parsed reply whose data field is a single Message object.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Message;
import com.bratarel.loginlib.model.response.ResponseModel;

public class MessageResponse extends ResponseModel {
    public Message data;
}
