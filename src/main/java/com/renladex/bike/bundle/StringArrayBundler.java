/*
 * Icepick bundler that stores a list of strings with putStringArrayList as an ArrayList copy and
 * reads it back.
 */
package com.renladex.bike.bundle;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import icepick.Bundler;

/**
 * Saves a list of strings as a string ArrayList.
 */
public class StringArrayBundler implements Bundler<List<String>> {
    @Override public void put(String key, List<String> value, Bundle bundle) {
        // A null list writes nothing, so get later returns null for that key.
        if (value != null) bundle.putStringArrayList(key, new ArrayList<>(value));
    }

    @Override public List<String> get(String key, Bundle bundle) {
        return bundle.getStringArrayList(key);
    }
}
