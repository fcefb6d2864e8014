/*
 * Password change response that adds no fields to the envelope.
 */
package com.bratarel.loginlib.model.response;

public class PasswordResponse extends ResponseModel {
}
