package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Query for GET /Messages and /Messages/Stats. Names are sent as written.
 */
public class MessageRequest implements RequestModel {
    public int Skip;

    public int Take;

    public String LastId;

    public String MemberKind;

    public String IsRead;

    public String Include;
}
