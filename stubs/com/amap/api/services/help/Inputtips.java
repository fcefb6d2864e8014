// Stand-in for the AMap SDK (com.amap.api.*): tips are the registered places (PlaceRegistry) whose name or
// address contains the keyword, in the query's city when the city limit is on; code 1000 on the main looper.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceRegistry;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) { this.listener = listener; }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (Tip t : PlaceRegistry.places()) {
            boolean text = contains(t.getName(), query.keyword) || contains(t.getAddress(), query.keyword);
            boolean inCity = !query.cityLimit || query.city == null || query.city.isEmpty() || query.city.equals(t.getDistrict());
            if (text && inCity) tips.add(t);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetInputtips(tips, 1000);
        });
    }

    private static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }
}
