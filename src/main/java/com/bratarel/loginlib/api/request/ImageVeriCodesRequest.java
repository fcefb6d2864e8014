/*
 * Fetches a graphic verification code with a GET to /VeriCodes/Graphic and parses the reply as
 * ImageVeriCodesResponse.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ImageVeriCodesResponse;

/**
 * 绘图验证码
 */

public class ImageVeriCodesRequest extends ApiRequest {

    /**
     * queryParams is appended after "?" exactly as given, so the caller must encode it; the tag
     * lets callers cancel this request by tag.
     */
    public ImageVeriCodesRequest(Object tag, ApiCallback<ImageVeriCodesResponse> callback, String queryParams) {
        super(Method.GET, SDKApiClient.getAbsoluteUrl("/VeriCodes/Graphic") + "?" + queryParams, null, ImageVeriCodesResponse.class, callback);
        setTag(tag);
    }
}
