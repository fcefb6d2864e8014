/*
 * POST of a member feedback object to the ads service's feedback endpoint, sent with the session
 * header. The feedback object is passed as the body, and the reply is read only as a generic
 * ResponseModel.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.MemberFeedback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;
import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * POST /MemberFeedbacks on the ads base with the feedback as body.
 */
public class PostMemberFeedbackRequest extends SessionIdHeaderRequest<ResponseModel> {
    public PostMemberFeedbackRequest(Object tag, MemberFeedback memberFeedback, ApiCallback<ResponseModel> callback) {
        super(Method.POST, ApiClient.getAdsAbsoluteUrl(ApiClient.AdsApiConstants.MEMBER_FEEDBACK), memberFeedback, ResponseModel.class, callback);
        setTag(tag);
    }
}
