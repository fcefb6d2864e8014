/*
 * Password recovery response; only the common envelope fields are used.
 */
package com.bratarel.loginlib.model.response;

public class PasswordRecoveriesResponse extends ResponseModel {
}
