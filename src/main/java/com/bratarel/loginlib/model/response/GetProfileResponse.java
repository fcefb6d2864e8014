/*
 * Profile read response that declares nothing beyond the common envelope.
 */
package com.bratarel.loginlib.model.response;

public class GetProfileResponse extends ResponseModel {
}
