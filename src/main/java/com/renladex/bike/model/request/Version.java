/*
 * Body for a software version query. It sends the application, channel, platform and version
 * string, all filled when the object is constructed.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.MainApplication;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 获取软件版本信息
 */

public class Version implements RequestModel {

    public String application = LoginLibrary.getInstance().sApplication;
    public String channel = MainApplication.getAppChannel();
    public String platform = "android";
    public String version = "2.25.0";
}
