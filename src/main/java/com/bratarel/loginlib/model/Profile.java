package com.bratarel.loginlib.model;

import com.bratarel.loginlib.model.request.RequestModel;

/** Member profile, as returned on sign-in and sent to update it. */
public class Profile implements RequestModel {
    public long memberId;
    public String mobile;
    public String email;
    public String nickname;
    public String portrait;
}
