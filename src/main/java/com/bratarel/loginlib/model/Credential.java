package com.bratarel.loginlib.model;

/** Value of the "Credential" request header: who is asking (kind and id). */
public class Credential {
    public String kind;
    public String id;

    public static Credential newCredentialDefault() {
        return new Credential();
    }
}
