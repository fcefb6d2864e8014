/*
 * Code request response; only the envelope's success, statusCode and message apply.
 */
package com.bratarel.loginlib.model.response;

public class VeriCodesResponse extends ResponseModel {
}
