/*
 * Feedback body with free-text content, plus a subclass that also sends a city code.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class MemberFeedback implements RequestModel {

    public String content;

    public static MemberFeedback newInstance(String content) {
        MemberFeedback memberFeedback = new MemberFeedback();
        memberFeedback.content = content;
        return memberFeedback;
    }

    public static class MemberFeedbackWithCityCode extends MemberFeedback {

        public String cityCode;

        /**
         * Static methods are hidden, not overridden, so this factory is used only when called on
         * the subclass, and it returns the subclass type.
         */
        public static MemberFeedbackWithCityCode newInstance(String content, String cityCode) {
            MemberFeedbackWithCityCode memberFeedback = new MemberFeedbackWithCityCode();
            memberFeedback.content = content;
            memberFeedback.cityCode = cityCode;
            return memberFeedback;
        }
    }
}
