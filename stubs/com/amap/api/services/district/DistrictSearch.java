// Stand-in for the AMap SDK (com.amap.api.*): finds the district a test registered under the keyword
// (PlaceRegistry.addDistrict) and reports it on the main looper.
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceRegistry;

public class DistrictSearch {
    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private DistrictSearchQuery query;
    private OnDistrictSearchListener listener;

    public DistrictSearch(Context context) {
    }

    public void setQuery(DistrictSearchQuery query) { this.query = query; }
    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) { this.listener = listener; }

    public void searchDistrictAsyn() {
        final DistrictResult result = new DistrictResult();
        String[] boundary = PlaceRegistry.district(query.keywords);
        if (boundary != null) result.getDistrict().add(new DistrictItem(query.showBoundary ? boundary : new String[0]));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onDistrictSearched(result);
        });
    }
}
