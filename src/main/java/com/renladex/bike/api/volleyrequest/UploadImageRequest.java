package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Query of the member file upload (POST /MemberFiles).
 */
public class UploadImageRequest implements RequestModel {
    public String application = LoginLibrary.getInstance().sApplication;
}
