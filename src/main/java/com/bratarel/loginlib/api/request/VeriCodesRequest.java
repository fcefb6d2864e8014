package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.VeriCodesResponse;

/** Asks the server to send an SMS or voice code; the phone travels inside veriCodes. */
public class VeriCodesRequest extends ApiRequest<VeriCodesResponse> {
    public VeriCodesRequest(String phone, VeriCodes veriCodes, ApiCallback<VeriCodesResponse> callback) {
        super(Method.POST, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.VERI_CODES), veriCodes, VeriCodesResponse.class, callback);
    }
}
