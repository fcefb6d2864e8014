/*
 * Response model holding the raw bytes of an image verification code.
 */
package com.bratarel.loginlib.model.response;

public class ImageVeriCodesResponse extends ResponseModel {
	public byte[] buffer;
}
