package com.renladex.bike.bundle;

import android.os.Bundle;

import java.io.Serializable;

import icepick.Bundler;

/**
 * Saves any Serializable value, e.g. a File or an enum.
 */
public class SerializableBundler implements Bundler<Serializable> {
    @Override public void put(String key, Serializable value, Bundle bundle) {
        bundle.putSerializable(key, value);
    }

    @Override public Serializable get(String key, Bundle bundle) {
        return bundle.getSerializable(key);
    }
}
