/*
 * Builds request URLs for the bike API and the ads/system API, and sends every network call
 * through the shared SDKApiClient queue. Each endpoint has one of two forms. Callback-style
 * methods build a Volley request and dispatch it at once. Observable-style methods route through
 * performRequestGET/POST/PUT, which pick a session-aware or plain request class and wrap it in a
 * deferred Observable that sends nothing until it is subscribed. URL strings, including the
 * session id read from LoginLibrary, are fixed when the endpoint method is called, not when the
 * Observable is subscribed. The recharge and bill flows chain an order POST, a payment SDK
 * observable and a status GET into one stream.
 */
package com.renladex.bike.api;

import android.app.Activity;
import android.util.Pair;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.GetFranchiseesThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.AdGroupsRequest;
import com.renladex.bike.api.volleyrequest.ArticlesCategoryRequest;
import com.renladex.bike.api.volleyrequest.GetAccountTransactions;
import com.renladex.bike.api.volleyrequest.GetActivitiesRequest;
import com.renladex.bike.api.volleyrequest.GetBikesRequest;
import com.renladex.bike.api.volleyrequest.GetUserInfoRequest;
import com.renladex.bike.api.volleyrequest.PostBikeStationsRequest;
import com.renladex.bike.api.volleyrequest.PostMemberFeedbackRequest;
import com.renladex.bike.api.volleyrequest.PostPhotoLikeRequest;
import com.renladex.bike.api.volleyrequest.RXRequest;
import com.renladex.bike.api.volleyrequest.RentalPhotoRequest;
import com.renladex.bike.api.volleyrequest.ReportBikeError;
import com.renladex.bike.api.volleyrequest.RewardRequest;
import com.renladex.bike.api.volleyrequest.RxMultipartRequest;
import com.renladex.bike.api.volleyrequest.RxSessionIdRequest;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyrequest.VersionRequest;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.api.volleyresponse.ActivitiesResponse;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.AdResponse;
import com.renladex.bike.api.volleyresponse.AreaResponse;
import com.renladex.bike.api.volleyresponse.ArticlesCategory;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.BikeStationsResponse;
import com.renladex.bike.api.volleyresponse.BillsInfoResponse;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.api.volleyresponse.ForbiddenAreasResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.api.volleyresponse.GetDepositCardsResponse;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.api.volleyresponse.GiftCardsResponse;
import com.renladex.bike.api.volleyresponse.MessageResponse;
import com.renladex.bike.api.volleyresponse.MessageStatsResponse;
import com.renladex.bike.api.volleyresponse.PostBillsResponse;
import com.renladex.bike.api.volleyresponse.PostDepositResponse;
import com.renladex.bike.api.volleyresponse.PostRefundResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.api.volleyresponse.RechargeResponse;
import com.renladex.bike.api.volleyresponse.RentalBillingRulesResponse;
import com.renladex.bike.api.volleyresponse.RewardInfoResponse;
import com.renladex.bike.api.volleyresponse.RewardingBikeResponse;
import com.renladex.bike.api.volleyresponse.RideTicketResponse;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.api.volleyresponse.WithdrawResponse;
import com.renladex.bike.api.volleyresponse.WithdrawResultResponse;
import com.renladex.bike.model.SeasonTickList;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.Ads;
import com.renladex.bike.model.request.Appeal;
import com.renladex.bike.model.request.Bike;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.BikeStation;
import com.renladex.bike.model.request.BikeTrack;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbackRestrictionRequest;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.request.GiftCardRequest;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.renladex.bike.model.request.MemberFeedback;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.request.PutMessageRequest;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.model.request.Refund;
import com.renladex.bike.model.request.RideTicketRequest;
import com.renladex.bike.model.request.SeasonTick;
import com.renladex.bike.model.request.StorePointConsume;
import com.renladex.bike.model.request.TripRequest;
import com.renladex.bike.model.request.UnBindAuthReuqest;
import com.renladex.bike.model.request.Version;
import com.renladex.bike.model.request.WithdrawRequest;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.model.response.PostSeasonTicksReponse;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.pay.Alipay;
import com.renladex.bike.pay.PayPalPay;
import com.renladex.bike.pay.WXPay;
import com.android.volley.Request;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.api.request.ArticlesRequest;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ApiClient {
    /**
     * Read once at class initialisation from the "bike.api.url" system property, with a built-in
     * default; setting the property after the class has loaded has no effect.
     */
    private static final String BASE_URL = System.getProperty("bike.api.url", "https://m.bikeshare.example/bike/api");
    /**
     * Both getAdsAbsoluteUrl and getActivitiesAbsoluteUrl resolve against this base, so ads,
     * member files, articles and version checks share one host with SDKApiClient.
     */
    public static final String BASE_ADS_URL = SDKApiClient.BASE_SYSTEM_URL;
    public static final String SHARE_URL = "https://m.bikeshare.example";

    public static final String H5_LIANDOU_URL = "http://mobile.points.bikeshare.example/html/Hybrid";

    /**
     * These page links differ only in their adcode query value; the rest of the query and the
     * fragment are identical.
     */
    public static final String HOW_TO_PARK_URL = "http://m.bikeshare.example/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=HowToPark#/hot/ad";
    public static final String RIDE_AREA_DESCRIPTION_URL = "http://m.bikeshare.example/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=RidingAreaExpl#/hot/ad";
    public static final String ABOUT_PORTAGE_URL = "http://m.bikeshare.example/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=AboutPorterage#/hot/ad";
    public static final String MOBILE_CHARGE_URL = "http://m.bikeshare.example/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=PhoneCharing#/hot/ad";
    public static final String ACTIVITY_DETAIL_URL = "http://m.bikeshare.example/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=ActivityBikeRules#/hot/ad";
    public static final String RED_PACKET_GUIDE_URL = "http://m.bikeshare.example/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=RedPacketGuide#/hot/ad";
    public static final String STATION_DESCRIPTION_URL = "http://m.bikeshare.example/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=ParkingSpotExpl#/hot/ad";
    public static final String LOTTERY_SHARE = "http://lottery.partner.example/forever/toShare.ac";

    /**
     * Relative paths for BASE_URL. Each one starts with "/" because getAbsoluteUrl joins strings
     * without inserting a separator.
     */
    public static final class ApiConstants {
        public static final String BIKES = "/bikes";
        public static final String BUSINESS_SCOPES = "/businessScopes";
        public static final String REWARDING_RIDING = "/rewardingRiding";
        public static final String ACOUNTTRANSACTIONS = "/me/accountTransactions";
        public static final String BIKE_COMMAND = "/bikeCommands";
        public static final String FORBIDDEN_AREAS = "/forbiddenAreas";
        public static final String JDCREDIT = "/Auth/JDCredit";
        /**
         * Used against BASE_ADS_URL in requestStoreConsume rather than BASE_URL.
         */
        public static final String STROETICKS = "/StoreTickets";
        public static final String AUTHUNBIND = "/AuthUnbind";
        public static final String RENTALBILLINGRULES = "/rentalBillingRules";
        public static final String DEPOSIT_CARDS = "/depositCards";
        public static final String DEPOSIT = "/me/deposits";
        public static final String BILLS = "/bills";
        public static final String ORDERS = "/me/orders";
        public static final String REFUND = "/me/refunds";
        public static final String BIKE_TRACKS = "/me/bikeTracks";
        public static final String PHOTO_LIKE = "/rentalPhotoLikes";
        public static final String MEMBERS_GET_INFO = "/me";
        public static final String REAL_NAME_VERIFY = "/me/realnameverify";
        public static final String ME_ID_VERIFY = "/me/idverify";
        public static final String APPEAL = "/me/appeals";
        public static final String REPORT_BIKE_ERROR = "/me/abnormities";
        public static final String AREA = "/area";
        public static final String BIKE_STATIONS = "/bikestations";
        public static final String RIDE_TICKET = "/me/coupons";
        public static final String SEASONTICKETS = "/seasonTickets";
        public static final String SEASONTICKLIST = "/me/seasontickettransactions";
        public static final String FORVERMALL = "/Store/Home";

        public static final String WITHDRAW = "/me/withdraw";
        public static final String GIFTCARDS = "/giftcards";
        public static final String APPSETTINGS = "/appsettings";
        public static final String FEEDBACKCATEGORIES = "/feedbackCategories";
        public static final String FEEDBACK = "/me/feedbacks";
        /**
         * Used with SDKApiClient.getBaseSystemUrl in getMessage and getMessageStats, not with
         * BASE_URL.
         */
        public static final String MESSAGE = "/Messages";
        public static final String FEEDBACKRESTRICITIONS = "/me/feedbackRestrictions";
        public static final String SUGGESTIONS = "/suggestions";
        public static final String RentalPhoto = "/me/rentalPhotos";
        public static final String TRIPSHARE = "/me/sharedtrip";
    }

    /**
     * Relative paths for BASE_ADS_URL or SDKApiClient's system base. MEMBERFILE and
     * ADS_MEMBER_FILES hold the same value.
     */
    public static final class AdsApiConstants {
        public static final String ADS = "/ads";
        public static final String MEMBERFILE = "/MemberFiles";
        public static final String ADS_GROUPS = "/AdGroups";
        public static final String ADS_MEMBER_FILES = "/MemberFiles";
        public static final String ADS_ARTICLES = "/Articles";
        public static final String ADS_KEYWORDS = "/Keywords";
        public static final String ADS_ARTICLES_CATEGORIES = "/Articles/Categories";
        public static final String ADS_VERSION = "/Versions/Latest";
        public static final String MEMBER_FEEDBACK = "/MemberFeedbacks";
        public static final String SYSNOTICE = "/Messages";
        public static final String ACTIVITIES = "/Activities";
    }

    /**
     * Returns the same result as getActivitiesAbsoluteUrl for the same input.
     */
    public static String getAdsAbsoluteUrl(String relativeUrl) {
        return getAbsoluteUrl(BASE_ADS_URL, relativeUrl);
    }

    public static String getActivitiesAbsoluteUrl(String relativeUrl) {
        return getAbsoluteUrl(BASE_ADS_URL, relativeUrl);
    }

    public static String getAbsoluteUrl(String relativeUrl) {
        return getAbsoluteUrl(BASE_URL, relativeUrl);
    }

    public static String getAbsoluteUrlWithSessionId(String relativeUrl) {
        return getAbsoluteUrlWithSessionId(BASE_URL, relativeUrl);
    }

    public static String getAbsoluteUrlWithSessionId(String url, String relativeUrl) {
        // The session id is fetched on every call, so a URL built before login carries whatever
        // getSessionId returned at that moment. Because this adds the "?", callers appending more
        // parameters must start them with "&", as getUserInfo(cityCode) does.
        return getAbsoluteUrl(url, relativeUrl) + "?sessionId=" + LoginLibrary.getInstance().getSessionId();
    }

    public static String getJDCREDITURL() {
        // Produces a full URL with the sessionId query, ready to open as a page rather than to
        // send through the request queue.
        return getAbsoluteUrlWithSessionId(ApiConstants.JDCREDIT);
    }

    public static String getForeverUrl() {
        return getAbsoluteUrlWithSessionId(ApiConstants.FORVERMALL);
    }

    // Builds "&name=value" pairs from the model's non-null declared fields; array fields repeat the name per element
    public static String getParams(RequestModel model) {
        // A null model yields the empty string, which callers then concatenate after "?".
        String result = "";
        if (model == null) {
            return result;
        }
        Class cls = model.getClass();
        // getDeclaredFields covers only the concrete class, not superclasses, and includes static
        // fields. The JVM does not guarantee field order, so parameter order in the output may
        // vary.
        Field[] fields = cls.getDeclaredFields();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            try {
                String paramName = fields[i].getName();
                // Primitive fields come back boxed and are never null, so an int left at 0 is
                // still emitted as "name=0".
                if (fields[i].get(model) == null) {
                    continue;
                }
                Object o = fields[i].get(model);
                // Only arrays of objects fit the Object[] cast. A primitive array here would throw
                // ClassCastException, which the catch below does not handle. Example: a String[]
                // field tags holding {"a","b"} and an Integer page of 2 give
                // "&tags=a&tags=b&page=2".
                if (o.getClass().isArray()) {
                    Object[] objects = (Object[]) o;
                    for (Object object : objects) {
                        // Values are written with String.valueOf and are not URL-encoded, so
                        // spaces or "&" inside a value reach the URL unchanged.
                        sb.append("&").append(paramName).append("=").append(String.valueOf(object));
                    }
                } else {
                    sb.append("&").append(paramName).append("=").append(String.valueOf(fields[i].get(model)));
                }
            } catch (IllegalAccessException e) {
                // A field that reflection cannot read, such as a private one, is skipped after the
                // stack trace is printed; building the string carries on with the next field.
                e.printStackTrace();
            }
        }
        result = sb.toString();
        return result;
    }


    public static String getAbsoluteUrl(String baseUrl, String relativeUrl) {
        // Plain concatenation with no normalisation. A null relativeUrl appends the text "null",
        // and a missing or doubled "/" is kept as given.
        return baseUrl + relativeUrl;
    }

    private static void performRequest(ApiRequest request) {
        // Every request object, callback-style or Rx-wrapped, reaches the network only through
        // this call.
        SDKApiClient.getInstance().performRequest(request);
    }

    public static String getInviteUrl(String id, String nickname) {
        String inviteUrl = "";
        try {
            // Only the nickname is encoded, as UTF-8 form encoding, so "Ann Lee" becomes
            // "Ann+Lee"; the id is inserted as is. SHARE_URL contains no "%", so it is safe as
            // part of the format string.
            inviteUrl = String.format(SHARE_URL + "/bike/signUp.html?inviterId=%s&nickName=%s", id, URLEncoder.encode(nickname, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch only keeps the checked exception
            // satisfied; it returns an empty link.
            inviteUrl = "";
        }
        return inviteUrl;
    }

    public static String getTripUrl(String id, String sessionId) {
        // Neither id nor sessionId is encoded before formatting.
        String tripUrl = String.format(SHARE_URL + "/bike/trip.html?id=%s&sessionId=%s", id, sessionId);
        return tripUrl;
    }

    public static String getH5LiandouUrl() {
        // Delegates the extra query parameters to MainApplication instead of building them here.
        return MainApplication.getApplication().appendExtraParams(H5_LIANDOU_URL);
    }

    public static void cancel(Object tag) {
        // Cancels only requests created with this exact tag object. Endpoints that pass new
        // Object() get a fresh tag no caller holds, so this method cannot cancel them.
        SDKApiClient.getInstance().cancelAll(tag);
    }

    public static void requestGetUserInfo(Object tag, ApiCallback<UserInfoResponse> apiCallback) {
        // Callback-style: the request is queued as soon as this method runs, unlike the Observable
        // endpoints, which wait for a subscriber.
        GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest(tag, apiCallback);
        performRequest(getUserInfoRequest);
    }

    public static Observable<ResponseModel> unCreditAuth() {
        // The session id goes both into the body model and into the URL query.
        RequestModel requestModel = new UnBindAuthReuqest(LoginLibrary.getInstance().getSessionId());
        return performRequestPUT(true, getAbsoluteUrlWithSessionId(ApiConstants.AUTHUNBIND), null, null, requestModel, ResponseModel.class);
    }

    public static Observable<ResponseModel> requestStoreConsume(StorePointConsume consume) {
        // The URL carries no sessionId query, but isNeedSession is true, so the session-aware
        // request class is used.
        return performRequestPOST(true, getAbsoluteUrl(BASE_ADS_URL, ApiConstants.STROETICKS), null, null, consume, ResponseModel.class);
    }

    public static Observable<UploadFileResponse> requestUploadImage(UploadImageRequest imageRequest, List<File> fileList) {
        // substring(1) removes the leading "&" from getParams, giving "?a=1&b=2". At least one
        // non-null readable field is required; with none, getParams returns "" and substring(1)
        // throws StringIndexOutOfBoundsException before any Observable exists. imageRequest is
        // also passed as the multipart body model.
        return performMultipartRequest(getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.ADS_MEMBER_FILES) + "?" + getParams(imageRequest).substring(1), null, imageRequest, UploadFileResponse.class, false, fileList);
    }

    public static Observable<QuerySeasonTicketReponse> querySeasonTicket() {
        return performRequestGET(true, getAbsoluteUrlWithSessionId(ApiConstants.SEASONTICKETS), null, null, QuerySeasonTicketReponse.class);
    }

    public static Observable<PostSeasonTicksReponse> postSeasonTick(SeasonTick tick) {
        return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.SEASONTICKETS), null, null, tick, PostSeasonTicksReponse.class);
    }

    public static void requestGetBikes(Object tag, double latitude, double longitude, int kind, long franchiseeId, ApiCallback<GetBikesResponse> apiCallback) {
        GetBikesRequest getBikesRequest;
        // A franchiseeId of 0 or below selects the constructor that takes no franchisee, so the
        // request is not narrowed to one franchisee.
        if (franchiseeId > 0) {
            getBikesRequest = new GetBikesRequest(tag, latitude, longitude, kind, franchiseeId, apiCallback);
        } else {
            getBikesRequest = new GetBikesRequest(tag, latitude, longitude, kind, apiCallback);
        }
        performRequest(getBikesRequest);
    }

    public static void requestActivities(Object tag, ApiCallback<ActivitiesResponse> apiCallback,
                                         String params) {
        GetActivitiesRequest getActivitiesRequest = new GetActivitiesRequest(tag, apiCallback, params);
        performRequest(getActivitiesRequest);
    }

    public static Observable<GetBikesResponse> requestGetBikes(Object tag, Bike body) {
        // Observable counterpart of the callback overload above; the Bike model is passed as the
        // query model instead of explicit coordinates.
        return performRequestGET(true, getAbsoluteUrlWithSessionId(ApiConstants.BIKES), tag, body, GetBikesResponse.class);
    }

    public static Observable<GetBikesResponse> updateBike(Order bike) {
        // PUT with the Order as body. The fresh tag object means cancel(tag) cannot stop this
        // request.
        return performRequestPUT(true, getAbsoluteUrlWithSessionId(ApiConstants.BIKES), new Object(), null, bike, GetBikesResponse.class);
    }

    public static Observable<FeedbackCategorieResponse> getFeedbackCategories(Object tag, FeedbackCategory category) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.FEEDBACKCATEGORIES);
        // isNeedSession is false, so the plain RXRequest class is used, although the URL already
        // includes the sessionId query.
        return performRequestGET(false, url, tag, category, FeedbackCategorieResponse.class);
    }

    public static Observable<ResponseModel> feedback(Object tag, FeedbakRequest feedbakRequest) {
        return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.FEEDBACK), tag, null, feedbakRequest, ResponseModel.class);
    }

    public static Observable<ResponseModel> uploadBike(UploadImageRequest uploadImageRequest, final RentalPhotoRequest rentalPhotoRequest, List<File> fileList) {
        // Unlike requestUploadImage, the getParams output is appended after "?" with its leading
        // "&" kept.
        Observable<UploadFileResponse> upLoadFileObserver = performMultipartRequest(getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.ADS_MEMBER_FILES) + "?" + getParams(uploadImageRequest), null, uploadImageRequest, UploadFileResponse.class, false, fileList);
        // Runs only after the upload emits successfully; an upload error skips the photo POST and
        // reaches the subscriber directly.
        return upLoadFileObserver.flatMap((Func1<UploadFileResponse, Observable<ResponseModel>>) responseModel -> {
            // Writes the uploaded file's URL into the caller's RentalPhotoRequest before posting
            // it, so the caller's object is changed.
            rentalPhotoRequest.url = responseModel.data.url;
            return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.RentalPhoto), new Object(), null, rentalPhotoRequest, ResponseModel.class);
        });
    }

    public static Observable<ResponseModel> putMessageRead(PutMessageRequest putMessageRequest) {
        // The same PutMessageRequest is passed as both the query model and the body. The base
        // comes from SDKApiClient's system URL, not BASE_URL.
        return performRequestPUT(true, SDKApiClient.getBaseSystemUrl(AdsApiConstants.SYSNOTICE) + "?", new Object(), putMessageRequest, putMessageRequest, ResponseModel.class);
    }

    public static Observable<ResponseModel> feedbackRestrictions(FeedbackRestrictionRequest request) {
        return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.FEEDBACKRESTRICITIONS), new Object(), null, request, ResponseModel.class);
    }

    // 获取信息
    public static Observable<MessageResponse> getMessage(MessageRequest messageRequest) {
        return performRequestGET(true, SDKApiClient.getBaseSystemUrl(ApiConstants.MESSAGE) + "?", new Object(), messageRequest, MessageResponse.class);
    }

    //获取信息分类数据
    public static Observable<MessageStatsResponse> getMessageStats(MessageRequest messageRequest) {
        // Same base and query model as getMessage, with "/Stats" inserted before the "?".
        return performRequestGET(true, SDKApiClient.getBaseSystemUrl(ApiConstants.MESSAGE) + "/Stats?", new Object(), messageRequest, MessageStatsResponse.class);
    }


    public static Observable<BikeCommandResponse> requestPostBikeCommand(BikeCommand body) {
        return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.BIKE_COMMAND), new Object(), null, body, BikeCommandResponse.class);
    }

    public static Observable<BikeCommandResponse> requestPostBikeCommand(BikeCommand body, String phoneNumber) {
        // Appended with "&" because the session URL already holds "?sessionId="; phoneNumber is
        // not encoded.
        String url = getAbsoluteUrlWithSessionId(ApiConstants.BIKE_COMMAND) + "&phoneNumber=" + phoneNumber;
        return performRequestPOST(true, url, new Object(), null, body, BikeCommandResponse.class);
    }

    /**
     * 照片点赞
     */
    public static void requestPostPhotoLike(Object tag, String id, ApiCallback<ResponseModel> apiCallback) {

        // Callback-style; the request is queued immediately under the caller's tag.
        PostPhotoLikeRequest postPhotoLikeRequest = new PostPhotoLikeRequest(tag, id, apiCallback);
        performRequest(postPhotoLikeRequest);
    }

