/*
 * A request body holding free-text comments and a list of photo URLs.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

import java.util.List;

public class FeedbackRestrictionRequest implements RequestModel {
    public String comments;

    public List<String> photoUrls;
}
