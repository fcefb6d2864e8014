/*
 * Member data: the profile and whether the account is verified.
 */
package com.bratarel.loginlib.model.response.data;

import com.bratarel.loginlib.model.Profile;

public class Member {
    public Profile profile;
    public boolean isVerified;
}
