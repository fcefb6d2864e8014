package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.MultipartRequest;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

/**
 * Multipart POST of the files (one "UploadFile" part each); param's fields are appended to the URL.
 * isSimple=true leaves out the sessionId header.
 */
public class RxMultipartRequest extends MultipartRequest {
    public RxMultipartRequest(String url, RequestModel param, RequestModel body, Class cls, boolean isSimple, ApiCallback<ResponseModel> callback, List files) {
        super(url + ApiClient.getParams(param), body, cls, callback, isSimple, files);
    }
}
