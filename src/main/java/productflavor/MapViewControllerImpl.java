/*
 * Implements MapViewController for this flavor with empty bodies: every lifecycle and bike-display
 * callback does nothing, and no map is drawn into the container.
 */
package productflavor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.ViewGroup;

import com.renladex.bike.map.MapViewController;
import com.renladex.bike.model.response.Bike;

import java.util.List;

// flavor: cn, 国内版本的地图显示实现

public class MapViewControllerImpl extends MapViewController {

    private ViewGroup mMapViewContainer;

    public MapViewControllerImpl(@NonNull Context context, ViewGroup mapViewContainer) {
        super(context);
        mMapViewContainer = mapViewContainer;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Nearby-bike requests are accepted and ignored; refreshNearbyBikeDisplay likewise does
     * nothing with the list it receives.
     */
    @Override
    public void requestNearbyBikes(double latitude, double longitude) {

    }

    @Nullable
    @Override
    protected Pair<Double, Double> getMapCenterLatLng() {
        // Returns null, the @Nullable case, so callers get no map center from this controller.
        return null;
    }

    @Override
    protected void refreshNearbyBikeDisplay(@NonNull List<Bike> bikes, boolean visible) {

    }
}
