/*
 * Wraps AMap's synchronous reverse geocoding and its walk and ride route searches in RxJava 1
 * Observables. Each factory method creates the shared static search object on first use. It then
 * returns a cold Observable whose subscription runs the blocking query on the subscribing thread.
 * The Observable emits one result followed by completion, or an error. Every emission is skipped
 * once the subscriber has unsubscribed, so a result that arrives after cancellation is dropped.
 */
package com.renladex.bike.map;

import android.support.annotation.NonNull;
import android.util.Log;

import com.renladex.bike.MainApplication;
import com.renladex.bike.map.overlay.AMapServicesUtil;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bratarel.loginlib.util.DebugLog;

import rx.Observable;
import rx.Subscriber;

public class AMapServicesClient {

    /**
     * Created by the factory methods, not at subscription, and shared by every Observable this
     * class returns.
     */
    private static GeocodeSearch geocodeSearch;
    private static RouteSearch routeSearch;

    public static Observable<RegeocodeAddress> regeocodeAddressFromLocationObservable(
        final LatLng latLng) {
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(MainApplication.getApplication());
        }

        return Observable.create(new Observable.OnSubscribe<RegeocodeAddress>() {
            @Override public void call(Subscriber<? super RegeocodeAddress> subscriber) {
                // Searches within a 200-metre radius of the point in AMap coordinates; the query
                // is built per subscription, so resubscribing repeats the search.
                RegeocodeQuery query =
                    new RegeocodeQuery(AMapServicesUtil.convertToLatLonPoint(latLng), 200,
                        GeocodeSearch.AMAP);
                try {
                    RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(query);
                    // A null address becomes onError with a NullPointerException, so subscribers
                    // get one error path for both an empty result and a failed search.
                    if (regeocodeAddress != null) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(regeocodeAddress);
                            subscriber.onCompleted();
                        }
                    } else {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new NullPointerException("No RegeocodeAddress result."));
                        }
                    }
                } catch (AMapException e) {
                    // The stack trace is logged before delivery, so failures stay visible even
                    // when the subscriber has already unsubscribed.
                    DebugLog.w(Log.getStackTraceString(e));
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    public static Observable<WalkRouteResult> calculateWalkRouteObservable(@NonNull final LatLng start,
        @NonNull final LatLng end) {
        if (routeSearch == null) {
            routeSearch = new RouteSearch(MainApplication.getApplication());
        }

        return Observable.create(new Observable.OnSubscribe<WalkRouteResult>() {
            @Override public void call(Subscriber<? super WalkRouteResult> subscriber) {
                // Points are converted inside call, so conversion happens at each subscription
                // rather than when the Observable is built.
                LatLonPoint startPoint = AMapServicesUtil.convertToLatLonPoint(start);
                LatLonPoint endPoint = AMapServicesUtil.convertToLatLonPoint(end);
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
                // route mode 0
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);

                try {
                    // Whatever the search returns is emitted as is, followed by completion.
                    WalkRouteResult walkRouteResult = routeSearch.calculateWalkRoute(query);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(walkRouteResult);
                        subscriber.onCompleted();
                    }
                } catch (AMapException e) {
                    DebugLog.w(Log.getStackTraceString(e));
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    public static Observable<RideRouteResult> calculateRideRouteObservable(@NonNull final LatLng start,
        @NonNull final LatLng end) {
        // Shares the RouteSearch with the walk route method; whichever is called first creates it.
        if (routeSearch == null) {
            routeSearch = new RouteSearch(MainApplication.getApplication());
        }

        return Observable.create(new Observable.OnSubscribe<RideRouteResult>() {
            @Override public void call(Subscriber<? super RideRouteResult> subscriber) {
                LatLonPoint startPoint = AMapServicesUtil.convertToLatLonPoint(start);
                LatLonPoint endPoint = AMapServicesUtil.convertToLatLonPoint(end);
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
                // route mode 0
                RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, 0);

                try {
                    // Same flow as the walk route: one result and then completion, or onError for
                    // an AMapException.
                    RideRouteResult rideRouteResult = routeSearch.calculateRideRoute(query);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(rideRouteResult);
                        subscriber.onCompleted();
                    }
                } catch (AMapException e) {
                    DebugLog.w(Log.getStackTraceString(e));
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }
}
