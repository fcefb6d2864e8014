/*
 * Icepick bundler that stores a String map in a Bundle as a serializable HashMap copy and reads it
 * back as a Map.
 */
package com.renladex.bike.bundle;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import icepick.Bundler;

/**
 * Saves a String map as a HashMap copy.
 */
public class MapBundler implements Bundler<Map<String, String>> {
    @Override public void put(String key, Map<String, String> value, Bundle bundle) {
        // A null map writes nothing, so get later returns null for that key.
        if (value != null) bundle.putSerializable(key, new HashMap<>(value));
    }

    @SuppressWarnings("unchecked")
    @Override public Map<String, String> get(String key, Bundle bundle) {
        return (Map<String, String>) bundle.getSerializable(key);
    }
}
