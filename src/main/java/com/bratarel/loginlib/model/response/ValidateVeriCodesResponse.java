/*
 * Code validation response that declares no fields of its own.
 */
package com.bratarel.loginlib.model.response;

public class ValidateVeriCodesResponse extends ResponseModel {
}
