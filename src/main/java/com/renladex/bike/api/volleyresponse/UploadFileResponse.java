/*
 * Holds a parsed upload reply whose data.url gives the uploaded file's location.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class UploadFileResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public String url;
    }
}
