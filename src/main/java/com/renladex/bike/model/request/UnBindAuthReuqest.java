/*
 * Body carrying one session id, set once through the constructor.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class UnBindAuthReuqest implements RequestModel {

    public String sessionId;

    public UnBindAuthReuqest(String sessionId) {
        this.sessionId = sessionId;
    }

}
