/*
 * Request body asking for ads at one position, optionally limited to a city. It carries the same
 * client identity fields as the ad-group request, and the nested class holds position values.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.MainApplication;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class Ads implements RequestModel {

    public String cityCode;

    public String position;

    public String application = LoginLibrary.getInstance().sApplication;
    public String channel = MainApplication.getAppChannel();
    public String platform = "android";
    public String version = "2.25.0";

    /**
     * Leaves cityCode null; use the two-argument factory to add a city.
     */
    public static Ads newInstance(String position) {
        Ads ads = new Ads();
        ads.position = position;
        return ads;
    }

    public static Ads newInstance(String position, String cityCode) {
        Ads ads = new Ads();
        ads.position = position;
        ads.cityCode = cityCode;
        return ads;
    }

    public static class AdsPosition {
        public static final String RIDE_FINISH_BUTTON = "RideFinishButton";
    }
}
