package com.bratarel.loginlib.model.request;

import com.bratarel.loginlib.LoginLibrary;

/** Body of sign-up and password recovery: the account with its password and the SMS code. */
public class CredentialVeriCode implements RequestModel {
    public String application = LoginLibrary.getInstance().sApplication;
    public MemberCredential credential;
    public String veriCode;

    public CredentialVeriCode(String code, String password, String veriCode) {
        this.credential = new MemberCredential(code, password);
        this.veriCode = veriCode;
    }
}
