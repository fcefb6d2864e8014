/*
 * Icepick bundler that stores a list as a serializable ArrayList copy and reads it back as a List.
 */
package com.renladex.bike.bundle;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import icepick.Bundler;

/**
 * Saves a list of Serializable items as an ArrayList copy.
 */
public class SerializableListBundler implements Bundler<List<?>> {
    @Override public void put(String key, List<?> value, Bundle bundle) {
        // A null list writes nothing, so get later returns null for that key.
        if (value != null) bundle.putSerializable(key, new ArrayList<>(value));
    }

    @Override public List<?> get(String key, Bundle bundle) {
        return (List<?>) bundle.getSerializable(key);
    }
}
