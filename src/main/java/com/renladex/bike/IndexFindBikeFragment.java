/*
 * Fills the fragment with a MapView created in code and forwards the fragment's create, resume,
 * pause and destroy steps to it.
 */
package com.renladex.bike;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.bratarel.loginlib.ui.BaseFragment;

public class IndexFindBikeFragment extends BaseFragment {
    private MapView mapView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mapView= new MapView(getContext());
        mapView.onCreate(savedInstanceState);
        return mapView;

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed before super.onDestroyView while its view still exists.
        // onCreateView makes a new MapView each time the view is rebuilt.
        mapView.onDestroy();
        super.onDestroyView();
    }




}
