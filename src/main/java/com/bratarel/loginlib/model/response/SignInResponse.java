/*
 * Parsed reply from the sign-in endpoint. Data hides the session id and member behind getters that
 * return null, false or 0 when the member or profile is absent.
 */
package com.bratarel.loginlib.model.response;

import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.data.Member;
import com.bratarel.loginlib.util.DebugLog;

public class SignInResponse extends ResponseModel {
    public Data data;

    public static final class Data {

        private String sessionId;
        private Member member;

        public String getSessionId() {
            return sessionId;
        }

        public String getUserLoginMobile() {
            return (member != null && member.profile != null) ? member.profile.mobile : null;
        }

        public String getUserLoginEmail() {
            return (member != null && member.profile != null) ? member.profile.email : null;
        }

        public Profile getProfile() {
            return (member == null) ? null : member.profile;
        }

        /**
         * Signed in means a member is present and verified, and the result is logged on every
         * call.
         */
        public boolean isUserSignedIn() {
            DebugLog.d("isUserSignedIn() = " + (member != null && member.isVerified));
            return member != null && member.isVerified;
        }

        public long getMemberId() {
            // Returns 0 when the member or profile is missing.
            return (member != null && member.profile != null) ? member.profile.memberId : 0;
        }

    }
}
