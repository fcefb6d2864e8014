/*
 * Plain holder whose three public fields are set once by the constructor, in the order old, new,
 * confirmation.
 */
package com.bratarel.loginlib.model.request;

/** Body of a password change. */
public class Password implements RequestModel {
    public String oldPassword;
    public String newPassword;
    public String confirmPassword;

    public Password(String oldPassword, String newPassword, String confirmPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }
}