//    posts the request parameters for  the Accounttransaction with the GetAccountTransactions

    public static void requestPostAccountTransactions(Object tag,
                                                      AccountKind accountKind,
                                                      IncomeAndExpensesKind incomeAndExpensesKind,
                                                      int skip,
                                                      ApiCallback<AccountTransactionResponse> apiCallback) {
        // skip is passed through to GetAccountTransactions together with the two kind filters.
        GetAccountTransactions getAccountTransactions = new GetAccountTransactions(tag, accountKind, incomeAndExpensesKind, skip, apiCallback);
        performRequest(getAccountTransactions);
    }

    /**
     * 下订单
     */
    public static Observable<PutAndPostOrderResponse> requestPostOrder(Object tag, Order body) {
        // POST, PUT (requestModifyOrder) and GET (requestGetOrder) all target the same orders path
        // and differ only in method and in whether the Order is the body or the query model.
        String url = getAbsoluteUrlWithSessionId(ApiConstants.ORDERS);
        return performRequestPOST(true, url, tag, null, body, PutAndPostOrderResponse.class);
    }

    public static Observable<UserInfoResponse> getUserInfo() {
        return performRequestGET(true, getAbsoluteUrlWithSessionId(ApiConstants.MEMBERS_GET_INFO), new Object(), null, UserInfoResponse.class);
    }

    public static Observable<UserInfoResponse> getUserInfo(String cityCode) {
        // Same endpoint as getUserInfo(), with cityCode appended raw after the session query.
        String url = getAbsoluteUrlWithSessionId(ApiConstants.MEMBERS_GET_INFO) + "&cityCode=" + cityCode;
        return performRequestGET(true, url, new Object(), null, UserInfoResponse.class);
    }

    public static Observable<UserInfoResponse> modifyUserInfo(PutUserInfo userInfo) {
        // Updates the profile with PUT. realNameVerify and idverify send the same PutUserInfo type
        // with POST to their own paths.
        return performRequestPUT(true, getAbsoluteUrlWithSessionId(ApiConstants.MEMBERS_GET_INFO), new Object(), null, userInfo, UserInfoResponse.class);
    }

    public static Observable<UserInfoResponse> realNameVerify(PutUserInfo userInfo) {
        return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.REAL_NAME_VERIFY), new Object(), null, userInfo, UserInfoResponse.class);
    }

    public static Observable<ResponseModel> idverify(PutUserInfo userInfo) {
        return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.ME_ID_VERIFY), new Object(), null, userInfo, ResponseModel.class);
    }

    /**
     * 修改订单
     */
    public static Observable<PutAndPostOrderResponse> requestModifyOrder(Object tag, Order body) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.ORDERS);
        return performRequestPUT(true, url, tag, null, body, PutAndPostOrderResponse.class);
    }


    // 充值记录
    public static Observable<AccountTransactionResponse> requestGetAccountTransaction(Object tag, AccountTransactionRequest requetModel) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.ACOUNTTRANSACTIONS);
        // The request model is passed as the query model, not as a body, because this is a GET.
        return performRequestGET(true, url, tag, requetModel, AccountTransactionResponse.class);
    }


    /**
     * 获取订单信息
     */
    public static Observable<GetOrderResponse> requestGetOrder(Object tag, Order body) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.ORDERS);
        return performRequestGET(true, url, tag, body, GetOrderResponse.class);
    }

    public static Observable<RentalBillingRulesResponse> requestGetRentalBillingRules(Object tag, int kind) {
        // No session: the plain request class is used, and the query is built inline, so kind 2
        // gives ".../rentalBillingRules?kind=2".
        return performRequestGET(false, getAbsoluteUrl(ApiConstants.RENTALBILLINGRULES) + "?" + "kind=" + kind, tag, null, RentalBillingRulesResponse.class);
    }

    public static Observable<GetDepositCardsResponse> requestGetDepositCards(Object tag) {
        // The URL has no sessionId query, but the session-aware request class is still selected.
        String url = getAbsoluteUrl(ApiConstants.DEPOSIT_CARDS);
        return performRequestGET(true, url, tag, null, GetDepositCardsResponse.class);
    }

    public static Observable<PostDepositResponse> requestPostDeposit(Object tag, Deposit body) {
        // First step of requestRecharhe; its response supplies both the payment order string and
        // the depositId that is polled later.
        String url = getAbsoluteUrlWithSessionId(ApiConstants.DEPOSIT);
        return performRequestPOST(true, url, tag, null, body, PostDepositResponse.class);
    }

    /**
     * 账单支付
     */
    public static Observable<PostBillsResponse> requestPostBills(Object tag, Deposit body) {
        // First step of requestBills; the response's data.id is later passed to requestGetBills.
        String url = getAbsoluteUrlWithSessionId(ApiConstants.BILLS);
        return performRequestPOST(true, url, tag, null, body, PostBillsResponse.class);
    }

    public static Observable<RechargeResponse> requestGetDesposit(String depositId) {
        // depositId is appended raw after the session query; requestRecharhe calls this once
        // payment reports success.
        String url = getAbsoluteUrlWithSessionId(ApiConstants.DEPOSIT) + "&id=" + depositId;
        return performRequestGET(true, url, new Object(), null, RechargeResponse.class);
    }

    /**
     * 账单支付结果
     */
    public static Observable<ResponseModel> requestGetBills(String id) {
        // Decodes into BillsInfoResponse but exposes the stream as ResponseModel, which lets
        // requestBills return it alongside a locally built failure response.
        String url = getAbsoluteUrlWithSessionId(ApiConstants.BILLS) + "&id=" + id;
        return performRequestGET(true, url, new Object(), null, BillsInfoResponse.class);
    }

    public static Observable<PostRefundResponse> requestPostRefund(Object tag, Refund body) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.REFUND);
        return performRequestPOST(true, url, tag, null, body, PostRefundResponse.class);
    }

    public static Observable<ResponseModel> putTripShare(String tripId) {
        // Only the id is set, so the PUT body carries just the trip id.
        TripRequest tripRequest = new TripRequest();
        tripRequest.id = tripId;
        String url = getAbsoluteUrlWithSessionId(ApiConstants.TRIPSHARE);
        return performRequestPUT(true, url, new Object(), null, tripRequest, ResponseModel.class);
    }

    public static Observable<AppSettings> getAppSettings() {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.APPSETTINGS);
        return performRequestGET(true, url, null, null, AppSettings.class);
    }

    public static Observable<AppSettings> getAppSettingsWithFranchisee(long franchiseeId) {
        // franchiseeId is appended even when it is 0 or negative, unlike requestGetRideArea, which
        // adds it only when positive.
        String url = getAbsoluteUrlWithSessionId(ApiConstants.APPSETTINGS) + "&franchiseeId=" + franchiseeId;
        return performRequestGET(true, url, null, null, AppSettings.class);
    }

    /**
     * 上传轨迹
     */
    public static Observable<ResponseModel> requestPostBikeTrack(Object tag, BikeTrack body) {
        // Posts the track model as the body under the caller's tag.
        String url = getAbsoluteUrlWithSessionId(ApiConstants.BIKE_TRACKS);
        return performRequestPOST(true, url, tag, null, body, ResponseModel.class);
    }

    public static void responsePostMemberFeedback(Object tag, MemberFeedback memberFeedback, ApiCallback<ResponseModel> apiCallback) {
        // Callback-style; it dispatches at once, not on subscription.
        PostMemberFeedbackRequest postMemberFeedbackRequest = new PostMemberFeedbackRequest(tag, memberFeedback, apiCallback);
        performRequest(postMemberFeedbackRequest);
    }

    public static Observable<ResponseModel> requestPostAppeal(Object tag, Appeal body) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.APPEAL);
        return performRequestPOST(true, url, tag, null, body, ResponseModel.class);
    }

    public static void requestGetArticlesCategories(Object tag, ApiCallback<ArticlesCategory> apiCallback, String params) {
        // params is passed to the request class unparsed; callers build the query string
        // themselves.
        ArticlesCategoryRequest articlesCategoryRequest = new ArticlesCategoryRequest(tag, apiCallback, params);
        performRequest(articlesCategoryRequest);
    }

    /**
     * 获取文章列表
     */
    public static void requestGetArticles(Object tag, ApiCallback<Articles> apiCallback, String params) {
        ArticlesRequest articlesRequest = new ArticlesRequest(tag, apiCallback, params);
        performRequest(articlesRequest);
    }

    /**
     * 获取广告
     */

    public static Observable<AdResponse> requestGetAdsObservable(Ads body) {
        // No session; the URL ends with "?" and the Ads model is passed as the query model.
        return performRequestGET(false, getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.ADS) + "?", null, body, AdResponse.class);
    }

    /**
     * 获取广告组
     */
    public static void requestGetAdGroups(Object tag, ApiCallback<AdGroupsResponse> apiCallback, String params) {
        // Callback variant of requestGetAdGroupsObservable; it takes a prebuilt params string
        // instead of a model.
        AdGroupsRequest adGroupRequest = new AdGroupsRequest(tag, apiCallback, params);
        performRequest(adGroupRequest);
    }

    public static Observable<AdGroupsResponse> requestGetAdGroupsObservable(AdGroup adGroup) {
        return performRequestGET(false, getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.ADS_GROUPS) + "?", null, adGroup, AdGroupsResponse.class);
    }

    /**
     * 检查最新版本
     */
    public static Observable<VersionResponse> requestCheckVersionObservable(Version model) {
        // Observable replacement for the deprecated callback method below; same path, with the
        // Version model as the query model.
        return performRequestGET(false, getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.ADS_VERSION) + "?", null, model, VersionResponse.class);
    }

    @Deprecated
    public static void requestCheckVersion(Object tag, ApiCallback<VersionResponse> apiCallback, String params) {
        VersionRequest versionRequest = new VersionRequest(tag, apiCallback, params);
        performRequest(versionRequest);
    }

    /**
     * 根据送车点 位置获取相关信息
     */
    public static Observable<BikeStationsResponse> requestGetBikeStations(BikeStation body) {
        // isNeedSession is false, so the plain request class is used, although the URL already
        // includes the sessionId query.
        return performRequestGET(false, getAbsoluteUrlWithSessionId(ApiConstants.BIKE_STATIONS), null, body, BikeStationsResponse.class);
    }

    /**
     * 代码见名知意 获取骑行范围
     */
    public static Observable<BusinessScopesResponse> requestGetRideArea(String city, long franchiseeId) {
        // city is not encoded. City "X" with franchiseeId 7 gives "...?city=X&franchiseeId=7";
        // with franchiseeId 0 the URL ends at "city=X".
        String url = getAbsoluteUrl(ApiConstants.BUSINESS_SCOPES) + "?" + "city=" + city;
        if (franchiseeId > 0) {
            url += "&franchiseeId=" + franchiseeId;
        }
        return performRequestGET(false, url, null, null, BusinessScopesResponse.class);
    }

    public static Observable<RewardingBikeResponse> requestRewardingRiding(long id) {
        // GET with the id inline and no session. requestRewardInfo POSTs to the same path using
        // the session-aware class.
        String url = getAbsoluteUrl(ApiConstants.REWARDING_RIDING) + "?" + "id=" + id;
        return performRequestGET(false, url, null, null, RewardingBikeResponse.class);
    }

    public static Observable<RewardInfoResponse> requestRewardInfo(Object tag, RewardRequest requetModel) {
        // The URL has no sessionId query, but isNeedSession is true.
        String url = getAbsoluteUrl(ApiConstants.REWARDING_RIDING);
        return performRequestPOST(true, url, tag, null, requetModel, RewardInfoResponse.class);
    }

    public static Observable<ResponseModel> requestPostBikeStations(PostBikeStationsRequest bikeStation) {
        return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.BIKE_STATIONS), null, null, bikeStation, ResponseModel.class);
    }

    public static Observable<ResponseModel> reportUnlockError(ReportBikeError request) {
        // POSTs the error report with a null tag, so it is not grouped with any caller's
        // cancellable requests.
        return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.REPORT_BIKE_ERROR), null, null, request, ResponseModel.class);
    }

    public static Observable<RideTicketResponse> requestGetRideTicket(Object tag, RideTicketRequest request) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.RIDE_TICKET);
        // GET with the request model as the query. requestPostWithdraw and requestPutGiftcards
        // reuse their paths with POST and PUT.
        return performRequestGET(true, url, tag, request, RideTicketResponse.class);
    }

    public static Observable<WithdrawResponse> requestGetWithdraw(Object tag, WithdrawRequest request) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.WITHDRAW);
        return performRequestGET(true, url, tag, request, WithdrawResponse.class);
    }

    public static Observable<WithdrawResultResponse> requestPostWithdraw(Object tag, WithdrawRequest request) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.WITHDRAW);
        return performRequestPOST(true, url, null, null, request, WithdrawResultResponse.class);
    }

    public static Observable<GiftCardsResponse> requestGetGiftcards(Object tag, GiftCardRequest request) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.GIFTCARDS);
        return performRequestGET(true, url, tag, request, GiftCardsResponse.class);
    }

    public static Observable<GiftCardsResponse> requestPutGiftcards(GiftCardRequest giftCardRequest) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.GIFTCARDS);
        return performRequestPUT(true, url, new Object(), null, giftCardRequest, GiftCardsResponse.class);
    }

    public static Observable<SeasonTickList> requestGetSeasonTicks() {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.SEASONTICKLIST);
        // Reads the member's season-ticket records; querySeasonTicket and postSeasonTick use a
        // different path.
        return performRequestGET(true, url, new Object(), null, SeasonTickList.class);
    }

    public static Observable<AreaResponse> requestGetArea() {
        String url = getAbsoluteUrl(ApiConstants.AREA);
        // Plain request with no session; the check below runs only after a successful response.
        Observable<AreaResponse> observable = performRequestGET(false, url, null, null, AreaResponse.class);
        return observable.flatMap(new Func1<AreaResponse, Observable<AreaResponse>>() {
            @Override
            public Observable<AreaResponse> call(AreaResponse areaResponse) {
                // A null response, a null data field or an empty items list each become an error,
                // so subscribers never see an empty franchisee list as success.
                if (areaResponse != null && areaResponse.data != null && !ListUtil.isEmpty(areaResponse.data.items)) {
                    return Observable.just(areaResponse);
                } else {
                    return Observable.error(new GetFranchiseesThrowable("获取加盟商列表失败"));
                }
            }
        });
    }

    public static Observable<ForbiddenAreasResponse> requestForbiddenAreas(double longitude, double latitude) {
        // Coordinates are joined with Double.toString, so 121.5 gives "121.5", while magnitudes
        // below 0.001 use exponent notation such as "1.0E-4".
        String url = getAbsoluteUrl(ApiConstants.FORBIDDEN_AREAS) + "?" +
                "longitude=" + longitude +
                "&latitude=" + latitude;
        return performRequestGET(false, url, null, null, ForbiddenAreasResponse.class);
    }

    public static <T extends ResponseModel> Observable<T> performRequestGET(boolean isNeedSession, String url, Object tag, RequestModel requestModel, Class cls) {
        // true selects RxSessionIdRequest and false selects RXRequest. GET always passes a null
        // body, so only the query model carries data.
        return isNeedSession
                ? performRequestWithSession(Request.Method.GET, url, tag, requestModel, null, cls)
                : performRequest(Request.Method.GET, url, tag, requestModel, null, cls);
    }

    public static <T extends ResponseModel> Observable<T> performRequestPOST(boolean isNeedSession, String url, Object tag, RequestModel requestModel, RequestModel body, Class cls) {
        // requestModel and body travel separately, so a POST can carry both a query model and a
        // JSON body, as putMessageRead does with PUT.
        return isNeedSession
                ? performRequestWithSession(Request.Method.POST, url, tag, requestModel, body, cls)
                : performRequest(Request.Method.POST, url, tag, requestModel, body, cls);
    }

    public static <T extends ResponseModel> Observable<T> performRequestPUT(boolean isNeedSession, final String url, final Object tag, final RequestModel requestModel, final RequestModel body, Class cls) {
        return isNeedSession
                ? performRequestWithSession(Request.Method.PUT, url, tag, requestModel, body, cls)
                : performRequest(Request.Method.PUT, url, tag, requestModel, body, cls);
    }

    public static <T extends ResponseModel> Observable<T> performMultipartRequest(final String url, final RequestModel param, final RequestModel body, final Class cls, final boolean isSimple, final List mListItem) {
        // Deferred: the multipart request is built and queued once per subscription, so
        // subscribing twice uploads the files twice.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                // There is no tag parameter here, so cancel(tag) does not reach multipart uploads.
                RxMultipartRequest multipartRequest = new RxMultipartRequest(url, param, body, cls, isSimple, new ApiCallback<ResponseModel>() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorMessage) {
                        // The original throwable is printed and then replaced by a ClientThrowable
                        // with a fixed message, so subscribers cannot see the underlying cause.
                        throwable.printStackTrace();
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new ClientThrowable("网络连接失败"));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> headers, String apiStatusMessage) {
                        DebugLog.d(apiStatusMessage);

                        if (!subscriber.isUnsubscribed()) {
                            // A server-reported API status becomes a ServiceThrowable carrying
                            // that status code and message, which lets subscribers tell it apart
                            // from a transport failure.
                            subscriber.onError(new ServiceThrowable(apiStatusMessage, statusCode, ServiceThrowable.THROWABLERESON.SERVER));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onSuccess(Map<String, String> headers, ResponseModel responseModel) {
                        // Each callback checks isUnsubscribed first, so a response that arrives
                        // after the subscriber has gone is dropped.
                        if (!subscriber.isUnsubscribed()) {
                            // The cast to T is unchecked; it relies on the request class decoding
                            // into the cls passed in, so a mismatched cls fails later in the
                            // subscriber.
                            subscriber.onNext((T) responseModel);
                            subscriber.onCompleted();
                        }
                    }
                }, mListItem);
                ApiClient.performRequest(multipartRequest);
            }
        });
    }

    public static <T extends ResponseModel> Observable<T> performRequestWithSession(final int method, final String url, final Object tag, final RequestModel requestModel, final RequestModel body, Class cls) {
        // Same deferred pattern as the multipart path, but with the session-aware request class
        // and the caller's tag, so cancel(tag) can reach it.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                RxSessionIdRequest request = new RxSessionIdRequest(tag, url, method, requestModel, body, cls, new ApiCallback<ResponseModel>() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorMessage) {
                        if (!subscriber.isUnsubscribed()) {
                            // Transport failures discard the status code and throwable and emit
                            // only a generic ClientThrowable.
                            subscriber.onError(new ClientThrowable("网络连接失败"));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> headers, String apiStatusMessage) {
                        if (!subscriber.isUnsubscribed()) {
                            // Server API errors keep their status code, which callers can use to
                            // react to specific failures.
                            subscriber.onError(new ServiceThrowable(apiStatusMessage, statusCode, ServiceThrowable.THROWABLERESON.SERVER));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onSuccess(Map<String, String> headers, ResponseModel responseModel) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext((T) responseModel);
                            subscriber.onCompleted();
                        }
                    }
                });
                ApiClient.performRequest(request);
            }
        });
    }

    public static <T extends ResponseModel> Observable<T> performRequest(final int method, final String url, final Object tag, final RequestModel requestModel, final RequestModel body, Class cls) {
        // Identical to performRequestWithSession except that RXRequest is used, so no session
        // handling comes from the request class.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                RXRequest rxRequest = new RXRequest(tag, url, method, requestModel, body, cls, new ApiCallback<ResponseModel>() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorMessage) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new ClientThrowable("网络连接失败"));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> headers, String apiStatusMessage) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new ServiceThrowable(apiStatusMessage, statusCode, ServiceThrowable.THROWABLERESON.SERVER));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onSuccess(Map<String, String> headers, ResponseModel responseModel) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext((T) responseModel);
                            subscriber.onCompleted();
                        }

                    }
                });
                // Queuing happens inside call(), so building this Observable is free and nothing
                // hits the network until subscribe.
                ApiClient.performRequest(rxRequest);
            }
        });
    }


    public static Observable<RechargeResponse> requestRecharhe(Activity activity, Deposit deposit) {

        // Step one creates the deposit on the server; an error here ends the chain before any
        // payment screen opens.
        return requestPostDeposit(new Object(), deposit).
                flatMap(postDepositResponse -> {
                    // Picks the payment SDK by the Deposit's payment method. All three helpers
                    // emit Alipay.PayResult, so later steps handle them the same way.
                    Observable<Alipay.PayResult> payObservable = null;
                    if (deposit.paymentMethod == Deposit.PaymentMehod.Alipay) {
                        payObservable = Alipay.createObservable(activity, postDepositResponse.data.instructionString.orderString);
                    } else if (deposit.paymentMethod == Deposit.PaymentMehod.WeChatApp) {
                        payObservable = WXPay.createObservable(activity, postDepositResponse.data.instructionString.orderString);
                    } else if (deposit.paymentMethod == Deposit.PaymentMehod.PayPal) {
                        payObservable = PayPalPay.createObservable(activity, postDepositResponse.data.instructionString.orderString);
                    }
                    // Pairs the POST response with the payment stream so the next step still has
                    // depositId once payment finishes.
                    Pair<PostDepositResponse, Observable<Alipay.PayResult>> pair = new Pair<>(postDepositResponse, payObservable);
                    return Observable.just(pair);
                }).
                flatMap(postDepositResponseObservablePair -> {
                    // The payment observable is subscribed on the io scheduler, and its result is
                    // observed on the main thread, so the status GET below is started from the
                    // main thread.
                    return postDepositResponseObservablePair.second.
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            flatMap(payResult -> {
                                Observable<RechargeResponse> observable;
                                // A successful payment result leads to polling the deposit status
                                // from the server instead of trusting the client-side result
                                // alone.
                                if (payResult.isPaySuccess) {
                                    observable = requestGetDesposit(postDepositResponseObservablePair.first.data.depositId).
                                            flatMap(rechargeResponse -> {
                                                Observable<RechargeResponse> responseObservable;
                                                // A deposit still marked Pending becomes a
                                                // ServiceThrowable with code 900 and the server's
                                                // message, so subscribers see an error rather than a
                                                // finished recharge.
                                                if (rechargeResponse.data.status == RechargeResponse.Status.Pending) {
                                                    responseObservable = Observable.error(new ServiceThrowable(rechargeResponse.message, 900, ServiceThrowable.THROWABLERESON.SERVER));
                                                } else {
                                                    responseObservable = Observable.just(rechargeResponse);
                                                }
                                                return  responseObservable;
                                            });

                                } else {
                                    // A failed or cancelled payment does not error the stream: it
                                    // emits a local RechargeResponse with success false and the
                                    // SDK's result text as the message.
                                    RechargeResponse response = new RechargeResponse();
                                    response.message = payResult.getResult();
                                    response.success = false;
                                    observable = Observable.just(response);
                                }
                                return observable;
                            });
                });
    }

    public static Observable<ResponseModel> requestBills(Activity activity, Deposit deposit) {
        // Same three-step flow as requestRecharhe, but it posts a bill, and the final GET result
        // is passed on as is, with no Pending check.
        return requestPostBills(new Object(), deposit).
                flatMap(postBillsResponse -> {
                    Observable<Alipay.PayResult> payObservable = null;
                    if (deposit.paymentMethod == Deposit.PaymentMehod.Alipay) {
                        payObservable = Alipay.createObservable(activity, postBillsResponse.data.instructionString.orderString);
                    } else if (deposit.paymentMethod == Deposit.PaymentMehod.WeChatApp) {
                        payObservable = WXPay.createObservable(activity, postBillsResponse.data.instructionString.orderString);
                    } else if (deposit.paymentMethod == Deposit.PaymentMehod.PayPal) {
                        payObservable = PayPalPay.createObservable(activity, postBillsResponse.data.instructionString.orderString);
                    }
                    Pair<PostBillsResponse, Observable<Alipay.PayResult>> pair = new Pair<>(postBillsResponse, payObservable);
                    return Observable.just(pair);
                }).
                flatMap(postBillsResponseObservablePair -> {
                    return postBillsResponseObservablePair.second.
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            flatMap(payResult -> {
                                Observable<ResponseModel> observable;
                                if (payResult.isPaySuccess) {
                                    // The bill id from the POST response is turned into a string
                                    // and appended raw to the bills status URL.
                                    observable = requestGetBills(String.valueOf(postBillsResponseObservablePair.first.data.id));
                                } else {
                                    // Payment failure becomes a plain ResponseModel with success
                                    // false, matching the declared return type of the success
                                    // branch.
                                    ResponseModel response = new ResponseModel();
                                    response.message = payResult.getResult();
                                    response.success = false;
                                    observable = Observable.just(response);
                                }
                                return observable;
                            });
                });
    }
}
