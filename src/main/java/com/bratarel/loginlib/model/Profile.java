package com.bratarel.loginlib.model;

/** Member profile, as returned on sign-in and sent to update it. */
public class Profile {
    public long memberId;
    public String mobile;
    public String email;
    public String nickname;
    public String portrait;
}
