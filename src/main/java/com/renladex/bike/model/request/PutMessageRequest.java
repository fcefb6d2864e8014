package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Marks messages read: Ids is a message id list or "All".
 */
public class PutMessageRequest implements RequestModel {
    public String Ids;
}
