/*
 * Loads the member profile through ApiClient and applies it to app state as a side effect of the
 * observable. Subscribers of refreshUserInfoObservable and callers of refreshUserInfo therefore
 * both update MainApplication, the cache and event listeners.
 */
package com.renladex.bike.api.userinfo;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.util.SnappyDBUtil;
import com.bratarel.loginlib.LoginLibrary;

import de.greenrobot.event.EventBus;
import rx.Observable;

/**
 * Fetches the signed-in member (GET /me), keeps it in MainApplication and the cache, and posts
 * UserInfoUpdatedEvent. Signed out, nothing is requested.
 */
public class UserInfoRequester {

    public static void refreshUserInfo() {
        // The item is ignored and errors are only printed, so a failure never reaches the UI.
        refreshUserInfoObservable().subscribe(response -> {
        }, Throwable::printStackTrace);
    }

    public static Observable<UserInfoResponse> refreshUserInfoObservable() {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            // Completes at once without an item, so doOnNext work and subscribers' item handlers
            // do not run.
            return Observable.empty();
        }
        return ApiClient.getUserInfo().doOnNext(response -> {
            UserInfo userInfo = response.data;
            // The server time offset is computed only when a season-ticket expiry is present.
            if (userInfo != null && userInfo.seasonTicketExpiry != null) {
                userInfo.difWithServerTime = UserInfo.calculatedifWithServerTime(userInfo);
            }
            // A null data field still clears the stored profile, is cached and is posted in the
            // event.
            MainApplication.getApplication().setUserInfo(userInfo);
            SnappyDBUtil.saveUserInfoToCache(userInfo);
            UserInfoUpdatedEvent event = new UserInfoUpdatedEvent();
            event.userInfo = userInfo;
            EventBus.getDefault().post(event);
        });
    }
}
