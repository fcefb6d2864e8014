/*
 * Request body for fetching an ad group, made of a group code, an optional city code and client
 * identity fields. The identity fields are filled at construction from the login library, the app
 * channel and fixed platform and version strings. Instances are built through the two factories,
 * and the nested constants supply the code values.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.MainApplication;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class AdGroup implements RequestModel {
    public String cityCode;

    public String code;

    /**
     * These initializers run on every construction, so each new body takes the login library's
     * current application value and the current channel.
     */
    public String application = LoginLibrary.getInstance().sApplication;
    public String channel = MainApplication.getAppChannel();
    public String platform = "android";
    public String version = "2.25.0";

    /**
     * Leaves cityCode null.
     */
    public static AdGroup newInstance(String code) {
        AdGroup body = new AdGroup();
        body.code = code;
        return body;
    }

    public static AdGroup newInstance(String code, String cityCode) {
        AdGroup body = new AdGroup();
        body.code = code;
        body.cityCode = cityCode;
        return body;
    }

    public static class AdGroupCode {
        /* 单车解锁广告位 */
        public static final String BIKE_ADVERT = "BikeAdvertGroup";

        /* 优惠券相关通知位 */
        public static final String COUPON_RELATED_MESSAGE = "CouponRelatedMessageGroup";

        /* 闪屏页广告位 */
        public static final String FLASH_BANNER = "FlashbannerGroup";

        /* 信用金充值--广告位 <充值广告>*/
        public static final String DEPOSIT_RECHARGE = "DepositRechargeGroup";

        //季票的页面广告
        public static final String SEASONTICKSDETAIL = "SeasonTicketsDetail";

        public static final String SEASONTICKETS_ADS = "SeasonTicketsTop";

        public static final String DEPOSIT_ADS = "Depositads";

    }
}
