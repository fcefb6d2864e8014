/*
 * Sign-out response that adds no fields to the common envelope.
 */
package com.bratarel.loginlib.model.response;

public class SignOutResponse extends ResponseModel {
}
