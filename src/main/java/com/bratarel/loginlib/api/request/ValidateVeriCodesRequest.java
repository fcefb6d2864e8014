/*
 * Validates a verification code with a GET to "/VeriCodes" that has no body. The mobile number or
 * email, the business kind and the code all travel in the query string. The constructor is
 * private, so requests are built only through newInstance.
 */
package com.bratarel.loginlib.api.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.ValidateVeriCodesResponse;

public class ValidateVeriCodesRequest extends
		ApiRequest<ValidateVeriCodesResponse> {

	public static ValidateVeriCodesRequest newInstance(String mobileOrEmail, boolean isEmail,
			MemberVeriCodeBusinessKind businessKind, String veriCode, ApiCallback<ValidateVeriCodesResponse> callback) {
		String url = "/VeriCodes";
		url = SDKApiClient.getAbsoluteUrl(url);
		// The key is "email" or "mobile" depending on isEmail. The mobile or email value is URL encoded,
		// e.g. "?mobile=m&businessKind=K&veriCode=c".
		url += "?" + (isEmail?"email":"mobile") + "=" + encode(mobileOrEmail) + "&businessKind=" + businessKind + "&veriCode=" + veriCode;
		return new ValidateVeriCodesRequest(url, callback);
	}

	/**
	 * A null input returns null, which the string concatenation in newInstance writes as the text
	 * "null". If UTF-8 is reported unsupported, the raw value is used unencoded.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private ValidateVeriCodesRequest(String url, ApiCallback<ValidateVeriCodesResponse> callback) {
		super(Method.GET, url, null, ValidateVeriCodesResponse.class,
				callback);
	}
}
