/*
 * A request body carrying only the free-text content of an appeal, built through newInstance.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class Appeal implements RequestModel {
    public String content;

    public static Appeal newInstance(String content) {
        Appeal appeal = new Appeal();
        appeal.content = content;
        return appeal;
    }
}
