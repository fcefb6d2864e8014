/*
 * Profile update response that carries only success, statusCode and message.
 */
package com.bratarel.loginlib.model.response;

public class PutProfileResponse extends ResponseModel {
}
