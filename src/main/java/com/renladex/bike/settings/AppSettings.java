/*
 * Keeps one process-wide holder for the server's app settings response and caches the last one
 * received. requestAppSettings returns the cached response unless it is absent or a refresh is
 * forced; otherwise it fetches and stores each emitted response as the cache.
 * requestAppSettingsWithFranchisee always fetches and overwrites that same cache. The getters read
 * the cache and fall back to empty values, and destroy drops both the cache and the shared
 * instance.
 */
package com.renladex.bike.settings;

import com.renladex.bike.api.ApiClient;

import rx.Observable;
import rx.functions.Func1;

public class AppSettings {

    /**
     * Last response received; null until a request emits and again after destroy.
     */
    private com.renladex.bike.model.response.AppSettings appConfig;

    private static AppSettings appSettings;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        if (appSettings == null) {
            appSettings = new AppSettings();
        }
        return appSettings;
    }

    /**
     * Never returns null: with no cached data a fresh empty Data is built on every call, so
     * changes made to it are not kept.
     */
    public com.renladex.bike.model.response.AppSettings.Data getAppSettings() {
        return ((appConfig != null) && (appConfig.data != null)) ?
                appConfig.data : new com.renladex.bike.model.response.AppSettings.Data();
    }

    public String getCustomFormatting() {
        String formatting = "";
        if (appConfig != null && appConfig.data != null && appConfig.data.currency != null && appConfig.data.currency.customFormatting != null) {
            formatting = appConfig.data.currency.customFormatting;
        }
        return formatting;
    }

    public Observable<com.renladex.bike.model.response.AppSettings> requestAppSettings() {
        return requestAppSettings(false);
    }

    public Observable<com.renladex.bike.model.response.AppSettings> requestAppSettings(boolean forceRefresh) {
        // Example: with a response already cached and forceRefresh false, the cached object is
        // emitted at once and no request is made.
        return (forceRefresh || appConfig == null)
                ? ApiClient.getAppSettings()
                .flatMap(new Func1<com.renladex.bike.model.response.AppSettings, Observable<com.renladex.bike.model.response.AppSettings>>() {
                    @Override
                    public Observable<com.renladex.bike.model.response.AppSettings> call(final com.renladex.bike.model.response.AppSettings appSettings) {
                        // The cache is filled only when the returned Observable actually emits a
                        // response, not when this method is called.
                        appConfig = appSettings;
                        return Observable.just(appSettings);
                    }
                })
                : Observable.just(appConfig)
                ;
    }

    public Observable<com.renladex.bike.model.response.AppSettings> requestAppSettingsWithFranchisee(long franchiseeId) {
        return ApiClient.getAppSettingsWithFranchisee(franchiseeId)
                .flatMap(new Func1<com.renladex.bike.model.response.AppSettings, Observable<com.renladex.bike.model.response.AppSettings>>() {
                    @Override
                    public Observable<com.renladex.bike.model.response.AppSettings> call(final com.renladex.bike.model.response.AppSettings appSettings) {
                        // Overwrites the same cache, so a later requestAppSettings() without force
                        // returns this franchisee's settings.
                        appConfig = appSettings;
                        return Observable.just(appSettings);
                    }
                });
    }

    /**
     * Afterwards getInstance builds a new empty holder; a reference to the old one still works but
     * starts with no cache.
     */
    public void destroy() {
        appConfig = null;
        appSettings = null;
    }
}
