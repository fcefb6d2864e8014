package com.bratarel.loginlib.model.response;

public class MemberCredentialsResponse extends ResponseModel {
    /** True when the account is already registered. */
    public boolean data;
}
