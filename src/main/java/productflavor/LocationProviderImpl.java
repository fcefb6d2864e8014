/*
 * Wraps the AMap location client: the constructor configures the client and registers a listener,
 * and startLocation/stopLocation turn updates on and off. Each successful fix updates the
 * application's current location and posts an AMapLocationChangedEvent on the default EventBus.
 * When the fix's city name or code differs from the cached pair, the city name is geocoded on an
 * IO thread. That lookup stores the city's coordinates, name and code in shared preferences and on
 * the application. The last-city fields are shared between the listener and that background work.
 */
package productflavor;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.renladex.bike.MainApplication;
import com.renladex.bike.map.AMapLocationChangedEvent;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.LocationProvider;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// flavor: cn, 国内版本的地图定位实现

public class LocationProviderImpl implements LocationProvider {

    /**
     * Evaluates to false, so mock locations stay disabled and the location mode chosen in init is
     * Hight_Accuracy.
     */
    private static final boolean USE_MOCK_LOCATION = "cn".equals("cn_emulator") && false;

    /**
     * Cached city from the last successful geocode. Only the name is restored from preferences, so
     * the code starts null and the first fix always triggers a lookup.
     */
    private String mLastCityName;
    private String mLastCityCode;
    private double mLastCityLatitude;  // 上次城市的经纬度
    private double mLastCityLongitude; // 上次城市的经纬度

    /**
     * 声明AMapLocationClient类对象
     */
    private AMapLocationClient mLocationClient;

    public LocationProviderImpl() {
        init();
    }

    /**
     * Builds the client, restores the cached city name, attaches the fix listener and applies
     * options, all before any startLocation call can run.
     */
    private void init() {
        //初始化client
        mLocationClient = new AMapLocationClient(MainApplication.getApplication());

        initLastCityInfo();

        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null) {
                    if (location.getErrorCode() == 0) {//定位成功回调信息，设置相关消息
                        DebugLog.d(location.toString());
                        // The application location is set before the city check and before the
                        // event is posted, so handlers of that event can read the new value.
                        MainApplication.getApplication().setAppLocation(new LocationInfo(location.getLatitude(), location.getLongitude(), location.getCity()));
                        saveLastCityInfo(location);

                        AMapLocationChangedEvent event = new AMapLocationChangedEvent();
                        event.aMapLocation = location;
                        EventBus.getDefault().post(event);
                    } else {
                        // Non-zero codes are only logged; the application location and the event
                        // are left unchanged.
                        DebugLog.w("location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());
                    }
                }
            }
        });

        //初始化定位参数
        AMapLocationClientOption option = new AMapLocationClientOption();

        option.setMockEnable(USE_MOCK_LOCATION);

        option.setLocationMode(USE_MOCK_LOCATION ? AMapLocationClientOption.AMapLocationMode.Device_Sensors : AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationClient.setLocationOption(option);
    }

    @Override
    public void startLocation() {
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    @Override
    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Nullable
    @Override
    public Pair<Double, Double> getLastKnownLocation() {
        // Returns the client's cached fix as (latitude, longitude), or null when there is no
        // client or no fix yet.
        if (mLocationClient != null) {
            final AMapLocation aMapLocation = mLocationClient.getLastKnownLocation();

            if (aMapLocation != null) {
                return new Pair<>(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            }
        }

        return null;
    }

    private void initLastCityInfo() {
        mLastCityName = SharedPreferencesUtil.getLastCityName(MainApplication.getApplication());
    }

    private void saveLastCityInfo(AMapLocation location) {
        // A lookup runs when either cached value is empty or differs from the fix. For example, on
        // the first fix the name may match preferences but the code is still null, so a lookup
        // runs; later fixes in the same city, with both values set, skip it.
        if (TextUtils.isEmpty(mLastCityName) || !mLastCityName.equals(location.getCity())
                || TextUtils.isEmpty(mLastCityCode) || !mLastCityCode.equals(location.getCityCode())) {
            final String lastCity = location.getCity();
            final String lastCityCode = location.getCityCode();
            DebugLog.i("last city: " + lastCity);

            // The geocode is a blocking network call, so it is subscribed on the IO scheduler. The
            // observable emits nothing; results go straight to the fields, preferences and the
            // application.
            Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    GeocodeSearch geocoderSearch = new GeocodeSearch(MainApplication.getApplication());
                    try {
                        // Passes the city name as both the address text and the city filter; only
                        // the first result is used.
                        GeocodeQuery query = new GeocodeQuery(lastCity, lastCity);
                        List<GeocodeAddress> results = geocoderSearch.getFromLocationName(query);
                        if (results != null && !results.isEmpty()) {
                            GeocodeAddress addr = results.get(0);

                            mLastCityLongitude = addr.getLatLonPoint().getLongitude();
                            mLastCityLatitude = addr.getLatLonPoint().getLatitude();
                            // The cached name and code are updated only on a non-empty result, so
                            // a failed lookup leaves them unchanged and the next fix runs the
                            // lookup again.
                            mLastCityName = lastCity;
                            mLastCityCode = lastCityCode;
                            DebugLog.i("search location from name: " + mLastCityLongitude + ", " + mLastCityLatitude);
                            DebugLog.i("set location to shared references");
                            SharedPreferencesUtil.saveLastCityLatitude(MainApplication.getApplication(), mLastCityLatitude);
                            SharedPreferencesUtil.saveLastCityLongitude(MainApplication.getApplication(), mLastCityLongitude);
                            SharedPreferencesUtil.saveLastCityName(MainApplication.getApplication(), mLastCityName);
                            SharedPreferencesUtil.saveLastCityCode(MainApplication.getApplication(), mLastCityCode);
                            MainApplication.getApplication().setLastCityInfo(new LocationInfo(mLastCityLatitude, mLastCityLongitude, mLastCityName, mLastCityCode));
                        } else {
                            DebugLog.w("search no location from name");
                        }
                    } catch (AMapException e) {
                        // AMapException is caught here, so only other throwables from the lookup
                        // reach the error handler below.
                        e.printStackTrace();
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aVoid -> {
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
        }
    }
}
